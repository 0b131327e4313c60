/*
 * A tappable text span that resets a whole matrix question. It walks the holder's content rows,
 * unchecks every radio group it finds and empties the value list of the sub-question each group
 * belongs to.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup

import cn.symevia.android.humiraresearchtool.bean.SubQuestionBean

class MatrixClickableSpan(
    private val holder: NewPatientAdapter.MatrixHolder,
    private val subQuestionBeanList: List<SubQuestionBean>
) : ClickableSpan() {

    override fun onClick(widget: View) {
        //重置单选按钮组选中状态
        for (i in 0 until holder.content_ll.childCount) {
            //跳过第一行
            if (i == 0) continue
            val linearLayout = holder.content_ll.getChildAt(i) as LinearLayout
            for (y in 0 until linearLayout.childCount) {
                val view = linearLayout.getChildAt(y)
                if (view is RadioGroup) {
                    view.clearCheck()
                    //重置单个矩阵题values
                    val subQuestionIndex = view.tag.toString().toInt()
                    subQuestionBeanList[subQuestionIndex].value.clear()
                }
            }
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
