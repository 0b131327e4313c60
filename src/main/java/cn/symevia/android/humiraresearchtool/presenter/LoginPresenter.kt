/*
 * Runs a code-based login flow: request a code for a mobile number, log in with that number and
 * code, then log out. Each call enqueues one request and routes its result to a matching success
 * or failure method on the view.
 */
package cn.symevia.android.humiraresearchtool.presenter

import cn.symevia.android.humiraresearchtool.inteferce.ILoginContract
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.talkmed.kotlin.api.ApiCallBack
import cn.symevia.android.talkmed.kotlin.presenter.BasePresenter

class LoginPresenter(view: ILoginContract.View) : BasePresenter<ILoginContract.View>(view),
    ILoginContract.Presenter {


    override fun getCode(mobile: String) {
        // The mobile number and code go to the API unchanged, with no format check in this
        // presenter.
        ApiHelper.api.getCode(mobile).enqueue(ApiCallBack {
            if (isSuccess)
                mView?.onGetCodeSuccess(data!!)
            else
                mView?.onGetCodeFailed(msg)
        })
    }

    override fun login(mobile: String, code: String) {
        ApiHelper.api.login(mobile, code).enqueue(ApiCallBack {
            if (isSuccess)
                mView?.onLoginSuccess(data!!)
            else
                mView?.onLoginFailed(msg)
        })
    }

    override fun outLogin() {
        // This success path substitutes Unit where the other two methods use data!!, so only
        // logout tolerates a missing payload.
        ApiHelper.api.outLogin().enqueue(ApiCallBack {
            if (isSuccess)
                // A logout carries no data: the server answers null.
                mView?.onOutLoginSuccess(data ?: Unit)
            else
                mView?.onOutLoginFailed(msg)
        })
    }
}
