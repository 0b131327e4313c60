/*
 * Wraps the list of Survey entries under a single survey field.
 */
package cn.symevia.android.humiraresearchtool.bean

data class QuestionBean(val survey:List<Survey>)
