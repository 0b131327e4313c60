/*
 * Holds only the patient id string, so two instances with equal ids compare equal.
 */
package cn.symevia.android.humiraresearchtool.bean

data class SaveSurveyBean(
    val patient_id: String
)
