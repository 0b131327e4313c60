/*
 * Decides from an item's adapter position and the grid's span count whether it has a neighbour to
 * its right or below. getItemOffsets reserves dividerSize px on those sides, and onDraw paints the
 * lines into that reserved space, so both rely on the same two tests.
 */
package cn.symevia.android.humiraresearchtool.views.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.utils.DensityUtil

/**
 * Grid dividers: a line between neighbouring columns and between rows, none on the outer edges.
 * The column count comes from the GridLayoutManager (3 on the menu and category grids).
 */
class CommonDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * At least 1 px, so the 0.5 dp line stays visible even if it converts to 0 px.
     */
    private val dividerSize = Math.max(1, DensityUtil.dip2px(context, 0.5f))
    private val paint = Paint()

    init {
        paint.color = Color.parseColor("#E5E5E5")
        paint.style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view that is being removed has no adapter position; it gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        outRect.set(0, 0, if (hasRightLine(position, parent)) dividerSize else 0, if (hasBottomLine(position, parent, state)) dividerSize else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            val right = child.right + params.rightMargin
            val bottom = child.bottom + params.bottomMargin
            if (hasRightLine(position, parent)) {
                // The right line reaches down to bottom + dividerSize, so it also fills the corner
                // where it meets the line below.
                c.drawRect(right.toFloat(), child.top.toFloat(), (right + dividerSize).toFloat(), (bottom + dividerSize).toFloat(), paint)
            }
            if (hasBottomLine(position, parent, state)) {
                c.drawRect(child.left.toFloat(), bottom.toFloat(), (right + dividerSize).toFloat(), (bottom + dividerSize).toFloat(), paint)
            }
        }
    }

    private fun spanCount(parent: RecyclerView): Int {
        val layoutManager = parent.layoutManager
        // A layout manager that is not a grid is treated as 3 columns.
        return if (layoutManager is GridLayoutManager) layoutManager.spanCount else 3
    }

    // Every column but the last has a line on its right.
    private fun hasRightLine(position: Int, parent: RecyclerView): Boolean {
        val spanCount = spanCount(parent)
        // With spanCount 3, position 4 is in column 1 and gets a line, while position 5 is in
        // column 2 and does not.
        return position % spanCount < spanCount - 1
    }

    // Every row but the last has a line below it.
    private fun hasBottomLine(position: Int, parent: RecyclerView, state: RecyclerView.State): Boolean {
        val spanCount = spanCount(parent)
        val itemCount = state.itemCount
        // Rows are position / spanCount, which holds while every item takes one span. With 7 items
        // in 3 columns the last row is (7 - 1) / 3 = 2. Position 5 is in row 1 and gets a line;
        // position 6 is in row 2 and does not.
        return position / spanCount < (itemCount - 1) / spanCount
    }
}
