/*
 * One question record with reference images, answers, sub-questions, scores and values; its var
 * fields and MutableLists can change after construction.
 */
package cn.symevia.android.humiraresearchtool.bean

data class Problem(
    val category_id: Int,
    val num: Int,
    val question: String,
    val question_id: Int,
    var question_type: String,
    val reference_image: MutableList<ReferenceImage>,
    val answer_list: MutableList<Answer>,
    var sub_question_list: List<SubQuestionBean>,
    val score: MutableList<Int>,
    var value: MutableList<Value>,
    val patient_field: String,
    var is_required:Int
)
