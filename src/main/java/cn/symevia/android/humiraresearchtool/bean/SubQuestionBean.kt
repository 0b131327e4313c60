/*
 * Data holder for one sub-question; its fields are val, but the MutableList fields still let
 * callers add or remove answers, scores, values and images in place.
 */
package cn.symevia.android.humiraresearchtool.bean

data class SubQuestionBean(
    /**题目id*/
    val question_id: Int,
    /**题目*/
    val question: String,
    /**题目类型*/
    val question_type: String,
    /**是否必填*/
    val is_required: Int,
    /**单位*/
    val unit: String,
    /**答案列表*/
    val answer_list: MutableList<Answer>,
    val score: MutableList<Int>,
    val value: MutableList<Value>,
    val patient_field: String,
    val reference_image: MutableList<ReferenceImage>
)
