/*
 * Pairs a presenter call that fetches the hospital list with view callbacks that receive a
 * DepartBean on success or a message on failure.
 */
package cn.symevia.android.humiraresearchtool.inteferce

import cn.symevia.android.humiraresearchtool.bean.DepartBean
import cn.symevia.android.talkmed.kotlin.presenter.IView

interface IMyDepartmentContract {
       interface  Presenter{
           fun getHospitalList()
       }
    interface  View:IView{
        fun onGetHospitalListSuccess(info: DepartBean)
        fun onGetHospitalListFailed(msg: String)
    }
}
