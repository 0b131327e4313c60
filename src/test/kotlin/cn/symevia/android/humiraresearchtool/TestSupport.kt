package cn.symevia.android.humiraresearchtool

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import apistub.ApiServer
import cn.symevia.android.humiraresearchtool.bean.Value
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.humiraresearchtool.utils.SharePreferenceUtils
import cn.symevia.android.humiraresearchtool.views.activity.LoginActivity
import cn.symevia.android.humiraresearchtool.views.activity.MainActivity
import org.junit.Assert.assertTrue
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/** The stand-in server every test talks to; the app is pointed at it before Constant is first read. */
object TestServer {
    val server: ApiServer by lazy {
        ApiServer().start().also { System.setProperty("api.url", it.url) }
    }
    private val counter = AtomicInteger((System.nanoTime() % 100000).toInt())

    /** A mobile number no test has used yet. */
    fun newMobile(): String = "139" + String.format("%08d", counter.incrementAndGet())
}

/** Runs the main looper until [cond] holds; the server answers on OkHttp's threads in real time. */
fun waitUntil(what: String, timeoutMs: Long = 20000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun waitForToast(text: String) = waitUntil("toast \"$text\" (latest: ${latestToast()})") { latestToast() == text }

/** Starts the activity named by [intent] the way the host would, after [from] asked for it. */
fun <T : Activity> startedFrom(from: Activity, type: Class<T>): ActivityController<T> {
    val next: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
    if (next.component?.className != type.name) throw AssertionError("started ${next.component} instead of ${type.name}")
    return Robolectric.buildActivity(type, next).setup()
}

/** Registers a new doctor through the app's own ApiService and keeps the login as LoginActivity does. */
fun loginNewDoctor(name: String = "李医生", hospital: String = "北京协和医院"): String {
    TestServer.server
    val mobile = TestServer.newMobile()
    ApiHelper.api.getCode(mobile).execute()
    val code = TestServer.server.lastCode(mobile)!!
    val login = ApiHelper.api.register(mobile, code, name, hospital, "风湿免疫科").execute().body()!!.data!!
    SharePreferenceUtils.put("accessToken", login.access_token)
    SharePreferenceUtils.put("user_json", Gson().toJson(login.user))
    return mobile
}

val app get() = RuntimeEnvironment.getApplication()

/** Logs a new doctor in and launches the app: the login screen skips to the home screen. */
fun launchHome(name: String = "王医生"): MainActivity {
    loginNewDoctor(name)
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    assertTrue(login.isFinishing)
    return startedFrom(login, MainActivity::class.java).get()
}

/** Saves a patient as the form does: the server's survey with its patient fields answered. */
fun savePatient(name: String, mobile: String, recordNo: String, commit: Boolean = false): String {
    val fields = mapOf("real_name" to name, "mobile" to mobile, "record_no" to recordNo, "age" to "40", "gender" to "男", "diagnose" to "类风湿关节炎")
    val survey = ApiHelper.api.getSurveyList("").execute().body()!!.data!!
    for (p in survey.survey.flatMap { it.problems }) {
        val text = fields[p.patient_field] ?: continue
        val answer = p.answer_list.firstOrNull { it.answer == text }
        p.value = mutableListOf(Value(answer?.answer_id ?: 0, text, answer?.skip_category ?: 0))
    }
    return ApiHelper.api.saveSurvey(if (commit) 1 else 0, "", Gson().toJson(survey)).execute().body()!!.data!!.patient_id
}

/** This view and all views inside it. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())
