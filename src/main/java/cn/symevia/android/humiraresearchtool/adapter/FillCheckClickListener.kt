package cn.symevia.android.humiraresearchtool.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.EditText

import cn.symevia.android.humiraresearchtool.bean.Answer
import cn.symevia.android.humiraresearchtool.bean.Value

import kotlin.jvm.internal.Ref

internal class FillCheckClickListener(
    private val checkBox: CheckBox,
    private val answerList: List<Answer>,
    private val values: MutableList<Value>,
    private val value: Ref.ObjectRef<Value>,
    private val holder: NewPatientAdapter.CheckHolder,
    private val answerId: Int
) : View.OnClickListener {
    /**
     * checkBox.id indexes answerList, so ids must match answer positions.
     */
    override fun onClick(v: View?) {
        if (checkBox.isChecked) {
            if (answerList[checkBox.id].answer_type == "skil") {
            } else {
            }

            if (!values.contains(value.element)) {
                values.add(value.element)
            }
        } else {
            //取消勾选时，清空可供手动填写的输入框
            if (answerList[checkBox.id].answer_type == "select-fill") {
                // The fill input sits at child index checkBox.id + tag in content_ll. For example,
                // id 2 and tag 1 give child 3.
                val editText =
                    holder.content_ll.getChildAt(
                        checkBox.id + checkBox.tag.toString().toInt()
                    ) as EditText
                editText.text.clear()
            }

            //遍历values，比对用户id是否一致、有则移除
            var removedCount = 0
            // The range is fixed at the start. Each removal shifts later entries left, so
            // subtracting the removed count keeps the index on the next unchecked entry. Removing
            // two of five entries leaves i - removedCount within the three left.
            for (i in 0 until values.size) {
                if (values[i - removedCount].answer_id == answerId) {
                    values.removeAt(i - removedCount)
                    ++removedCount //自定义指针，修复移除元素导致的索引越界
                }
            }
        }
    }
}
