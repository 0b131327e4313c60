/*
 * Collects a phone number, SMS code, name, hospital and department for a new account and passes
 * them to RegisterPresenter, acting as its IRegisterContract.View for the replies. On creation it
 * asks the presenter for the hospital list, which fills spinner_hospital and preselects the first
 * entry. Tapping btn_getcode checks the phone number and requests a code; on success the button
 * runs a TimeUtils.TimeCount countdown kept in timeCount, which onDestroy cancels. Tapping
 * register_btn validates the fields and registers; success closes the screen, and failures are
 * shown as toasts.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.bean.DepartBean
import cn.symevia.android.humiraresearchtool.bean.LoginBean
import cn.symevia.android.humiraresearchtool.bean.VcCodeBean
import cn.symevia.android.humiraresearchtool.inteferce.IRegisterContract
import cn.symevia.android.humiraresearchtool.presenter.RegisterPresenter
import cn.symevia.android.humiraresearchtool.utils.DecriptUtil
import cn.symevia.android.humiraresearchtool.utils.TimeUtils

import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils

import kotlinx.android.synthetic.main.activity_register.*

/**
 * @Description: 注册
 */
class RegisterActivity : AppCompatActivity(), View.OnClickListener, IRegisterContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        //状态栏使用深色模式
        StatusBarUtils.setDarkMode(this.window)

        register_btn.setOnClickListener(this)
        btn_getcode.setOnClickListener(this)
        // registerPresenter already exists here, because property initializers run when the
        // activity is constructed, before onCreate.
        registerPresenter.getHospital()
    }

    private val registerPresenter = RegisterPresenter(this)

    companion object {
        const val TAG = "RegisterActivity"
    }

    // A null view or any other id falls to the empty else branch and does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.register_btn -> {
                register()
            }
            R.id.btn_getcode -> {
                getMobleCode()
            }
            else -> {
            }
        }
    }

    private fun getMobleCode() {
        val mobile = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShortToast(this, "请输入手机号")
            return
        }
        // A trimmed, non-empty number must also pass DecriptUtil.regexPhone before a code is
        // requested.
        if (!DecriptUtil.regexPhone(mobile)){
            ToastUtils.showShortToast(this, "请输入正确的手机号")
            return
        }
        registerPresenter.getCode(mobile)
    }

    // Checks the code, then phone, name, hospital and department, stopping at the first failure
    // with one toast. Code and phone are trimmed, but name and department are not, so a value of
    // only spaces passes isEmpty and is sent as is.
    private fun register() {
        val code = et_code.text.toString()
        val vcode = code.trim()
        if (TextUtils.isEmpty(vcode)) {
            ToastUtils.showShortToast(this, "请输入验证码")
            return
        }

        val mobile = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShortToast(this, "请输入手机号")
            return
        }
        if (!DecriptUtil.regexPhone(mobile)){
            ToastUtils.showShortToast(this, "请输入正确的手机号")
            return
        }

        val realName = et_name.text.toString()
        if (TextUtils.isEmpty(realName)){
            ToastUtils.showShortToast(this, "请输入姓名")
            return
        }

        // The hospital is sent as the displayed name text, not as a position or id.
        val hospital = spinner_hospital.text.toString()
        if (TextUtils.isEmpty(hospital)){
            ToastUtils.showShortToast(this, "请选择医院")
            return
        }

        val department = et_department.text.toString()
        if (TextUtils.isEmpty(department)){
            ToastUtils.showShortToast(this, "请输入科室")
            return
        }


        registerPresenter.register(mobile,vcode,realName,hospital,department)

    }

    override fun onGetCodeFailed(msg: String) {
        ToastUtils.showShortToast(this, msg)
    }

    // Counts down 60000 ms in 1000 ms ticks on btn_getcode, i.e. 60 one-second steps, until
    // onDestroy stops it.
    override fun onGetCodeSuccess(info: VcCodeBean) {
        timeCount = TimeUtils.TimeCount(
            60000L,
            1000L,
            btn_getcode
        )
        // timeCount was assigned on the line above, so this assertion cannot fail.
        timeCount!!.start()
    }

    private var timeCount: TimeUtils.TimeCount? = null

    override fun onDestroy() {
        // The safe call is needed because timeCount stays null if no code was ever sent
        // successfully.
        timeCount?.cancel()
        super.onDestroy()
    }

    override fun onRegisterFailed(msg: String) {
        ToastUtils.showShortToast(this, msg)
    }

    override fun onRegisterSuccess(info: LoginBean) {
        ToastUtils.showShortToast(this, "注册成功，请登录")
        finish()
    }

    // info is the DepartBean of api/hospital/rank; the spinner shows each hospital's name.
    override fun onGetHospitalSuccess(info: Any) {
        val dataset: List<String> = (info as DepartBean).data.map { it.value }
        // 设置数据展示和spinner的样式和风格
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item,
            dataset.toTypedArray()
        )
        // 设置下拉框的样式和风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        //将数据添加到spinner中
        spinner_hospital.attachDataSource(dataset)
        //添加默认值
        if (dataset.size>0){
            // Preselecting the first name lets register pass its hospital check without a tap;
            // with an empty list the text stays empty and register asks the user to choose.
            spinner_hospital.setText(dataset[0])
        }

        //添加监听
        spinner_hospital.setOnSpinnerItemSelectedListener { _, view, position, l ->
            spinner_hospital.setText(dataset[position])
        }


    }

    override fun onGetHospitalFailed(msg: String) {

    }


}
