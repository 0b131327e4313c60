/*
 * A tappable text span that resets a level radio question by unchecking its group and emptying its
 * stored values.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import cn.symevia.android.humiraresearchtool.bean.Value

class LevelRadioClickableSpan(
    private val holder: NewPatientAdapter.LevelRadioHolder,
    private val values: MutableList<Value>
) :
    ClickableSpan() {

    override fun onClick(widget: View) {
        //单选按钮等级重置
        holder.radio_group.clearCheck()
        values.clear()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Keeps the default link drawing but removes the underline.
        ds.isUnderlineText = false
    }

}
