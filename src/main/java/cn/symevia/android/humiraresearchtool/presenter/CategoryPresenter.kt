/*
 * Fetches the categories for one patient from the API. It hands the view either the returned data
 * or the failure message.
 */
package cn.symevia.android.humiraresearchtool.presenter

import cn.symevia.android.humiraresearchtool.inteferce.ICategoryContract
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.talkmed.kotlin.api.ApiCallBack
import cn.symevia.android.talkmed.kotlin.presenter.BasePresenter

class CategoryPresenter(view: ICategoryContract.View) : BasePresenter<ICategoryContract.View>(view), ICategoryContract.Presenter {
    override fun getCategory(patient_id: String) {
        ApiHelper.api.getCategory(patient_id).enqueue(ApiCallBack {
            if (isSuccess)
                // A success is assumed to carry data, because data!! throws on null. The safe call
                // drops the result if mView is null.
                mView?.onGetCategorySuccess(data!!)
            else
                mView?.onGetCategoryFailed(msg)
        })
    }


}
