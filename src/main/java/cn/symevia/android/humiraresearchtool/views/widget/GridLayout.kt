package cn.symevia.android.humiraresearchtool.views.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import cn.symevia.android.humiraresearchtool.utils.DensityUtil

/**
 * Picture grid: the views of adapter laid out in 3 columns of square cells, filled row by row.
 * Hidden (GONE) unless the layout XML gives a visibility; callers show it when there are images.
 */
class GridLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        private const val COLUMNS = 3
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }

    /**
     * Space between neighbouring cells, in px.
     */
    private val spacing = DensityUtil.dip2px(context, 5f)

    /**
     * Setting an adapter replaces all children with getView(i) for i in 0 until getCount().
     */
    var adapter: BaseAdapter? = null
        set(value) {
            field = value
            removeAllViews()
            if (value != null) {
                for (i in 0 until value.getCount()) {
                    addView(value.getView(i, this))
                }
            }
        }

    init {
        if (attrs?.getAttributeValue(ANDROID_NS, "visibility") == null) {
            visibility = View.GONE
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            DensityUtil.dip2px(context, 300f)
        else
            MeasureSpec.getSize(widthMeasureSpec)
        val cell = cellSize(width)
        val cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY)
        var count = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.measure(cellSpec, cellSpec)
            count++
        }
        val rows = (count + COLUMNS - 1) / COLUMNS
        val height = paddingTop + paddingBottom + if (rows > 0) rows * cell + (rows - 1) * spacing else 0
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val cell = cellSize(r - l)
        var index = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val left = paddingLeft + (index % COLUMNS) * (cell + spacing)
            val top = paddingTop + (index / COLUMNS) * (cell + spacing)
            child.layout(left, top, left + cell, top + cell)
            index++
        }
    }

    private fun cellSize(width: Int): Int {
        return Math.max(0, (width - paddingLeft - paddingRight - (COLUMNS - 1) * spacing) / COLUMNS)
    }

    /**
     * Gives the grid its cells: getView builds the view of one cell, parent is the grid.
     */
    abstract class BaseAdapter {
        abstract fun getCount(): Int
        abstract fun getView(position: Int, parent: ViewGroup): View
    }
}
