// Stand-in for chrisbanes PhotoView's com.github.chrisbanes.photoview.OnPhotoTapListener (no
// registry here serves that library): a single tap on the photo.
package com.github.chrisbanes.photoview

import android.widget.ImageView

fun interface OnPhotoTapListener {
    /** x and y are the tap position as fractions (0..1) of the view's width and height. */
    fun onPhotoTap(view: ImageView?, x: Float, y: Float)
}
