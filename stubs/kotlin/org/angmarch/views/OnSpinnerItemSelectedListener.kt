// Stand-in for NiceSpinner's org.angmarch.views.OnSpinnerItemSelectedListener (no registry here
// serves that library): called when the user picks an item from the spinner's list.
package org.angmarch.views

import android.view.View

fun interface OnSpinnerItemSelectedListener {
    fun onItemSelected(parent: NiceSpinner?, view: View?, position: Int, id: Long)
}
