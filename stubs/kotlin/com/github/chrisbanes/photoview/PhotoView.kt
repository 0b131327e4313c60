// Stand-in for chrisbanes PhotoView's com.github.chrisbanes.photoview.PhotoView (no registry here
// serves that library): an ImageView that fits its picture and reports single taps.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var photoTapListener: OnPhotoTapListener? = null

    // Where the last tap landed, as fractions of the view; a click with no touch (accessibility,
    // keyboard) counts as a tap in the centre.
    private var tapX = 0.5f
    private var tapY = 0.5f

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (width > 0 && height > 0) {
                tapX = (e.x / width).coerceIn(0f, 1f)
                tapY = (e.y / height).coerceIn(0f, 1f)
            }
            performClick()
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
        isClickable = true
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener?) {
        photoTapListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        val x = tapX
        val y = tapY
        tapX = 0.5f
        tapY = 0.5f
        photoTapListener?.onPhotoTap(this, x, y)
        return true
    }
}
