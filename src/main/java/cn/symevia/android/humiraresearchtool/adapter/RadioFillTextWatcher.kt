package cn.symevia.android.humiraresearchtool.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

import cn.symevia.android.humiraresearchtool.bean.Value

import kotlin.jvm.internal.Ref

/**
 * Shares the answer and value refs with RadioClickListener, so edits reach the same objects.
 */
internal class RadioFillTextWatcher(
    private val clickListener: RadioClickListener,
    private val answer: Ref.ObjectRef<String>,
    private val value: Ref.ObjectRef<Value>,
    private val answerId: Int,
    private val isSkill: Int
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Empty input leaves the last stored text in place.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //若editText有输入，则修改内存中fill选项的值
        if (!TextUtils.isEmpty(clickListener.editText.element!!.text.toString())) {
            answer.element = clickListener.editText.element!!.text.toString()//输入的数据

            //新建实体对象（fill）
            value.element = Value(answerId, answer.element!!, isSkill)

            //遍历values，比对用户id是否一致、有则更新
            for (i in 0 until clickListener.values.size) {
                if (clickListener.values[i].answer_id == answerId) {
                    clickListener.values[i] = value.element!!
                }
            }
        }
    }


}
