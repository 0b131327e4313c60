/*
 * Keeps the values list in step with a multi-line radio group. Each check or uncheck at a position
 * turns the answer at that position into a Value, then adds or removes it.
 */
package cn.symevia.android.humiraresearchtool.adapter

import cn.symevia.android.humiraresearchtool.bean.Answer
import cn.symevia.android.humiraresearchtool.bean.Value
import cn.symevia.android.humiraresearchtool.views.widget.MultiLineRadioGroup

class MultiLineCheckedListener(
    private val answerList: List<Answer>,
    private val values: MutableList<Value>
) :
    MultiLineRadioGroup.OnCheckedChangedListener {
    override fun onItemChecked(group: MultiLineRadioGroup, position: Int, checked: Boolean) {

        //新建实体对象
        var value = Value(
            answerList[position].answer_id,
            answerList[position].answer,
            answerList[position].skip_category
        )

        //判断值是否存在
        if (checked) {
            values.add(value)
        } else {
            // remove drops only the first entry equal to the new Value, and does nothing if none
            // is equal.
            values.remove(value)
        }
    }

}
