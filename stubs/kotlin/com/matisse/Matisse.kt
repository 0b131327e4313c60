// Stand-in for MatisseKotlin's com.matisse.Matisse (no registry here serves that library): the
// entry of the image picker (from, choose) and the reader of its result (obtainResult).
package com.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.matisse.internal.entity.SelectionSpec
import java.lang.ref.WeakReference

class Matisse private constructor(activity: Activity) {

    private val activityRef = WeakReference(activity)

    internal val activity: Activity?
        get() = activityRef.get()

    /**
     * Starts a pick limited to mimeTypes. mediaTypeExclusive decides whether images and videos may
     * be mixed; this picker offers images only, so there is nothing for it to decide.
     */
    @Suppress("UNUSED_PARAMETER")
    fun choose(mimeTypes: Set<MimeType>, mediaTypeExclusive: Boolean): SelectionCreator {
        return SelectionCreator(this, mimeTypes)
    }

    companion object {

        @JvmStatic
        fun from(activity: Activity): Matisse = Matisse(activity)

        /** The chosen images' Uris from the picker's result Intent. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun obtainResult(data: Intent): List<Uri>? =
            data.getParcelableArrayListExtra<Uri>(SelectionSpec.EXTRA_RESULT_SELECTION)
    }
}
