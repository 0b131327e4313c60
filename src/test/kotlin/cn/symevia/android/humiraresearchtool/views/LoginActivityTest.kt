/*
 * Drives LoginActivity in Robolectric against the shared test server. The tests cover asking for
 * an SMS code, logging in, the order of the input checks, the server's own error messages,
 * skipping the screen for a kept login, and the agreement link. Each test builds a fresh screen,
 * types into its views and clicks. Checks made before any request are read from the latest toast
 * at once. Results that need the server are awaited with waitUntil, which idles the main looper
 * while replies arrive on other threads.
 */
package cn.symevia.android.humiraresearchtool.views

import android.widget.TextView
import cn.symevia.android.humiraresearchtool.Constant
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.TestServer
import cn.symevia.android.humiraresearchtool.bean.User
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.humiraresearchtool.latestToast
import cn.symevia.android.humiraresearchtool.loginNewDoctor
import cn.symevia.android.humiraresearchtool.views.activity.LoginActivity
import cn.symevia.android.humiraresearchtool.views.activity.MainActivity
import cn.symevia.android.humiraresearchtool.views.activity.WebViewActivity
import cn.symevia.android.humiraresearchtool.startedFrom
import cn.symevia.android.humiraresearchtool.waitForToast
import cn.symevia.android.humiraresearchtool.waitUntil
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_webview.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Reading the server here starts it and sets api.url before any test reaches the app's API.
     */
    private val server = TestServer.server

    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun logInBySmsCodeOpensHomeWithTheName() {
        val login = loginScreen()
        login.et_phone.setText("13800138000")
        login.btn_getcode.performClick()
        // The label changes only after the click was accepted, so waiting for it gives the request
        // time to reach the server before the next line reads its code.
        waitUntil("countdown") { login.btn_getcode.text.toString() != "获取验证码" }
        login.et_code.setText(server.lastCode("13800138000"))
        login.login_agree_checkbox.isChecked = true
        login.login_btn.performClick()
        // The toast carries the name the server holds for this number, the same name the home
        // screen must show below.
        waitForToast("欢迎您：张医生")
        assertTrue(login.isFinishing)
        val main = startedFrom(login, MainActivity::class.java).get()
        assertEquals("张医生", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // The kept token goes out as X-USER-TOKEN: a call the server refuses without one now succeeds.
        assertEquals(200, ApiHelper.api.setModule().execute().body()!!.code)
    }

    @Test
    fun eachCheckStopsWithItsOwnToastInTheCodesOrder() {
        val login = loginScreen()
        // These checks run inside the click and toast at once, so the latest toast is read without
        // waiting.
        fun tap(button: TextView, toast: String) {
            button.performClick()
            assertEquals(toast, latestToast())
        }
        tap(login.btn_getcode, "请输入手机号")
        login.et_phone.setText("1380013800")
        tap(login.btn_getcode, "请输入正确的手机号")
        login.et_phone.setText("")
        // The login button checks the code first, then whether a phone is given and its form, then
        // the agreement box; the next steps reach each check in that order.
        tap(login.login_btn, "请输入验证码")
        login.et_code.setText("1234")
        tap(login.login_btn, "请输入手机号")
        // Eleven digits that do not start with 1 are still rejected, so the phone check is more
        // than a length test.
        login.et_phone.setText("23800138000")
        tap(login.login_btn, "请输入正确的手机号")
        login.et_phone.setText("13800138000")
        tap(login.login_btn, "请同意服务协议")
    }

    @Test
    fun showsTheServersMessageForAWrongCodeOrAnUnregisteredPhone() {
        val login = loginScreen()
        login.login_agree_checkbox.isChecked = true
        login.et_phone.setText("13800138000")
        // No code was requested for "0000", so the server refuses it and the toast shows the
        // server's message.
        login.et_code.setText("0000")
        login.login_btn.performClick()
        waitForToast("验证码错误")
        // A number no test has used gets a valid code but has no account, so this failure comes
        // from the account lookup, not the code.
        val mobile = TestServer.newMobile()
        login.et_phone.setText(mobile)
        login.btn_getcode.performClick()
        waitUntil("code for $mobile") { server.lastCode(mobile) != null }
        login.et_code.setText(server.lastCode(mobile))
        login.login_btn.performClick()
        waitForToast("该手机号未注册")
        assertTrue(!login.isFinishing)
    }

    @Test
    fun aKeptUserGoesStraightToHome() {
        // The kept token and user JSON make the screen finish during setup and start home with no
        // input.
        loginNewDoctor("赵医生")
        val login = loginScreen()
        assertTrue(login.isFinishing)
        val main = startedFrom(login, MainActivity::class.java).get()
        assertEquals("赵医生", main.intent.getParcelableExtra<User>("info")!!.name)
        assertEquals("赵医生", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
    }

    @Test
    fun agreementLinkOpensTheServiceAgreement() {
        val login = loginScreen()
        login.tv_service_agreement.performClick()
        val page = startedFrom(login, WebViewActivity::class.java).get()
        assertEquals("服务协议", page.titlebar.centerTextView.text.toString())
        assertEquals(Constant.SERVICE_AGREEMENT, shadowOf(page.webview).lastLoadedUrl)
    }
}
