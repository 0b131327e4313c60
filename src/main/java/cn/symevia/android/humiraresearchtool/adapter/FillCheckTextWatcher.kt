/*
 * Stores the text typed into a check option's fill box as that option's answer. Each edit builds a
 * new Value from the text, the answer id and the skip category, and writes it to the shared answer
 * and value holders. It then puts that Value into the values list.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import cn.symevia.android.humiraresearchtool.bean.Value

import kotlin.jvm.internal.Ref

class FillCheckTextWatcher(
    private val answer: Ref.ObjectRef<String>,
    private val editText: EditText,
    private val value: Ref.ObjectRef<Value>,
    private val answerId: Int,
    private val skipCategory: Int,
    private val values: MutableList<Value>
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        answer.element = editText.text.toString()//输入的数据
        //新建实体对象（fill）
        value.element = Value(answerId, answer.element!!, skipCategory)

        //遍历values，比对用户id是否一致、有则更新、没有则添加
        for (i in 0 until values.size) {
            // Every entry with this answer id is overwritten, so the option keeps one slot instead
            // of gaining one per keystroke; the add below then runs only when nothing matched, as
            // on the first keystroke.
            if (values[i].answer_id == answerId) {
                values[i] = value.element!!
            }
        }
        if (!values.contains(value.element!!)) {
            values.add(value.element!!)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
