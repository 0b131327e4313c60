// Part of the stand-in for MatisseKotlin (no registry here serves that library): the options of the
// current pick, held in a singleton because the ImageEngine cannot travel in an Intent.
package com.matisse.internal.entity

import android.content.pm.ActivityInfo
import com.matisse.MimeType
import com.matisse.engine.ImageEngine
import com.matisse.entity.CaptureStrategy

internal class PickOptions(val mimeTypes: Set<MimeType>) {
    var countable = false
    var capture = false
    var captureStrategy: CaptureStrategy? = null
    var maxSelectable = 1
    var gridExpectedSize = 0
    var orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    var imageEngine: ImageEngine? = null
    var thumbnailScale = 0.5f
}

internal object SelectionSpec {
    /** Result extra: an ArrayList<Uri> of the chosen images. */
    const val EXTRA_RESULT_SELECTION = "extra_result_selection"

    /** Options of the picker being opened, set by SelectionCreator.forResult. */
    var options: PickOptions? = null
}
