/*
 * Title and path pair, kept as elements of Problem.reference_image.
 */
package cn.symevia.android.humiraresearchtool.bean

data class ReferenceImage(
    val title: String,
    val path: String
)
