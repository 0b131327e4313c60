/*
 * Survey data holder; only num, problems and title can be reassigned after construction.
 */
package cn.symevia.android.humiraresearchtool.bean

data class Survey(
    /**实际排序*/
    var num: Int,
    /**问卷id*/
    val id: Int,
    /**问题*/
    var problems: MutableList<Problem>,
    /**问卷标题*/
    var title: String,
    /**问卷类型*/
    val type: String,
    val is_base: Int
)
