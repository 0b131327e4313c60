/*
 * Defines registration: the presenter requests a verification code, fetches hospitals and submits
 * mobile, code, name, hospital and department. The view gets a VcCodeBean, a LoginBean or an
 * untyped hospital payload on success, or a message on failure.
 */
package cn.symevia.android.humiraresearchtool.inteferce

import cn.symevia.android.humiraresearchtool.bean.LoginBean
import cn.symevia.android.humiraresearchtool.bean.VcCodeBean
import cn.symevia.android.talkmed.kotlin.presenter.IView

interface IRegisterContract {
       interface  Presenter{
           fun  getCode(mobile:String)
           fun  getHospital()
           fun  register(mobile:String,code:String,name:String,hospital:String,department:String)
       }
    interface  View:IView{
             fun onGetCodeSuccess(info: VcCodeBean)
             fun onGetCodeFailed(msg: String)
             fun onRegisterSuccess(info: LoginBean)
             fun onRegisterFailed(msg: String)
             fun onGetHospitalSuccess(info: Any)
             fun onGetHospitalFailed(msg: String)
    }
}
