/*
 * Shows DataBean categories in a RecyclerView, one row per entry, with name, icon and a fill
 * status. Each bind reads the list given at construction by index, so that list must not shrink
 * without the adapter being told. A row click goes to the OnItemClickListener set last, with the
 * row's position as both position and tag.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.bean.DataBean

import com.bumptech.glide.Glide

class CategoryAdapter(var mContext: Context, var list: List<DataBean>) : RecyclerView.Adapter<CategoryAdapter.MyRecyclerViewHolder>() {

    /**
     * Built once from the context passed in and reused for every row.
     */
    var mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)


    /**
     * 接口回调
     */
    var mOnItemClickListener: OnItemClickListener? = null

    //设置自定义回调接口的监听；
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * Callers implement both methods, but this adapter only calls onItemClick.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, tag: Int)
        fun onItemLongClick(view: View, position: Int, tag: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRecyclerViewHolder {


        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches it.
        return MyRecyclerViewHolder(mLayoutInflater.inflate(R.layout.item_new_patient_list,parent,false))
    }

    override fun onBindViewHolder(holder: MyRecyclerViewHolder, position: Int) {
        val bean = list[position]
        // The position is captured at bind time, and a click with no listener set does nothing.
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.onItemClick(holder.itemView, position, position)
        }
        holder.title.text = bean.category_name
        // Only is_fill equal to 1 counts as filled; 0 or any other value shows 未填写. Both branches
        // set text and visibility, so a recycled row never keeps the previous row's state.
        if (bean.is_fill == 1){
            holder.tv_status.text="更新于："+bean.updated_at
            holder.iv_save_suc.visibility = View.VISIBLE
        }else{
            holder.tv_status.text="未填写"
            holder.iv_save_suc.visibility = View.GONE
        }
        // Glide loads the icon off the main thread and fills iv_left when it arrives.
        Glide.with(mContext).load(bean.icon).into(holder.iv_left)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    class MyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.tv_title)
        var iv_left: ImageView = itemView.findViewById(R.id.iv_left)
        var iv_save_suc: ImageView = itemView.findViewById(R.id.iv_save_suc)
        var tv_status: TextView = itemView.findViewById(R.id.tv_status)
    }

    companion object {
        private val TAG = "CategoryAdapter"
    }
}
