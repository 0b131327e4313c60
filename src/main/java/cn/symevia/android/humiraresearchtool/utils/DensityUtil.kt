/*
 * Reads screen sizes, converts between px, dp and sp, and measures views outside of layout. The
 * size methods take a Context from the caller; when it is null they return the 720 by 1280
 * fallbacks, while the converters assume a density of 2. The real-size methods differ from the
 * plain ones by including the system bar areas.
 */
package cn.symevia.android.humiraresearchtool.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowManager

object DensityUtil {
    /**
     * 设备横向宽度
     */
    val SCREEN_WIDTH = 720

    /**
     * 设备纵向高度
     */
    val SCREEN_HEIGHT = 1280

    /**
     * 获取物理屏幕的高度, <br></br>
     * 获取结果不止包括应用可显示的高度，也包括设备上、下、左、右可能存在的虚拟按钮的高度
     *
     * @param context
     * @return
     */

    fun getRealHeightInPx(context: Context?): Int {
        if (context == null )
            return SCREEN_HEIGHT
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        // Starts from heightPixels, which leaves out the system bar areas, and keeps that value if
        // the reflective call fails.
        var realHeight = displayMetrics.heightPixels
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val realSize = Point()
                // From API 17, getRealSize is looked up by reflection and fills realSize with the
                // full display size. API 14 to 16 use getRawHeight instead, and older versions
                // keep the metrics value.
                Display::class.java.getMethod("getRealSize", Point::class.java).invoke(display, realSize)
                realHeight = realSize.y
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                realHeight = Display::class.java.getMethod("getRawHeight").invoke(display) as Int
            }
        } catch (e: Exception) {
            realHeight = displayMetrics.heightPixels
        }

        return realHeight
    }

    /**
     * 获取物理屏幕的宽度, <br></br>
     * 获取结果不止包括应用可显示的宽度，也包括设备上、下、左、右可能存在的虚拟按钮的宽度
     *
     * @param context
     * @return
     */

    @SuppressLint("ObsoleteSdkInt", "NewApi")
    fun getRealWidthInPx(context: Context?): Int {
        if (context == null )
            return SCREEN_WIDTH
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        // Same steps as getRealHeightInPx, taking the x value and raw width instead.
        var realWidth = displayMetrics.widthPixels
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val realSize = Point()
                Display::class.java.getMethod("getRealSize", Point::class.java).invoke(display, realSize)
                realWidth = realSize.x
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                realWidth = Display::class.java.getMethod("getRawWidth").invoke(display) as Int
            }
        } catch (e: Exception) {
            realWidth = displayMetrics.widthPixels
        }

        return realWidth
    }

    fun getHeightInPx(context: Context?): Float {
        val heightInPx: Int
        // Uses the app's display metrics, so the value can be smaller than getRealHeightInPx.
        if (context == null) heightInPx = SCREEN_HEIGHT
        else heightInPx = context.resources.displayMetrics.heightPixels
        return heightInPx.toFloat()
    }

    fun getWidthInPx(context: Context?): Float {
        val widthInPx: Int
        if (context == null) widthInPx = SCREEN_WIDTH
        else widthInPx = context.resources.displayMetrics.widthPixels
        return widthInPx.toFloat()
    }


    fun getHeightInDp(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        // The pixel height is divided by density and rounded, so 1920 px at density 3 gives 640
        // dp.
        return px2dip(context, displayMetrics.heightPixels.toFloat())
    }


    fun getWidthInDp(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        return px2dip(context, displayMetrics.widthPixels.toFloat())
    }


    fun dip2px(context: Context?, dpValue: Float): Int {
        // Adding 0.5 before toInt rounds positive values to the nearest integer: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px. With no Context, 10 dp gives 20 px.
        val scale = context?.resources?.displayMetrics?.density ?: 2F
        return (dpValue * scale + 0.5f).toInt()
    }


    fun px2dip(context: Context?, pxValue: Float): Int {
        val scale = context?.resources?.displayMetrics?.density ?: 2F
        return (pxValue / scale + 0.5f).toInt()
    }


    fun px2sp(context: Context?, pxValue: Float): Int {
        // scaledDensity also carries the user's font size setting, so sp conversions can differ
        // from dp ones on the same screen.
        val scale = context?.resources?.displayMetrics?.scaledDensity ?: 2F
        return (pxValue / scale + 0.5f).toInt()
    }


    fun sp2px(context: Context?, spValue: Float): Int {
        val fontScale = context?.resources?.displayMetrics?.scaledDensity ?: 2F
        return (spValue * fontScale + 0.5f).toInt()
    }


    fun getViewMeasuredHeight(view: View): Int {
        // The view is measured first because measuredHeight holds only the result of the latest
        // measure pass.
        calcViewMeasure(view)
        return view.measuredHeight
    }


    fun getViewMeasuredWidth(view: View): Int {
        calcViewMeasure(view)
        return view.measuredWidth
    }


    fun calcViewMeasure(view: View) {
        // UNSPECIFIED width lets the view report its wanted width. The AT_MOST height of
        // Int.MAX_VALUE shr 2, which is 536870911, leaves the height nearly unbounded.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // 高度取 MeasureSpec 可容纳的最大值，不限制内容高度
        val heightSpec = View.MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)
        view.measure(widthSpec, heightSpec)
    }
}
