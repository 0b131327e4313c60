/*
 * Shows MenuBean entries in a RecyclerView as rows with a title and a bundled icon. Each bind
 * reads the list given at construction by index. A row click goes to the OnItemClickListener set
 * last, with the row's position passed as both position and tag; clicks before a listener is set
 * do nothing.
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
import cn.symevia.android.humiraresearchtool.bean.MenuBean

class MenuAdapter(mContext: Context, var list: List<MenuBean>) : RecyclerView.Adapter<MenuAdapter.MyRecyclerViewHolder>() {

    /**
     * The context is used only here, to get the inflater; the adapter keeps no other reference to
     * it.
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

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, tag: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRecyclerViewHolder {
        return MyRecyclerViewHolder(mLayoutInflater.inflate(R.layout.item_menu,parent,false))
    }

    override fun onBindViewHolder(holder: MyRecyclerViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.setOnClickListener {
            // Position is captured when the row is bound, so a row reused for another entry
            // reports that entry after rebinding.
            mOnItemClickListener?.onItemClick(holder.itemView, position, position)
        }
        holder.title.text = bean.title

        // bean.image is passed as a drawable resource id, so it must name a resource in this app.
        holder.iv_icon.setImageResource(bean.image)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    class MyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.tv_title)
        var iv_icon: ImageView = itemView.findViewById(R.id.iv_icon)
    }

    companion object {
        private val TAG = "MenuAdapter"
    }
}
