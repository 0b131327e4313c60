package cn.symevia.android.humiraresearchtool.views.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import cn.symevia.android.humiraresearchtool.utils.DensityUtil

/**
 * Small bubble that shows the label of the level just picked next to its button. One bubble is
 * shown at a time; a tap outside it closes it.
 */
class LevelRadioPop(private val activity: Activity) {
    private val textView = TextView(activity)
    private val popupWindow: PopupWindow

    init {
        val bubble = GradientDrawable()
        bubble.setColor(Color.parseColor("#CC333333"))
        bubble.cornerRadius = DensityUtil.dip2px(activity, 4f).toFloat()
        textView.background = bubble
        textView.setTextColor(Color.WHITE)
        textView.textSize = 12f
        textView.gravity = Gravity.CENTER
        val paddingH = DensityUtil.dip2px(activity, 8f)
        val paddingV = DensityUtil.dip2px(activity, 4f)
        textView.setPadding(paddingH, paddingV, paddingH, paddingV)
        popupWindow = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = false
    }

    fun setText(text: String) {
        textView.text = text
    }

    /**
     * Shows the bubble below anchor, moved by xOff and yOff px (showAsDropDown).
     */
    fun showPopuwindow(anchor: View, xOff: Int, yOff: Int) {
        if (activity.isFinishing) return
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        popupWindow.showAsDropDown(anchor, xOff, yOff)
    }
}
