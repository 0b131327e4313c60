/*
 * Covers a survey form: the presenter loads a patient's survey questions, saves answers as one
 * string with an is_commit flag, and uploads photos as named request-body parts. Each call has a
 * matching success and failure callback on the view.
 */
package cn.symevia.android.humiraresearchtool.inteferce

import cn.symevia.android.humiraresearchtool.bean.QuestionBean
import cn.symevia.android.humiraresearchtool.bean.SaveSurveyBean
import cn.symevia.android.humiraresearchtool.bean.UploadBean
import cn.symevia.android.talkmed.kotlin.presenter.IView

import java.util.HashMap

import okhttp3.RequestBody

interface INewPatientContract {
       interface  Presenter{
           fun  getSurveyList(patient_id:String)
           fun  saveSurvey(is_commit: Int, patient_id:String,survey_data:String)
           fun uploadPhoto(map:HashMap<String, RequestBody>)
       }
    interface  View:IView{
        fun onGetSurveyListSuccess(info: QuestionBean)
        fun onGetSurveyListFailed(msg: String)

        fun saveSurveySuc(saveSurveyBean: SaveSurveyBean)
        fun saveSurveyFail(msg: String)

        fun uploadPhotoSuc(info: UploadBean)
        fun uploadPhotoFail(msg: String)
    }
}
