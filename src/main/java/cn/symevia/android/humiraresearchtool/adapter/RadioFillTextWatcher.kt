/*
 * Acts on each change of text rather than after it. It reads the click listener's current editText
 * and values, so it follows whichever box that listener last assigned.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

import cn.symevia.android.humiraresearchtool.bean.Value

/**
 * Updates the entry of answerId in the click listener's values with the typed text.
 */
internal class RadioFillTextWatcher(
    private val clickListener: RadioClickListener,
    private val answerId: Int,
    private val skipCategory: Int
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //若editText有输入，则修改内存中fill选项的值
        if (!TextUtils.isEmpty(clickListener.editText.text.toString())) {
            val answer = clickListener.editText.text.toString()//输入的数据

            //新建实体对象（fill）
            val value = Value(answerId, answer, skipCategory)

            //遍历values，比对用户id是否一致、有则更新
            for (i in 0 until clickListener.values.size) {
                if (clickListener.values[i].answer_id == answerId) {
                    clickListener.values[i] = value
                }
            }
        }
    }


}
