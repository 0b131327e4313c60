/*
 * Loads the hospital list from the API and forwards it or the error message to the view. The
 * presenter keeps no fields, so each call issues a fresh request.
 */
package cn.symevia.android.humiraresearchtool.presenter

import cn.symevia.android.humiraresearchtool.inteferce.IMyDepartmentContract
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.talkmed.kotlin.api.ApiCallBack
import cn.symevia.android.talkmed.kotlin.presenter.BasePresenter

class MyDepartmentPresenter(view: IMyDepartmentContract.View) :
    BasePresenter<IMyDepartmentContract.View>(view), IMyDepartmentContract.Presenter {
    override fun getHospitalList() {
        ApiHelper.api.getHospitalList().enqueue(ApiCallBack {
            if (isSuccess)
                // A success response is assumed to hold the list. A null payload would throw
                // NullPointerException from data!! inside the callback.
                mView?.onGetHospitalListSuccess(data!!)
            else
                mView?.onGetHospitalListFailed(msg)
        })
    }
}
