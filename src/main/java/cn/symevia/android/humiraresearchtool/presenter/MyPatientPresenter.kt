/*
 * Queries a patient log filtered by finish state, patient id and search text. It passes the
 * server's answer or error message back to the view.
 */
package cn.symevia.android.humiraresearchtool.presenter

import cn.symevia.android.humiraresearchtool.inteferce.IMyPatientContract
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.talkmed.kotlin.api.ApiCallBack
import cn.symevia.android.talkmed.kotlin.presenter.BasePresenter

class MyPatientPresenter(view: IMyPatientContract.View) : BasePresenter<IMyPatientContract.View>(view),
    IMyPatientContract.Presenter {
    /**
     * All three filters are passed through unchanged as strings, so any parsing or checking of
     * is_finish happens outside this presenter.
     */
    override fun getPatientLog(is_finish: String, patient_id: String, search: String) {
        ApiHelper.api.getPatientLog(is_finish, patient_id, search).enqueue(ApiCallBack {
            if (isSuccess)
                mView?.onGetPatientLogSuccess(data!!)
            else
                mView?.onGetPatientLogFailed(msg)
        })
    }


}
