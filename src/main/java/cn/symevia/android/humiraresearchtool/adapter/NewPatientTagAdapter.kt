/*
 * Shows one card per Survey, each with a title and a nested list of that survey's problems.
 * Binding a card builds a fresh NewPatientAdapter for those problems and gives it the card
 * position as its module position. Its jump callbacks are forwarded to this adapter's listener as
 * onJumpCallBack, and a title tap goes out as onItemClick. The listener is read at tap time, so
 * setting it after binding still takes effect.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.bean.Survey

class NewPatientTagAdapter(mContext: Context, list: List<Survey>) :
    RecyclerView.Adapter<NewPatientTagAdapter.MyRecyclerViewHolder>() {

    /**
     * Null until setOnItemClickListener is called; while it is null, title taps and jumps are
     * dropped.
     */
    var mOnItemClickListener: OnItemClickListener? = null
    var mContext: Context = mContext
    var list: List<Survey> = list
    var mLayoutInflater: LayoutInflater =
        LayoutInflater.from(this.mContext)

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyRecyclerViewHolder {
        val view: View =
            mLayoutInflater.inflate(R.layout.item_tag_patient, parent, false)
        return MyRecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyRecyclerViewHolder, position: Int) {
        val survey = list[position]

        // Each bind replaces the title's click listener, and the bound position is captured then
        // and sent as both position and tag.
        holder.title.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemClick(holder.itemView, position, position)
                }
            }
        })
        holder.title.text = survey.title

        // The inner adapter is recreated on every bind, so any state held only by it is lost when
        // a card is rebound.
        val adapter = NewPatientAdapter(mContext, position, list[position].problems)

        adapter.setOnItemClickListener(object : NewPatientAdapter.OnItemClickListener {
            override fun onItemClick(modulePosition: Int, position: Int, jumpQid: Int) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onJumpCallBack(modulePosition, position, jumpQid)
                }
            }
        })

        //加载布局
        val manager = LinearLayoutManager(mContext)
        holder.question_rv.setLayoutManager(manager)
        holder.question_rv.adapter = adapter
    }

    override fun getItemCount(): Int {
        return list.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, tag: Int) //问题里的问题position
        fun onJumpCallBack(modulePosition: Int, position: Int, jumpQid: Int) //跳转过程所需参数 (模块position ,问题position，跳转qid)
    }


    class MyRecyclerViewHolder : RecyclerView.ViewHolder {
        var title: TextView
        var question_rv: RecyclerView

        constructor(itemView: View) : super(itemView) {
            title = itemView.findViewById(R.id.title)
            question_rv = itemView.findViewById(R.id.question_rv)
        }
    }

    /**
     * Returns the default, so all cards share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    companion object {
        private const val TAG = "CategoryAdapter"
    }
}
