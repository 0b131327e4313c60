/*
 * Pairs a parameterless setModule request with view callbacks that receive a SetModuleBean on
 * success or a message on failure.
 */
package cn.symevia.android.humiraresearchtool.inteferce

import cn.symevia.android.humiraresearchtool.bean.SetModuleBean
import cn.symevia.android.talkmed.kotlin.presenter.IView

interface IMainContract{
    interface  Presenter{
        fun setModule()
    }
    interface  View:IView{
        fun  onSetModuleSuccess(setModuleBean: SetModuleBean)
        fun  onSetModuleFailed(msg: String)
    }

}
