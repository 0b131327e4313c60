/*
 * Defines the login screen's presenter calls (request a verification code, log in with mobile and
 * code, log out) and the view callbacks that report each call's success payload or failure
 * message.
 */
package cn.symevia.android.humiraresearchtool.inteferce

import cn.symevia.android.humiraresearchtool.bean.LoginBean
import cn.symevia.android.humiraresearchtool.bean.VcCodeBean
import cn.symevia.android.talkmed.kotlin.presenter.IView

interface ILoginContract {

    interface  Presenter{
        fun  getCode(mobile:String)
        fun  login(mobile:String,code:String)
        fun  outLogin()
    }
    interface  View:IView{
        fun onGetCodeSuccess(info: VcCodeBean)
        fun onGetCodeFailed(msg: String)
        fun onLoginSuccess(info: LoginBean)
        fun onLoginFailed(msg: String)
        fun onOutLoginSuccess(info: Any)
        fun onOutLoginFailed(msg: String)
    }
}
