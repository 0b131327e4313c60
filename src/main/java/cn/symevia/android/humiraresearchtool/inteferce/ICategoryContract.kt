/*
 * Pairs a presenter call that fetches survey categories for one patient ID with view callbacks
 * that receive either a CategoryBean or a failure message.
 */
package cn.symevia.android.humiraresearchtool.inteferce

import cn.symevia.android.humiraresearchtool.bean.CategoryBean
import cn.symevia.android.talkmed.kotlin.presenter.IView

interface ICategoryContract {
    interface  Presenter{
        fun getCategory(patient_id:String)
    }
    interface  View: IView{
        fun onGetCategoryFailed(msg: String)
        fun onGetCategorySuccess(info: CategoryBean)
    }

}
