/*
 * Checks the given radio button as soon as the watched view gains focus; losing focus leaves the
 * button as it is.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.view.View
import android.widget.RadioButton

internal class RadioFocusListener(private val radioButton: RadioButton) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            radioButton.isChecked = true
        }
    }

}
