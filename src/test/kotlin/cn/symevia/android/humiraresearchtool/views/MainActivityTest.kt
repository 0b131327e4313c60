/*
 * Tests the home screen that the login screen starts for a kept login: the doctor's name, banner,
 * menu tiles and shortcut icons with the screens they open, the module setting, the permission
 * request with its dialogs, back-to-exit, logout and an expired token. The top-level helpers read
 * the latest dialog, tap its buttons and idle the looper, replay a permission answer, and check
 * that a session ended on the login screen. Server-side effects are checked by calling ApiHelper
 * directly with whatever token the preferences hold.
 */
package cn.symevia.android.humiraresearchtool.views

import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.TestServer
import cn.symevia.android.humiraresearchtool.app
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.humiraresearchtool.latestToast
import cn.symevia.android.humiraresearchtool.launchHome
import cn.symevia.android.humiraresearchtool.loginNewDoctor
import cn.symevia.android.humiraresearchtool.startedFrom
import cn.symevia.android.humiraresearchtool.utils.SharePreferenceUtils
import cn.symevia.android.humiraresearchtool.views.activity.LoginActivity
import cn.symevia.android.humiraresearchtool.views.activity.MainActivity
import cn.symevia.android.humiraresearchtool.waitForToast
import cn.symevia.android.humiraresearchtool.waitUntil
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Fails with a cast or null error if the latest dialog is not an AppCompat AlertDialog with a
 * message view.
 */
fun shownDialogText(): String = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

/** The kept login is gone and the home screen gave way to the login screen. */
fun endedOnLoginScreen(main: MainActivity) {
    // The default "x" is returned for a missing key, so this passes only when both keys are stored
    // as empty strings.
    assertEquals("" to "", SharePreferenceUtils["accessToken", "x"] to SharePreferenceUtils["user_json", "x"])
    assertTrue(main.isFinishing)
    // The login screen must stay open; with a kept login it would finish at once.
    assertFalse(startedFrom(main, LoginActivity::class.java).get().isFinishing)
}

/** Answers the permission request as the system does, which lets the activity ask again later. */
fun MainActivity.answer(request: ShadowActivity.PermissionsRequest, vararg results: Int) {
    // The private flag stays set while a request is open, and calling the callback directly does
    // not reset it, so it is reset here so that the activity can make its next request.
    ReflectionHelpers.setField(this, "mHasCurrentPermissionsRequest", false)
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
}

fun tapDialog(button: Int, dialog: AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog) {
    dialog.getButton(button).performClick()
    // Idling runs what the click posted, such as a dismissal or a started activity, before the
    // test checks.
    shadowOf(android.os.Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = TestServer.server

    @Test
    fun homeShowsTheDoctorAndOpensEachScreen() {
        val main = launchHome("赵医生")
        assertEquals("赵医生", main.tv_user_name.text.toString())
        assertEquals(2, main.banner_guide_content.itemCount)
        // Tile holders are read only once all nine tiles are laid out.
        waitUntil("menu") { main.recyclerview.childCount == 9 }
        val tiles = (0..8).map { main.recyclerview.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("新增患者", "我的患者", "临床表现", "病情评估工具", "诊断标准", "治疗方案", "数据分析", "我的科室", "患者服务"),
            tiles.map { it.findViewById<TextView>(R.id.tv_title).text.toString() })
        val icons = listOf(main.iv_new_patient, main.iv_my_patient, main.iv_dynamic_report, main.iv_my_department)
        assertTrue(icons.all { it.isShown })
        // Each entry is the started class's simple name, then the url extra without the server's
        // base, then the title extra, when present. The first nine match the tiles in order; the
        // last four belong to the icons, which open the same screens as four of the tiles.
        val expected = listOf("CategoryActivity", "MyPatientActivity", "WebViewActivity api/article?id=3 临床表现",
            "WebViewActivity api/article?id=5 病情评估工具", "WebViewActivity api/article?id=4 诊断标准",
            "WebViewActivity api/article?id=6 治疗方案", "WebViewActivity echarts.html 数据分析", "MyDepartmentActivity",
            "WebViewActivity api/article?id=7 患者服务",
            "CategoryActivity", "MyPatientActivity", "WebViewActivity echarts.html 数据分析", "MyDepartmentActivity")
        for ((view, screen) in (tiles + icons).zip(expected)) {
            // patient_id is set before each tap, so the check below sees whether that tap cleared
            // it; only the taps that open CategoryActivity do.
            SharePreferenceUtils.put("patient_id", "12")
            view.performClick()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(screen, listOfNotNull(next.component!!.className.substringAfterLast('.'),
                next.getStringExtra("url")?.removePrefix(server.url), next.getStringExtra("title")).joinToString(" "))
            assertEquals(screen == "CategoryActivity", SharePreferenceUtils["patient_id", ""] == "")
        }
    }

    @Test
    fun moduleSettingShowsOrHidesTheTwoShortcuts() {
        try {
            // With 0 the module answer hides both shortcuts; the finally block sets it back to 1
            // because every test shares this server.
            server.isPublic = 0
            val hidden = launchHome()
            waitUntil("shortcuts hidden") { hidden.iv_my_department.visibility == View.INVISIBLE }
            assertEquals(View.INVISIBLE, hidden.iv_dynamic_report.visibility)
            server.isPublic = 1
            // create() runs no main-looper task, so the answer lands after the shortcuts are hidden here.
            val shown = Robolectric.buildActivity(MainActivity::class.java, hidden.intent).create().get()
            // The icons are hidden by hand, so only the module answer arriving later can show them
            // again.
            shown.iv_my_department.visibility = View.INVISIBLE
            shown.iv_dynamic_report.visibility = View.INVISIBLE
            waitUntil("shortcuts shown") { shown.iv_my_department.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, shown.iv_dynamic_report.visibility)
        } finally {
            server.isPublic = 1
        }
    }

    @Test
    fun permissionAnswersShowThePrivacyDialogOnceAndOneRefusalDialogPerRequest() {
        val main = launchHome()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(3, asked.requestedPermissions.size)
        // Only the third permission shows a rationale. Refusing it counts as a plain refusal,
        // while refusing the second without a rationale counts as refused for good.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, true)
        shadowOf(app).grantPermissions(asked.requestedPermissions[0])
        val (granted, refused) = PackageManager.PERMISSION_GRANTED to PackageManager.PERMISSION_DENIED
        main.answer(asked, granted, refused, refused)
        waitUntil("dialogs") { ShadowDialog.getShownDialogs().size >= 2 }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // WRITE granted: privacy dialog; READ refused for good: its dialog is the request's one refusal dialog.
        val (privacy, forGood) = ShadowDialog.getShownDialogs().map { it as AlertDialog }
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertEquals("同意", privacy.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals("您之前拒绝授权，并勾选了不再询问，您需要应用设置修改应用程序权限", forGood.findViewById<TextView>(android.R.id.message)!!.text.toString())
        tapDialog(AlertDialog.BUTTON_POSITIVE, forGood)
        // Takes started-for-result intents until the app-details settings one; if none is found,
        // the sequence ends at null and first throws.
        val settings = generateSequence { shadowOf(main).nextStartedActivityForResult }
            .first { it.intent.action == android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        // The settings screen is opened under this request code, so its result is handled as a
        // follow-up to the storage request.
        assertEquals(MainActivity.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, settings.requestCode)
        shadowOf(app).grantPermissions(asked.requestedPermissions[1]) // allowed in the settings
        shadowOf(main).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null)
        val again = shadowOf(main).lastRequestedPermission
        // Coming back from settings, the app asks again only for what is still missing: with the
        // first two of three granted, drop(2) leaves the third.
        assertEquals(asked.requestedPermissions.drop(2), again.requestedPermissions.toList())
        main.answer(again, refused)
        waitUntil("rationale") { ShadowDialog.getShownDialogs().size == 3 }
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("您之前拒绝授权，您需要在下个弹窗中同意我们使用权限", rationale.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // A refusal that shows a rationale brings both this toast and the rationale dialog.
        assertEquals("您拒绝了授权,", latestToast())
        tapDialog(AlertDialog.BUTTON_POSITIVE, rationale)
        val last = shadowOf(main).lastRequestedPermission
        // The rationale's positive button starts a new request for the same permission, not a
        // replay of the old one.
        assertTrue(last !== again && last.requestedPermissions.contentEquals(again.requestedPermissions))
        shadowOf(app).grantPermissions(*last.requestedPermissions)
        main.answer(last, granted)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Granting the last permission adds no dialog, so the privacy dialog was shown only once.
        assertEquals(3, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun backTwiceLeaves() {
        val main = launchHome()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // The first back press is consumed and only toasts; the second one, straight after,
        // finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        assertEquals("再按一次退出程序", latestToast())
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(main.isFinishing)
    }

    @Test
    fun logoutAsksThenEndsTheSessionOnTheServer() {
        val main = launchHome()
        val token = SharePreferenceUtils["accessToken", ""].toString()
        main.iv_head.performClick()
        assertEquals("您确认退出登录?", shownDialogText())
        // The negative button leaves the activity open and the user JSON kept.
        tapDialog(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(main.isFinishing || SharePreferenceUtils["user_json", ""] == "")
        main.tv_login_out.performClick()
        assertEquals("您确认退出登录?", shownDialogText())
        tapDialog(AlertDialog.BUTTON_POSITIVE)
        waitForToast("退出成功！")
        endedOnLoginScreen(main)
        // The old token is put back so that the direct call carries it; a 401 shows the server
        // ended the session, not just the app dropping the token.
        SharePreferenceUtils.put("accessToken", token)
        assertEquals(401, ApiHelper.api.setModule().execute().body()!!.code)
    }

    @Test
    fun expiredLoginEndsOnTheLoginScreen() {
        loginNewDoctor()
        // The preferences still hold the token, but the server no longer accepts it, so home's
        // first call is refused.
        ApiHelper.api.outLogin().execute() // the server forgets the kept token
        val main = startedFrom(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), MainActivity::class.java).get()
        waitForToast("登录失效，请重新登录！")
        endedOnLoginScreen(main)
    }
}
