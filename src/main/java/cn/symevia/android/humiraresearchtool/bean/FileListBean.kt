/*
 * Holds two read-only strings, named data and url, with no other logic.
 */
package cn.symevia.android.humiraresearchtool.bean

data class FileListBean(val data: String, val url:String)
