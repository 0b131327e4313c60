/*
 * Holds one patient record: age, fill date, contact, record number, gender and diagnosis.
 */
package cn.symevia.android.humiraresearchtool.bean

data class LogBean(
    val age: Int,
    val fill_date: String,
    val id: String,
    val mobile: String,
    val real_name: String,
    val record_no: String,
    val gender: String,
    val diagnose:String
)
