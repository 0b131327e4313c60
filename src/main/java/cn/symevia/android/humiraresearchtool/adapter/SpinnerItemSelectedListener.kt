/*
 * Stores a spinner choice: each selection empties the shared values list and adds one Value built
 * from the answer at the selected position.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.view.View

import cn.symevia.android.humiraresearchtool.bean.Answer
import cn.symevia.android.humiraresearchtool.bean.Value

import org.angmarch.views.NiceSpinner
import org.angmarch.views.OnSpinnerItemSelectedListener

class SpinnerItemSelectedListener(
    private val values: MutableList<Value>,
    private val answerList: List<Answer>
) : OnSpinnerItemSelectedListener {
    /**
     * position indexes answerList directly, so the spinner's items must be in the same order as
     * answerList.
     */
    override fun onItemSelected(parent: NiceSpinner?, view: View?, position: Int, id: Long) {
        //清空，组合的值只有一个
        values.clear()
        //更新本地value数据
        var value = Value(
            answerList[position].answer_id,
            answerList[position].answer,
            answerList[position].skip_category
        )
        values.add(value)

    }
}
