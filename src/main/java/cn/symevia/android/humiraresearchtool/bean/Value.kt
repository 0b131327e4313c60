/*
 * Holds one answer entry; all three fields are var, so it can be edited in place.
 */
package cn.symevia.android.humiraresearchtool.bean

data class Value(
    /**答案的id*/
    var answer_id: Int,
    /**答案内容*/
    var answer_txt: String,
    /**判定条件*/
    var is_skip: Int
)
