// Stand-in for MatisseKotlin's com.matisse.MimeTypeManager (no registry here serves that library):
// only ofImage().
package com.matisse

import java.util.EnumSet

object MimeTypeManager {

    /** Every image type. */
    @JvmStatic
    fun ofImage(): Set<MimeType> =
        EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF, MimeType.BMP, MimeType.WEBP)
}
