/*
 * Pairs a string key with a string value, both read-only.
 */
package cn.symevia.android.humiraresearchtool.bean

data class DateBean(val key:String,val value:String)
