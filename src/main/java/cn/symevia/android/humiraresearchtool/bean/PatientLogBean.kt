/*
 * Groups LogBean rows with two counters: total patients and the unfinished ones.
 */
package cn.symevia.android.humiraresearchtool.bean

data class PatientLogBean(
    val list: List<LogBean>,
    val not_finished_total: Int,
    val patient_total: Int
)
