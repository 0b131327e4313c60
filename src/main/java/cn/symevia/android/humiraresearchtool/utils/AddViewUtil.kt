package cn.symevia.android.humiraresearchtool.utils

import android.content.Context
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup

import cn.symevia.android.humiraresearchtool.R

/**
 * Adds the fill field of a "select-fill" option right after its button. Option index's field
 * goes to child index + tag, where tag counts the fill options up to and including this one, so
 * callers read it back with getChildAt(index + tag).
 */
object AddViewUtil {

    //单选选项后添加填空输入框
    fun addChildEditTextForRadio(context: Context, group: RadioGroup, index: Int, tag: Int) {
        val editText = createFillEditText(context)
        val editParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 100)
        editParams.leftMargin = DensityUtil.dip2px(context, 30f)
        editText.layoutParams = editParams
        group.addView(editText, index + tag)
    }

    /**
     * Typing does not tick checkBox: a tick would not reach the answers, so only a tap on the box
     * selects the option.
     */
    fun addEditTextForCheckBox(context: Context, checkBox: CheckBox, parent: LinearLayout, index: Int, tag: Int) {
        val editText = createFillEditText(context)
        val editParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100)
        editParams.leftMargin = DensityUtil.dip2px(context, 30f)
        editText.layoutParams = editParams
        parent.addView(editText, index + tag)
    }

    private fun createFillEditText(context: Context): EditText {
        val editText = EditText(context)
        editText.setBackgroundResource(R.drawable.login_edittext_shape)
        editText.hint = "请填写"
        editText.textSize = 14f
        editText.setPadding(10, 10, 10, 10)
        return editText
    }
}
