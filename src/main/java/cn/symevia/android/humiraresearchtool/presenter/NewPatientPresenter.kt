/*
 * Handles surveys for a patient: listing them, saving answers and uploading photos. Each method
 * enqueues one request and reports to a paired success or failure method on the view. The methods
 * share no state.
 */
package cn.symevia.android.humiraresearchtool.presenter

import cn.symevia.android.humiraresearchtool.inteferce.INewPatientContract
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.talkmed.kotlin.api.ApiCallBack
import cn.symevia.android.talkmed.kotlin.presenter.BasePresenter
import java.util.HashMap
import okhttp3.RequestBody

class NewPatientPresenter(view: INewPatientContract.View) : BasePresenter<INewPatientContract.View>(view),
    INewPatientContract.Presenter {
    override fun getSurveyList(patient_id: String) {
        ApiHelper.api.getSurveyList(patient_id).enqueue(ApiCallBack {
            if (isSuccess)
                mView?.onGetSurveyListSuccess(data!!)
            else
                mView?.onGetSurveyListFailed(msg)
        })
    }

    /**
     * is_commit goes out as an Int and survey_data as one prebuilt string; callers must encode the
     * answers themselves.
     */
    override fun saveSurvey(is_commit: Int, patient_id: String, survey_data: String) {
        ApiHelper.api.saveSurvey(is_commit, patient_id, survey_data).enqueue(ApiCallBack {
            if (isSuccess)
                mView?.saveSurveySuc(data!!)
            else
                mView?.saveSurveyFail(msg)
        })
    }

    /**
     * The RequestBody parts are forwarded as given, so callers choose part names and content
     * types.
     */
    override fun uploadPhoto(map: HashMap<String, RequestBody>) {
        ApiHelper.api.uploadPhoto(map).enqueue(ApiCallBack {
            if (isSuccess)
                mView?.uploadPhotoSuc(data!!)
            else
                mView?.uploadPhotoFail(msg)
        })
    }
}
