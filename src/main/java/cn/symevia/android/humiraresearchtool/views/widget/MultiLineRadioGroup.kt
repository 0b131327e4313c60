/*
 * Lays out and reports choices for wrapping CheckBoxes. onMeasure packs the visible children into
 * lines to find the size it needs, and onLayout repeats the same packing to place them. Each line
 * starts at paddingLeft, lines are stacked verticalSpacing apart, and each line is as tall as its
 * tallest child. Taps go from each CheckBox's click listener to onItemClick, which in
 * single-choice mode unticks the other boxes before reporting the tapped one.
 */
package cn.symevia.android.humiraresearchtool.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import cn.symevia.android.humiraresearchtool.utils.DensityUtil

/**
 * Options as CheckBoxes that flow left to right and wrap onto as many lines as needed. Child i is
 * the CheckBox of item i. The listener hears only the user's taps; checks made in code
 * (isChecked, clearChecked) are not reported.
 */
class MultiLineRadioGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    /**
     * position is the index of the tapped item, checked its new state.
     */
    interface OnCheckedChangedListener {
        fun onItemChecked(group: MultiLineRadioGroup, position: Int, checked: Boolean)
    }

    private var listener: OnCheckedChangedListener? = null
    private var singleChoice = false
    private val horizontalSpacing = DensityUtil.dip2px(context, 10f)
    private val verticalSpacing = DensityUtil.dip2px(context, 5f)

    /**
     * There is a single listener; a later call replaces the earlier one.
     */
    fun setOnCheckChangedListener(listener: OnCheckedChangedListener) {
        this.listener = listener
    }

    /**
     * true: ticking one item unticks the others (each untick is reported too).
     */
    fun setSingleChoice(singleChoice: Boolean) {
        this.singleChoice = singleChoice
    }

    //每一项添加一个CheckBox，按顺序排在已有选项之后
    fun addAll(items: List<String>) {
        for (item in items) {
            // addView gives each box wrap-content layout params, so measureChild sizes it to its
            // text.
            val checkBox = CheckBox(context)
            checkBox.text = item
            // The index is looked up at click time, not captured here, so positions stay right if
            // views are added or removed later.
            checkBox.setOnClickListener { onItemClick(checkBox) }
            addView(checkBox)
        }
    }

    //取消所有选中，不通知监听
    fun clearChecked() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is CheckBox) {
                child.isChecked = false
            }
        }
    }

    // A click arrives after the box has toggled itself, so isChecked is the new state.
    private fun onItemClick(checkBox: CheckBox) {
        val position = indexOfChild(checkBox)
        // In single-choice mode, an untick reports only the tapped box; the others are left as
        // they are.
        if (singleChoice && checkBox.isChecked) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is CheckBox && child !== checkBox && child.isChecked) {
                    child.isChecked = false
                    listener?.onItemChecked(this, i, false)
                }
            }
        }
        // The tapped item is reported last, after any unticks of the other boxes.
        listener?.onItemChecked(this, position, checkBox.isChecked)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // An UNSPECIFIED width means no limit, so every child fits on one line.
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else MeasureSpec.getSize(widthMeasureSpec)
        val lineLimit = maxWidth - paddingLeft - paddingRight
        var lineWidth = 0
        var lineHeight = 0
        var usedWidth = 0
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // The lineWidth > 0 test stops a child wider than lineLimit from leaving an empty line
            // before it. For example, with lineLimit 300 and spacing 10, boxes of 120 and 100 give
            // 120 + 10 + 100 = 230, which fits; a third box of 100 would make 340, so it wraps.
            if (lineWidth > 0 && lineWidth + horizontalSpacing + childWidth > lineLimit) {
                // 换行
                usedWidth = Math.max(usedWidth, lineWidth)
                height += lineHeight + verticalSpacing
                lineWidth = childWidth
                lineHeight = childHeight
            } else {
                lineWidth += (if (lineWidth > 0) horizontalSpacing else 0) + childWidth
                lineHeight = Math.max(lineHeight, childHeight)
            }
        }
        usedWidth = Math.max(usedWidth, lineWidth)
        height += lineHeight
        // With an EXACTLY width the group takes all of it; otherwise it asks only for its widest
        // line plus padding.
        val width = if (widthMode == MeasureSpec.EXACTLY) maxWidth else usedWidth + paddingLeft + paddingRight
        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // This is the right edge in the group's own coordinates. Because x already includes
        // paddingLeft, the test below matches onMeasure's lineWidth + spacing + childWidth > width
        // - paddingLeft - paddingRight.
        val lineLimit = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // x > paddingLeft plays the role of lineWidth > 0 in onMeasure.
            if (x > paddingLeft && x + childWidth > lineLimit) {
                x = paddingLeft
                y += lineHeight + verticalSpacing
                lineHeight = 0
            }
            child.layout(x, y, x + childWidth, y + childHeight)
            // x ends one horizontalSpacing past the last box, so the wrap test above needs no
            // separate spacing term.
            x += childWidth + horizontalSpacing
            lineHeight = Math.max(lineHeight, childHeight)
        }
    }
}
