// Stand-in for arcadefire's NiceSpinner, org.angmarch.views.NiceSpinner (no registry here serves
// that library): a TextView showing the chosen item; a tap opens a list dialog of the attached items.
package org.angmarch.views

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class NiceSpinner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var items: List<String> = emptyList()
    private var listener: OnSpinnerItemSelectedListener? = null

    init {
        isClickable = true
        isFocusable = true
    }

    /** Sets the items and shows the first one, as the library does. */
    fun attachDataSource(list: List<String>) {
        items = ArrayList(list)
        if (items.isNotEmpty()) {
            text = items[0]
        }
    }

    fun setOnSpinnerItemSelectedListener(listener: OnSpinnerItemSelectedListener?) {
        this.listener = listener
    }

    override fun performClick(): Boolean {
        super.performClick()
        if (isEnabled && items.isNotEmpty()) {
            showDropDown()
        }
        return true
    }

    private fun showDropDown() {
        lateinit var dialog: AlertDialog
        dialog = AlertDialog.Builder(context)
            .setItems(items.toTypedArray()) { _, position ->
                val list = dialog.listView
                val itemView = list?.getChildAt(position - list.firstVisiblePosition)
                text = items[position]
                listener?.onItemSelected(this, itemView, position, position.toLong())
            }
            .create()
        dialog.show()
    }
}
