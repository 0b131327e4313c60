/*
 * Adapts the Matisse ImageEngine interface to Glide, so the picker's grid and preview both load
 * through Glide. Each load method starts its own request from Glide.with(context), which ties the
 * request to that context's lifecycle. pause, resume and cleanMemory act on the same per-context
 * request manager, or on Glide's shared memory cache.
 */
package cn.symevia.android.humiraresearchtool.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.matisse.engine.ImageEngine

/**
 * Matisse image loading done by Glide: square centre-cropped thumbnails with the placeholder,
 * full images scaled to the requested size; gif items load as gifs.
 */
class GlideEngine : ImageEngine {

    /**
     * override(resize, resize) asks for a square decode of resize px per side, and centerCrop
     * fills it by trimming the longer side. asBitmap shows a gif as its first frame here.
     */
    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri?) {
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
            .into(imageView)
    }

    /**
     * Same square crop and placeholder as loadThumbnail, but asGif keeps the animation.
     */
    override fun loadGifThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri?) {
        Glide.with(context)
            .asGif()
            .load(uri)
            .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
            .into(imageView)
    }

    /**
     * fitCenter scales the whole image to fit inside resizeX by resizeY without cropping. For
     * example, a 4000×3000 photo in 1080×1920 comes out 1080×810. Priority.HIGH lets this request
     * run ahead of the normal-priority thumbnails.
     */
    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri?) {
        Glide.with(context)
            .load(uri)
            .apply(RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter())
            .into(imageView)
    }

    override fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri?) {
        Glide.with(context)
            .asGif()
            .load(uri)
            .apply(RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter())
            .into(imageView)
    }

    override fun cleanMemory(context: Context) {
        // Clears only Glide's memory cache; the disk cache is kept.
        Glide.get(context).clearMemory()
    }

    override fun pause(context: Context) {
        // Requests of this context stay paused until resume is called.
        Glide.with(context).pauseRequests()
    }

    override fun resume(context: Context) {
        Glide.with(context).resumeRequests()
    }

    // Glide sets itself up on first use, so there is nothing to prepare.
    override fun init(context: Context) {
    }
}
