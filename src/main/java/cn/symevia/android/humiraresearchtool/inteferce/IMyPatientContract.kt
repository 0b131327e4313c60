/*
 * Pairs a presenter call that loads a patient log, filtered by status, an ID and search text, with
 * view callbacks for the PatientLogBean result or a failure message.
 */
package cn.symevia.android.humiraresearchtool.inteferce

import cn.symevia.android.humiraresearchtool.bean.PatientLogBean
import cn.symevia.android.talkmed.kotlin.presenter.IView

interface IMyPatientContract {
       interface  Presenter{
           fun getPatientLog(status:String, patient_id:String,search:String)
       }
    interface  View:IView{
        fun onGetPatientLogSuccess(info: PatientLogBean)
        fun onGetPatientLogFailed(msg: String)
    }
}
