/*
 * Sends verification-code, registration and hospital-list requests through ApiHelper.api and
 * reports each result to the attached view. Each method enqueues a call, and its ApiCallBack block
 * reads isSuccess, data and msg to choose between the success and failure callback on mView.
 */
package cn.symevia.android.humiraresearchtool.presenter

import cn.symevia.android.humiraresearchtool.bean.DepartBean
import cn.symevia.android.humiraresearchtool.bean.LoginBean
import cn.symevia.android.humiraresearchtool.bean.VcCodeBean
import cn.symevia.android.humiraresearchtool.inteferce.IRegisterContract
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.talkmed.kotlin.api.ApiCallBack
import cn.symevia.android.talkmed.kotlin.presenter.BasePresenter

class RegisterPresenter(view: IRegisterContract.View) : BasePresenter<IRegisterContract.View>(view), IRegisterContract.Presenter {
    override fun getCode(mobile: String) {
        // If mView is null when the result arrives, the result is dropped. On success, data!!
        // throws if the response carried no data.
        ApiHelper.api.getCode(mobile).enqueue(ApiCallBack<VcCodeBean> {
            if (isSuccess) {

                mView?.onGetCodeSuccess(data!!)
            } else {
                mView?.onGetCodeFailed(msg)
            }
        })
    }

    override fun register(mobile: String, code: String, name: String, hospital: String, department: String) {
        ApiHelper.api.register(mobile, code, name, hospital, department).enqueue(ApiCallBack<LoginBean> {
            if (isSuccess) {

                mView?.onRegisterSuccess(data!!)
            } else {
                mView?.onRegisterFailed(msg)
            }
        })
    }

    override fun getHospital() {
        ApiHelper.api.getHospitalList().enqueue(ApiCallBack<DepartBean> {
            if (isSuccess) {

                mView?.onGetHospitalSuccess(data!!)
            } else {
                mView?.onGetHospitalFailed(msg)
            }
        })
    }

}
