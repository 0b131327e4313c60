package cn.symevia.android.humiraresearchtool.views.widget

import android.content.Context
import android.graphics.Canvas
import android.text.TextUtils
import android.widget.RadioButton

/**
 * RadioButton for equal-width cells: with no text, its left compound drawable is drawn in the
 * middle of the cell instead of at the left edge.
 */
class MDMRadioButton(context: Context) : RadioButton(context) {

    override fun onDraw(canvas: Canvas) {
        val drawableLeft = compoundDrawables[0]
        if (drawableLeft != null && TextUtils.isEmpty(text)) {
            // TextView draws the left drawable at paddingLeft; shift it to the centre.
            val dx = (width - drawableLeft.bounds.width()) / 2f - paddingLeft
            canvas.save()
            canvas.translate(dx, 0f)
            super.onDraw(canvas)
            canvas.restore()
        } else {
            super.onDraw(canvas)
        }
    }
}
