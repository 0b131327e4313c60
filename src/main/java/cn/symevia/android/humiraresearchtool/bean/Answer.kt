/*
 * Holds one answer choice: id, text, type and a skip_category number.
 */
package cn.symevia.android.humiraresearchtool.bean

data class Answer(val answer_id:Int, var answer: String, var answer_type: String, var skip_category: Int)
