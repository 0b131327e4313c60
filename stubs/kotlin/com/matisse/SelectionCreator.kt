// Stand-in for MatisseKotlin's com.matisse.SelectionCreator (no registry here serves that library):
// the option chain after Matisse.choose, ending in forResult, which opens the picker screen.
package com.matisse

import android.content.Intent
import com.matisse.engine.ImageEngine
import com.matisse.entity.CaptureStrategy
import com.matisse.internal.entity.PickOptions
import com.matisse.internal.entity.SelectionSpec
import com.matisse.ui.activity.MatisseActivity

class SelectionCreator internal constructor(private val matisse: Matisse, mimeTypes: Set<MimeType>) {

    private val options = PickOptions(mimeTypes)

    /** Show the selection order on ticked images instead of a plain tick. */
    fun countable(countable: Boolean): SelectionCreator {
        options.countable = countable
        return this
    }

    /** Offer a camera button. Needs captureStrategy. */
    fun capture(enable: Boolean): SelectionCreator {
        options.capture = enable
        return this
    }

    fun captureStrategy(captureStrategy: CaptureStrategy): SelectionCreator {
        options.captureStrategy = captureStrategy
        return this
    }

    fun maxSelectable(maxSelectable: Int): SelectionCreator {
        require(maxSelectable >= 1) { "maxSelectable must be greater than or equal to one" }
        options.maxSelectable = maxSelectable
        return this
    }

    /** Wanted grid cell size in pixels; the column count follows from the screen width. */
    fun gridExpectedSize(size: Int): SelectionCreator {
        options.gridExpectedSize = size
        return this
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value for the picker screen. */
    fun restrictOrientation(orientation: Int): SelectionCreator {
        options.orientation = orientation
        return this
    }

    fun imageEngine(imageEngine: ImageEngine): SelectionCreator {
        options.imageEngine = imageEngine
        return this
    }

    /** Thumbnail size as a fraction of the grid cell. */
    fun thumbnailScale(scale: Float): SelectionCreator {
        require(scale > 0f && scale <= 1f) { "Thumbnail scale must be between (0.0, 1.0]" }
        options.thumbnailScale = scale
        return this
    }

    /** Opens the picker; the result comes to the activity's onActivityResult with requestCode. */
    fun forResult(requestCode: Int) {
        val activity = matisse.activity ?: return
        checkNotNull(options.imageEngine) { "imageEngine must be set" }
        check(!options.capture || options.captureStrategy != null) { "capture(true) needs a captureStrategy" }
        SelectionSpec.options = options
        activity.startActivityForResult(Intent(activity, MatisseActivity::class.java), requestCode)
    }
}
