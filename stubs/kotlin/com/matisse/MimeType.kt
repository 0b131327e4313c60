// Stand-in for MatisseKotlin's com.matisse.MimeType (no registry here serves that library): the
// image types the picker can offer, with their file extensions.
package com.matisse

enum class MimeType(val mimeTypeName: String, val extensions: Set<String>) {
    JPEG("image/jpeg", setOf("jpg", "jpeg")),
    PNG("image/png", setOf("png")),
    GIF("image/gif", setOf("gif")),
    BMP("image/x-ms-bmp", setOf("bmp")),
    WEBP("image/webp", setOf("webp"))
}
