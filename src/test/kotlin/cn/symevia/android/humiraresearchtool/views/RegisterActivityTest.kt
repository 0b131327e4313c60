/*
 * Robolectric tests of registration, opened from the login screen's register link. One test
 * registers a new phone and then logs in with it by SMS code, ending on the main screen. Another
 * checks the local field checks, one per submit, each with its own toast. A third checks the
 * messages the server sends back. Verification codes are read from the test server rather than
 * from an SMS.
 */
package cn.symevia.android.humiraresearchtool.views

import android.widget.TextView
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.TestServer
import cn.symevia.android.humiraresearchtool.bean.User
import cn.symevia.android.humiraresearchtool.latestToast
import cn.symevia.android.humiraresearchtool.startedFrom
import cn.symevia.android.humiraresearchtool.views.activity.LoginActivity
import cn.symevia.android.humiraresearchtool.views.activity.MainActivity
import cn.symevia.android.humiraresearchtool.views.activity.RegisterActivity
import cn.symevia.android.humiraresearchtool.waitForToast
import cn.symevia.android.humiraresearchtool.waitUntil
import kotlinx.android.synthetic.main.activity_register.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import kotlinx.android.synthetic.main.activity_login.btn_getcode as loginGetCode
import kotlinx.android.synthetic.main.activity_login.et_code as loginCode
import kotlinx.android.synthetic.main.activity_login.et_phone as loginPhone
import kotlinx.android.synthetic.main.activity_login.login_agree_checkbox
import kotlinx.android.synthetic.main.activity_login.login_btn
import kotlinx.android.synthetic.main.activity_login.tv_register

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    private val server = TestServer.server

    /** The register screen as opened from the login screen, once its hospital list has come. */
    private fun registerScreen(login: LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()): RegisterActivity {
        login.tv_register.performClick()
        val reg = startedFrom(login, RegisterActivity::class.java).get()
        waitUntil("hospital list") { reg.spinner_hospital.text.isNotEmpty() }
        return reg
    }

    /**
     * Requests a code for the mobile and waits until the button no longer reads 获取验证码 (get code).
     * It then reads the code from the server; !! fails the test if none was issued.
     */
    private fun getCode(reg: RegisterActivity, mobile: String): String {
        reg.et_phone.setText(mobile)
        reg.btn_getcode.performClick()
        waitUntil("countdown") { reg.btn_getcode.text.toString() != "获取验证码" }
        return server.lastCode(mobile)!!
    }

    @Test
    fun registerThenLogInWithTheNewPhone() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val reg = registerScreen(login)
        val mobile = TestServer.newMobile()
        reg.et_code.setText(getCode(reg, mobile))
        reg.et_name.setText("孙医生")
        reg.spinner_hospital.performClick()
        val picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        // The hospital names offered by the picker dialog.
        val offered = picker.items.map { it.toString() }
        assertTrue("北京协和医院" in offered) // the server's hospitals
        // Picks the second hospital, which the field then shows and which the login carries
        // through to the main screen.
        picker.clickOnItem(1)
        assertEquals(offered[1], reg.spinner_hospital.text.toString())
        reg.et_department.setText("风湿免疫科")
        reg.register_btn.performClick()
        // The toast reads 注册成功，请登录 (registered, please log in), and the register screen finishes.
        waitForToast("注册成功，请登录")
        assertTrue(reg.isFinishing)

        login.loginPhone.setText(mobile)
        login.loginGetCode.performClick()
        waitUntil("code for $mobile") { server.lastCode(mobile) != null }
        login.loginCode.setText(server.lastCode(mobile))
        login.login_agree_checkbox.isChecked = true
        login.login_btn.performClick()
        // The login greets the doctor by the registered name.
        waitForToast("欢迎您：孙医生")
        val main = startedFrom(login, MainActivity::class.java).get()
        assertEquals("孙医生", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // MainActivity receives the logged-in User as the info extra, with the chosen hospital's
        // name.
        assertEquals(offered[1], main.intent.getParcelableExtra<User>("info")!!.hospital_name)
    }

    @Test
    fun eachMissingFieldStopsWithItsOwnToastInTheCodesOrder() {
        val reg = registerScreen()
        fun tap(toast: String) {
            reg.register_btn.performClick()
            // The toast is read at once, without waiting for the server.
            assertEquals(toast, latestToast())
        }
        tap("请输入验证码")
        reg.et_code.setText("1234")
        tap("请输入手机号")
        // 1380013800 has only ten digits, so it passes the empty check but not the format check.
        reg.et_phone.setText("1380013800")
        tap("请输入正确的手机号")
        reg.et_phone.setText(TestServer.newMobile())
        tap("请输入姓名")
        reg.et_name.setText("钱医生")
        val hospital = reg.spinner_hospital.text
        reg.spinner_hospital.text = "" // as before the hospital list has come
        tap("请选择医院")
        reg.spinner_hospital.text = hospital
        tap("请输入科室")
        assertTrue(!reg.isFinishing)
    }

    @Test
    fun showsTheServersMessageForAWrongCodeOrARegisteredPhone() {
        val reg = registerScreen()
        val code = getCode(reg, "13800138000")
        reg.et_name.setText("张医生")
        reg.et_department.setText("风湿免疫科")
        reg.et_code.setText("0000")
        reg.register_btn.performClick()
        waitForToast("验证码错误")
        reg.et_code.setText(code)
        reg.register_btn.performClick()
        waitForToast("该手机号已注册")
        assertTrue(!reg.isFinishing)
    }
}
