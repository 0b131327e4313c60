/*
 * Wraps a list of DateBean key/value pairs under the field name data.
 */
package cn.symevia.android.humiraresearchtool.bean

data class DepartBean(val data:List<DateBean>)
