// Stand-in for MatisseKotlin's com.matisse.engine.ImageEngine (no registry here serves that
// library): how the picker draws images; the app supplies an implementation (its GlideEngine).
package com.matisse.engine

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {

    /** A square thumbnail of resize x resize pixels for the grid. */
    fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri?)

    /** As loadThumbnail, for a GIF (shown still). */
    fun loadGifThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri?)

    /** The image at resizeX x resizeY pixels. */
    fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri?)

    /** As loadImage, for a GIF (animated). */
    fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri?)

    /** Frees the engine's memory cache. */
    fun cleanMemory(context: Context)

    /** Pauses loading, e.g. while the grid flings. */
    fun pause(context: Context)

    /** Resumes loading after pause. */
    fun resume(context: Context)

    /** Called once when the picker opens. */
    fun init(context: Context)
}
