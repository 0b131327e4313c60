// Stand-in for com.wuhenzhizao:titlebar's CommonTitleBar (no registry here serves that library):
// a title bar with a left back button and a centred title, with only the members the app calls.
package com.wuhenzhizao.titlebar.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

class CommonTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /** Reports taps on the bar; action is ACTION_LEFT_BUTTON for the back button. */
    fun interface OnTitleBarListener {
        fun onClicked(v: View?, action: Int, extra: String?)
    }

    companion object {
        const val ACTION_LEFT_BUTTON = 2
    }

    private var listener: OnTitleBarListener? = null

    private val barHeight = (44 * resources.displayMetrics.density).toInt()

    private val leftButton: TextView = TextView(context)

    /** The title; it shows the layout's centerText attribute. */
    val centerTextView: TextView = TextView(context)

    init {
        val density = resources.displayMetrics.density
        if (background == null) {
            setBackgroundColor(Color.WHITE)
        }

        leftButton.text = "返回"
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        leftButton.setTextColor(Color.DKGRAY)
        leftButton.gravity = Gravity.CENTER_VERTICAL
        leftButton.setPadding((12 * density).toInt(), 0, (12 * density).toInt(), 0)
        leftButton.isClickable = true
        leftButton.contentDescription = "返回"
        leftButton.setOnClickListener { v ->
            listener?.onClicked(v, ACTION_LEFT_BUTTON, null)
        }
        val leftParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        leftParams.addRule(ALIGN_PARENT_START)
        leftParams.addRule(CENTER_VERTICAL)
        addView(leftButton, leftParams)

        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerTextView.setTextColor(Color.BLACK)
        centerTextView.gravity = Gravity.CENTER
        centerTextView.maxLines = 1
        centerTextView.ellipsize = android.text.TextUtils.TruncateAt.END
        val centerParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        centerParams.addRule(CENTER_IN_PARENT)
        centerParams.leftMargin = (64 * density).toInt()
        centerParams.rightMargin = (64 * density).toInt()
        addView(centerTextView, centerParams)

        // The app declares <attr name="centerText"> itself; it is looked up by name because this
        // stand-in has no R class of its own.
        val attrId = context.resources.getIdentifier("centerText", "attr", context.packageName)
        if (attrs != null && attrId != 0) {
            val a = context.obtainStyledAttributes(attrs, intArrayOf(attrId))
            try {
                val title = a.getString(0)
                if (title != null) {
                    centerTextView.text = title
                }
            } finally {
                a.recycle()
            }
        }
    }

    // A wrap_content bar is 44dp high (RelativeLayout alone would grow to its parent's height).
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val height = when (mode) {
            MeasureSpec.EXACTLY -> heightMeasureSpec
            MeasureSpec.AT_MOST -> MeasureSpec.makeMeasureSpec(
                minOf(barHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY)
            else -> MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, height)
    }

    fun setListener(listener: OnTitleBarListener?) {
        this.listener = listener
    }
}
