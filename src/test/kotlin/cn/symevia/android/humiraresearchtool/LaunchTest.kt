/*
 * Under Robolectric, checks that the launcher intent resolves to LoginActivity. It then checks
 * that the login screen, once set up and made visible, shows its phone and code fields, the code
 * button, the agreement checkbox and the login button.
 */
package cn.symevia.android.humiraresearchtool

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.symevia.android.humiraresearchtool.views.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test
    fun launcherIsTheLoginScreenWithItsFields() {
        // !! fails the test if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() runs create, start, post-create and resume; visible() attaches the window so
        // that isShown can return true.
        val login = Robolectric.buildActivity(type, launch).setup().visible().get()
        for (id in listOf(R.id.et_phone, R.id.et_code, R.id.btn_getcode, R.id.login_agree_checkbox, R.id.login_btn)) {
            // isShown is true only when the view and all of its ancestors are visible.
            assertTrue(login.findViewById<View>(id).isShown)
        }
        assertEquals("获取验证码", login.findViewById<TextView>(R.id.btn_getcode).text.toString())
        login.findViewById<EditText>(R.id.et_phone)
        login.findViewById<CheckBox>(R.id.login_agree_checkbox)
        login.findViewById<Button>(R.id.login_btn)
    }
}
