/*
 * Wraps a list of DataBean entries under the field name list.
 */
package cn.symevia.android.humiraresearchtool.bean

data class CategoryBean(val list: List<DataBean>)
