/*
 * Shows patient records from a list of LogBean in a RecyclerView and passes taps on each row's
 * detail text to a listener the caller sets. The adapter inflates one item_my_patient row per
 * entry, the holder finds its seven TextViews once, and binding fills them with labelled fields
 * for that position. The list is read directly, so changes to it appear only after the adapter is
 * notified.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.bean.LogBean

class MyPatientAdapter(var mContext: Context, var list: MutableList<LogBean>) :
    RecyclerView.Adapter<MyPatientAdapter.MyRecyclerViewHolder>() {
    companion object {
        private const val TAG = "CategoryAdapter"
    }
    //itemClick的接口
    var mOnItemClickListener: OnItemClickListener? = null
    /**
     * The listener is read when a tap happens, so it can be set before or after rows are bound;
     * while it is null, taps do nothing.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }
    //布局解析器
    var mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRecyclerViewHolder {
        // Passing false leaves attaching the row to the RecyclerView itself.
        val view: View = mLayoutInflater.inflate(R.layout.item_my_patient, parent, false)
        return MyRecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyRecyclerViewHolder, position: Int) {

        // The bound position is passed as both position and tag, so a tap on the third row calls
        // onItemClick(itemView, 2, 2).
        holder.tv_see_detail.setOnClickListener{
            mOnItemClickListener?.onItemClick(holder.itemView,position,position)
        }

        val bean = list[position]
        holder.tv_title.text = bean.real_name
        holder.tv_age.text = "年龄：${bean.age}"
        holder.tv_sex.text = "性别：${bean.gender}"
        holder.tv_patient_number.text = "病历号：${bean.record_no}"
        holder.tv_status.text = "联系方式：${bean.mobile}"
        holder.tv_type.text = "类型：${bean.diagnose}"
    }

    override fun getItemCount(): Int {
        // An empty list shows no rows.
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    class MyRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_title: TextView
        var tv_status: TextView
        var tv_type: TextView
        var tv_patient_number: TextView
        var tv_sex: TextView
        var tv_age: TextView
        var tv_see_detail: TextView


        /**
         * The views are looked up once here, so later binding only sets text.
         */
        init {
            tv_title = itemView.findViewById(R.id.tv_title)
            tv_status = itemView.findViewById(R.id.tv_status)
            tv_type = itemView.findViewById(R.id.tv_type)
            tv_patient_number = itemView.findViewById(R.id.tv_patient_number)
            tv_sex = itemView.findViewById(R.id.tv_sex)
            tv_age = itemView.findViewById(R.id.tv_age)
            tv_see_detail = itemView.findViewById(R.id.tv_see_detail)
        }
    }

    //事件点击接口
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, tag: Int)

        fun onItemLongClick(view: View?, position: Int, tag: Int)
    }
}
