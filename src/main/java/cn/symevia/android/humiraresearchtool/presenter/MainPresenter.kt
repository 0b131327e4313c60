/*
 * Requests module data with no parameters. It reports the returned data or the failure message to
 * the view.
 */
package cn.symevia.android.humiraresearchtool.presenter

import cn.symevia.android.humiraresearchtool.inteferce.IMainContract
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.talkmed.kotlin.api.ApiCallBack
import cn.symevia.android.talkmed.kotlin.presenter.BasePresenter

class MainPresenter(view: IMainContract.View) : BasePresenter<IMainContract.View>(view), IMainContract.Presenter {
    override fun setModule() {
        // enqueue returns at once, so the view learns the result only through this callback. If
        // mView is null by then, the view is never told.
        ApiHelper.api.setModule().enqueue(ApiCallBack {
            if (isSuccess)
                mView?.onSetModuleSuccess(data!!)
            else
                mView?.onSetModuleFailed(msg)
        })
    }
}
