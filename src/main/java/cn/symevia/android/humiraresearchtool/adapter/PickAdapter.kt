/*
 * Shows photo paths in a RecyclerView, followed by one extra upload tile. getItemCount adds one to
 * datas.size, so onBindViewHolder treats the position equal to datas.size as the upload tile: a
 * 60dp local image. Every other position is a photo: a 100dp, center-cropped, rounded Glide image.
 * Tapping an item goes to the registered OnItemClickListener, and tapping a photo's image opens
 * PhotoViewActivity. Binding a photo also adds a Value for its path to the values list the caller
 * passed in and still holds.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.bean.Value
import cn.symevia.android.humiraresearchtool.utils.DensityUtil
import cn.symevia.android.humiraresearchtool.views.activity.PhotoViewActivity
import cn.symevia.android.humiraresearchtool.views.widget.GlideRoundTransform

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

/**
 * 图片九宫格适配器
 */
class PickAdapter(
    var mContext: Context,
    var datas: ArrayList<String>,
    val values: MutableList<Value>
) :
    RecyclerView.Adapter<PickAdapter.MyRecyclerViewHolder>() {
    //条目点击监听器
    var mOnItemClickListener: OnItemClickListener? = null

    //布局加载器
    private val mLayoutInflater: LayoutInflater

    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * 创建并返回ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRecyclerViewHolder {
        // Passing false keeps the view detached and leaves adding it to the RecyclerView, while
        // the parent's layout params still apply.
        val view: View =
            mLayoutInflater.inflate(R.layout.item_pick_photo, parent, false)
        return MyRecyclerViewHolder(view)
    }

    /**
     * 绑定数据到ViewHolder上
     */
    override fun onBindViewHolder(holder: MyRecyclerViewHolder, position: Int) {

        //给条目设置点击事件
        holder.itemView.setOnClickListener(View.OnClickListener {
            // The listener is read at tap time, not bind time, so one set after binding still
            // works. Both int arguments get the position captured when this holder was bound.
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(
                    holder.itemView, position, position
                )
            }
        })
        //设置图片路径
        if (position == datas.size) {
            //把imageview设置(60dp,60dp)
            val layoutParams = holder.imageView.layoutParams
            // Size is reset on every bind because a recycled holder may still carry the 100dp
            // photo size.
            layoutParams.width = DensityUtil.dip2px(mContext, 60f)
            layoutParams.height = DensityUtil.dip2px(mContext, 60f)
            // A holder that showed a photo before leaves the tap to the item's listener.
            holder.imageView.setOnClickListener(null)
            holder.imageView.isClickable = false

            //加载资源图片
            Glide.with(mContext)
                .load(R.mipmap.upload)
                .into(holder.imageView)
        } else {
            //把imageview设置(100dp,100dp)
            val layoutParams = holder.imageView.layoutParams
            // Likewise resets a holder recycled from the 60dp upload tile.
            layoutParams.width = DensityUtil.dip2px(mContext, 100f)
            layoutParams.height = DensityUtil.dip2px(mContext, 100f)
            //加载远程的图片
            Glide.with(mContext)
                .load(datas[position])
                .placeholder(R.mipmap.load_img)
                .transform(CenterCrop(), GlideRoundTransform(mContext, 5))
                .into(holder.imageView)
            //点击查看大图
            holder.imageView.setOnClickListener {
                // "urls" carries every path and "position" the tapped index, so tapping the third
                // photo sends 2.
                val intent = Intent(mContext, PhotoViewActivity::class.java)
                intent.putStringArrayListExtra("urls", datas)
                intent.putExtra("position", position)
                mContext.startActivity(intent)

            }
            // Adds one Value for this photo path to the shared values list, unless a bind before
            // already did.
            val path = datas.get(position)

            val photoValue = Value(0, path, 0)

            // The values list only grows here, and its size is logged after each photo bind.
            if (!values.contains(photoValue)) values.add(photoValue)
            Log.i("dev", "photo:" + values.size)

        }

    }

    /**
     * 获得数据的总条目数
     */
    override fun getItemCount(): Int {
        // The extra item is the upload tile: with 3 paths the count is 4 and position 3 binds the
        // tile. An empty list shows only the tile.
        return datas.size + 1
    }

    /**
     * 自定义ViewHolder用来保存条目视图
     */
    class MyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView

        //构造器
        init {
            // The lookup runs once per holder, so later binds reuse the found view.
            imageView = itemView.findViewById(R.id.iv_photo)
        }
    }

    /**
     * 条目点击监听器接口
     */
    interface OnItemClickListener {
        /**
         * This adapter passes the same value for position and tag.
         */
        fun onItemClick(view: View?, position: Int, tag: Int)
        fun onItemLongClick(view: View?, position: Int, tag: Int)
    }



    //构造器
    init {
        // Built once from the constructor context and reused by every onCreateViewHolder call.
        mLayoutInflater = LayoutInflater.from(mContext)
    }

    companion object {
        private const val TAG = "PickAdapter"
    }
}
