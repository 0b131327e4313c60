// Stand-in for Kongzue DialogV3's com.kongzue.dialog.v3.WaitDialog (no registry here serves that
// library): a modal, non-cancelable progress dialog with a message; one is current at a time.
package com.kongzue.dialog.v3

import android.app.AlertDialog
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

object WaitDialog {

    private var current: WeakReference<AlertDialog>? = null

    /** Shows the dialog over the activity, replacing the one shown before. */
    @JvmStatic
    fun show(activity: AppCompatActivity, message: String) {
        dismiss()
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val density = activity.resources.displayMetrics.density
        val padding = (20 * density).toInt()
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.HORIZONTAL
        content.gravity = Gravity.CENTER_VERTICAL
        content.setPadding(padding, padding, padding, padding)
        val progress = ProgressBar(activity)
        progress.isIndeterminate = true
        content.addView(progress)
        val text = TextView(activity)
        text.text = message
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        text.setPadding(padding, 0, 0, 0)
        content.addView(text)

        val dialog = AlertDialog.Builder(activity)
            .setView(content)
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        current = WeakReference(dialog)
    }

    /** Closes the current dialog, if one is showing. */
    @JvmStatic
    fun dismiss() {
        val dialog = current?.get()
        current = null
        if (dialog != null && dialog.isShowing) {
            try {
                dialog.dismiss()
            } catch (e: IllegalArgumentException) {
                // The window was already gone with its activity.
            }
        }
    }
}
