/*
 * Holds one category record: name, id, string timestamps, question total, status, is_fill, icon.
 */
package cn.symevia.android.humiraresearchtool.bean

data class DataBean(
    val category_name: String,
    val created_at: String,
    val id: Int,
    val question_total: Int,
    val status: Int,
    val updated_at: String,
    val is_fill: Int,
    val icon: String
)
