/*
 * Lists DateBean values in a RecyclerView as numbered rows for the department screen. Each bind
 * reads the list given at construction by index and shows the entry's value with a running number.
 * A row click goes to the OnItemClickListener set last, with the position as both position and
 * tag.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.bean.DateBean

/**
 * 我的科室
 */
class MyDepartmentAdapter(mContext: Context, var list: List<DateBean>) : RecyclerView.Adapter<MyDepartmentAdapter.MyRecyclerViewHolder>() {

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
        /**
         * Part of the interface, but this adapter only calls onItemClick.
         */
        fun onItemLongClick(view: View, position: Int, tag: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRecyclerViewHolder {
        // Inflated with the parent for layout params but left unattached for RecyclerView to add.
        return MyRecyclerViewHolder(mLayoutInflater.inflate(R.layout.item_my_department_list,parent,false))
    }

    override fun onBindViewHolder(holder: MyRecyclerViewHolder, position: Int) {
        val bean = list[position]
        holder.itemView.setOnClickListener {
            // With no listener set, a click does nothing.
            mOnItemClickListener?.onItemClick(holder.itemView, position, position)
        }
        holder.title.text = bean.value
        // Numbers start at 1 from the position: position 0 shows "1", position 4 shows "5".
        holder.tv_num.text=(position+1).toString()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    class MyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.tv_title)
        var tv_num: TextView = itemView.findViewById(R.id.tv_num)
    }

    companion object {
        private val TAG = "MyDepartmentAdapter"
    }
}
