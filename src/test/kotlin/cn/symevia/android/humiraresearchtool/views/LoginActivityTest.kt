package cn.symevia.android.humiraresearchtool.views

import android.widget.TextView
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.TestServer
import cn.symevia.android.humiraresearchtool.views.activity.LoginActivity
import cn.symevia.android.humiraresearchtool.views.activity.MainActivity
import cn.symevia.android.humiraresearchtool.startedFrom
import cn.symevia.android.humiraresearchtool.waitForToast
import cn.symevia.android.humiraresearchtool.waitUntil
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val server = TestServer.server

    @Test
    fun logInBySmsCodeOpensHomeWithTheName() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.et_phone.setText("13800138000")
        login.btn_getcode.performClick()
        waitUntil("countdown") { login.btn_getcode.text.toString() != "获取验证码" }
        login.et_code.setText(server.lastCode("13800138000"))
        login.login_agree_checkbox.isChecked = true
        login.login_btn.performClick()
        waitForToast("欢迎您：张医生")
        assertTrue(login.isFinishing)
        val main = startedFrom(login, MainActivity::class.java).get()
        assertEquals("张医生", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
    }
}
