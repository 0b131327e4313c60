/*
 * Records a single-choice answer when one of a radio question's buttons is clicked, using the
 * button's id to pick the option from answerList. The chosen option becomes the only Value in
 * values. A skip option reports a jump through the adapter's listener. A fill option gets a
 * RadioFillTextWatcher on its input box, so later typing updates the stored Value.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RadioButton

import cn.symevia.android.humiraresearchtool.bean.Answer
import cn.symevia.android.humiraresearchtool.bean.Value

internal class RadioClickListener(
    private val adapter: NewPatientAdapter,
    private val answerList: List<Answer>,
    private val radioButton: RadioButton,
    private val holder: NewPatientAdapter.RadioHolder,
    var editText: EditText,
    val values: MutableList<Value>
) : View.OnClickListener {
    // The fill field's watcher from the last tap, replaced on the next one.
    private var fillWatcher: RadioFillTextWatcher? = null

    override fun onClick(v: View?) {
        // The button id is used directly as an index, so ids must run from 0 to answerList.size -
        // 1.
        val answerId = answerList[radioButton.id].answer_id//选项id
        //应用内存在textWatch里，实时更新内容
        val answer =
            answerList[radioButton.id].answer//选中值（除了fill选项需要特别处理，其他都是选项的内容）
        val skipCategory = answerList[radioButton.id].skip_category//跳转、boolean判断

        //跳转弹窗事件
        if (answerList[radioButton.id].answer_type == "select-skip") {
            Log.i(
                "xym",
                "id：" + answerList[radioButton.id].skip_category + "tag:" + holder.title.tag.toString()
                    .toInt()
            )
            // The title's tag carries the question position as text, and skip_category is passed
            // on as the qid to jump to.
            adapter.mOnItemClickListener?.onItemClick(
                adapter.modulePosition,
                holder.title.tag.toString().toInt(),
                answerList[radioButton.id].skip_category
            )
        }

        //新建实体对象
        val value = Value(answerId, answer, skipCategory)

        //判断fill的text框是否可输入，不可输入时就清空内容
        if (answerList[radioButton.id].answer_type == "select-fill") {

            //键盘输入监听器
            try {
                Log.i(
                    "terry",
                    "id:${radioButton.id}___Num:${radioButton.tag.toString().toInt()}"
                )
                // The fill box is the group child at the button id plus the offset in its tag,
                // e.g. id 2 with tag "1" gives child 3; a bad tag or wrong child type is caught
                // below.
                editText =
                    holder.radio_group.getChildAt(radioButton.id + radioButton.tag.toString().toInt()) as EditText
                // Removing the previous watcher first leaves one watcher on the box however often
                // the option is tapped.
                editText.removeTextChangedListener(fillWatcher)
                fillWatcher = RadioFillTextWatcher(this, answerId, skipCategory)
                editText.addTextChangedListener(fillWatcher)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            editText.text.clear()
        }

        // Tapping an option equal to one already stored leaves the list alone; otherwise the new
        // option replaces all earlier entries.
        if (!values.contains(value)) {
            values.clear()
            values.add(value)
        }
    }
}
