/*
 * Mirrors a free-text input box into the shared values list after every edit.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.text.Editable
import android.text.TextWatcher
import android.util.Log

import cn.symevia.android.humiraresearchtool.bean.Value

class EditTextValueWatcher(
    private val holder: NewPatientAdapter.EditTextHolder,
    private val values: MutableList<Value>
) :
    TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        Log.d("terry", "value:${holder.edittext.text.toString()}")
        // Clearing first keeps exactly one entry: typing "a" then "b" leaves one Value holding
        // "ab", with answer id and skip category both 0, not one Value per keystroke.
        values.clear()
        var value = Value(0, holder.edittext.text.toString(), 0)
        values.add(value)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
