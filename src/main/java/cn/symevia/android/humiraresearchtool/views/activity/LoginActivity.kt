/*
 * Handles sign-in with a phone number and SMS verification code, or goes straight to MainActivity
 * when a user is already stored. Taps are checked locally and then passed to LoginPresenter, which
 * answers through the ILoginContract.View callbacks here. A successful code request starts a
 * 60-second countdown on the code button. A successful login saves the access token and user JSON,
 * which the stored-user check in onCreate reads on the next launch.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import cn.symevia.android.humiraresearchtool.Constant
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.bean.LoginBean
import cn.symevia.android.humiraresearchtool.bean.User
import cn.symevia.android.humiraresearchtool.bean.VcCodeBean
import cn.symevia.android.humiraresearchtool.inteferce.ILoginContract
import cn.symevia.android.humiraresearchtool.presenter.LoginPresenter
import cn.symevia.android.humiraresearchtool.utils.DecriptUtil
import cn.symevia.android.humiraresearchtool.utils.SharePreferenceUtils
import cn.symevia.android.humiraresearchtool.utils.TimeUtils

import com.google.gson.Gson
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity(), View.OnClickListener, ILoginContract.View {
    private val loginPresenter = LoginPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //如果已经登录，直接跳转到首页面
        val userStr = SharePreferenceUtils["user_json", ""].toString()
        // finish() does not return from onCreate, so the layout and listeners below are still set
        // up before this activity closes.
        if (!TextUtils.isEmpty(userStr)) {
            val info = Gson().fromJson(userStr, User::class.java)
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("info", info)
            startActivity(intent)
            finish()
        }
        setContentView(R.layout.activity_login)
        StatusBarUtils.setDarkMode(window)
        login_btn.setOnClickListener(this)
        btn_getcode.setOnClickListener(this)
        tv_service_agreement.setOnClickListener(this)
        tv_register.setOnClickListener(this)
    }

    // A null view or an id not listed here matches no branch and does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_getcode -> {
                //获取验证码
                getMobleCode()
            }
            R.id.login_btn -> {
                //登录
                verifyCode()
            }
            R.id.tv_service_agreement -> {
                //服务协议
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("url", Constant.SERVICE_AGREEMENT)
                intent.putExtra("title", "服务协议")
                startActivity(intent)
            }
            R.id.tv_register -> {
                //注册
                startActivity(Intent(this, RegisterActivity::class.java))
            }
        }
    }

    // The checks run in order, and the first failure shows a toast and stops, so the presenter
    // only receives a non-empty phone number that passes DecriptUtil.regexPhone.
    private fun getMobleCode() {
        val phone = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(this, "请输入手机号")
            return
        }
        if (!DecriptUtil.regexPhone(phone)) {
            ToastUtils.showShortToast(this, "请输入正确的手机号")
            return
        }
        loginPresenter.getCode(phone)
    }

    // The checks run in this order: code entered, phone entered, phone format, then the agreement
    // checkbox. Login is sent only when all of them pass, and each tap shows at most one message.
    private fun verifyCode() {
        val vc_Code = et_code.text.toString().trim()
        if (TextUtils.isEmpty(vc_Code)) {
            ToastUtils.showShortToast(this, "请输入验证码")
            return
        }
        val phone = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast(this, "请输入手机号")
            return
        }
        if (!DecriptUtil.regexPhone(phone)) {
            ToastUtils.showShortToast(this, "请输入正确的手机号")
            return
        }
        if (!login_agree_checkbox.isChecked) {
            ToastUtils.showShortToast(this, "请同意服务协议")
            return
        }
        loginPresenter.login(phone, vc_Code)
    }

    override fun onGetCodeFailed(msg: String) {
        ToastUtils.showShortToast(this, msg)
    }

    override fun onGetCodeSuccess(info: VcCodeBean) {
        // This is a 60-second countdown ticking once a second. A new timer is started for each
        // successful request; onDestroy stops it.
        timeCount = TimeUtils.TimeCount(60000, 1000, btn_getcode)
        timeCount!!.start()
    }

    // This is null until the first successful code request; each new request replaces the
    // reference, so it holds only the latest timer.
    private var timeCount: TimeUtils.TimeCount? = null

    // Cancelling before super stops further ticks from writing to btn_getcode after the screen is
    // gone.
    override fun onDestroy() {
        timeCount?.cancel()
        super.onDestroy()
    }

    override fun onLoginFailed(msg: String) {
        ToastUtils.showShortToast(this, msg)
    }

    // The token and user JSON are written before leaving, and user_json is the key onCreate
    // checks, so later launches open MainActivity directly. finish() only marks this activity to
    // close, so starting MainActivity after it still works.
    override fun onLoginSuccess(info: LoginBean) {
        ToastUtils.showShortToast(this, "欢迎您：${info.user.name}")
        SharePreferenceUtils.put("accessToken", info.access_token)
        SharePreferenceUtils.put("user_json", Gson().toJson(info.user))
        finish()
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("info", info.user)
        startActivity(intent)

    }

    override fun onOutLoginFailed(msg: String) {

    }

    override fun onOutLoginSuccess(info: Any) {
    }


    companion object {
        const val TAG = "LoginActivity"
    }
}
