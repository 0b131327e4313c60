/*
 * Wraps a read-only list of FileListBean entries as its single field.
 */
package cn.symevia.android.humiraresearchtool.bean

data class UploadBean(
    /**文件列表*/
    val file_list: List<FileListBean>
)
