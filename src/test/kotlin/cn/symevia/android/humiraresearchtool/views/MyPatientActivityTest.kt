/*
 * Tests the doctor's patient list. Tabs split saved from committed patients, and each row shows
 * the patient's fields and opens the categories and then the form for editing. Search narrows by
 * name, mobile or record number, and paging loads ten rows at a time. Patients are created with
 * savePatient under a newly logged-in doctor, and results are checked on screen and in the
 * server's stored patients. settle idles the looper long enough for the list to lay out before
 * rows are read.
 */
package cn.symevia.android.humiraresearchtool.views

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.symevia.android.humiraresearchtool.*
import cn.symevia.android.humiraresearchtool.views.activity.*
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_my_patient.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The tall screen qualifier lets every loaded row be laid out at once, so childCount counts them
 * all.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MyPatientActivityTest {
    private val server = TestServer.server

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))

    private fun rows(a: MyPatientActivity): List<String> {
        settle()
        return (0 until a.rv_my_patient.childCount).map { a.rv_my_patient.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    private fun open(): MyPatientActivity = Robolectric.buildActivity(MyPatientActivity::class.java).setup().get()

    /** Runs the refresh or load-more listener the screen set, as the layout does when the user pulls. */
    private fun SmartRefreshLayout.fire(field: String) {
        // Reads SmartRefreshLayout's private listener field by name; the cast fails if the field
        // holds neither kind of listener.
        val listener = SmartRefreshLayout::class.java.getDeclaredField(field).apply { isAccessible = true }.get(this)
        if (listener is OnLoadMoreListener) listener.onLoadMore(this) else (listener as OnRefreshListener).onRefresh(this)
    }

    @Test
    fun listsPatientsByTabAndOpensTheDetailsOfOne() {
        val doctor = loginNewDoctor()
        savePatient("王一", "13911110001", "R-A1")
        savePatient("王二", "13911110002", "R-A2")
        val id = savePatient("王三", "13911110003", "R-A3", commit = true)
        val screen = open()
        // The screen opens on tab 1, which lists the two saved patients; tab 0 lists the one
        // committed.
        waitUntil("patients") { screen.logs.size == 2 }
        assertEquals(1, screen.tabLayout.selectedTabPosition)
        assertEquals("患者总数：3人", screen.tv_patient_count.text.toString())
        assertEquals("完成调研：1人", screen.tv_patient_finish.text.toString())
        assertEquals(listOf("王一", "王二"), rows(screen))
        screen.tabLayout.getTabAt(0)!!.select()
        waitUntil("finished") { screen.logs.map { it.real_name } == listOf("王三") }
        assertEquals(listOf("王三"), rows(screen))
        val row = screen.rv_my_patient.getChildAt(0)
        assertEquals(listOf("联系方式：13911110003", "类型：类风湿关节炎", "病历号：R-A3", "性别：男", "年龄：40"),
            listOf(R.id.tv_status, R.id.tv_type, R.id.tv_patient_number, R.id.tv_sex, R.id.tv_age).map { row.findViewById<TextView>(it).text.toString() })

        row.findViewById<View>(R.id.tv_see_detail).performClick()
        val categories = startedFrom(screen, CategoryActivity::class.java).get()
        waitUntil("categories") { categories.datas.isNotEmpty() }
        settle()
        categories.findViewById<RecyclerView>(R.id.rv_new_patient).getChildAt(0).performClick()
        val form = startedFrom(categories, NewPatientsActivity::class.java).get()
        assertEquals("患者详情", form.findViewById<com.wuhenzhizao.titlebar.widget.CommonTitleBar>(R.id.titlebar).centerTextView.text.toString())
        fun nameField() = form.window.decorView.all().firstOrNull { it is EditText && it.text.toString() == "王三" } as EditText?
        waitUntil("saved answers") { settle(); nameField() != null }
        nameField()!!.setText("王三三")
        form.findViewById<View>(R.id.btn_save).performClick()
        waitForToast("保存成功！")
        // Editing updates the existing record: this doctor still has three patients, and the
        // committed one now has the new name.
        val mine = server.patients.filter { it.doctorMobile == doctor }
        assertEquals(3, mine.size)
        assertEquals("王三三", mine.first { it.id == id }.real_name)
    }

    @Test
    fun searchNarrowsByNameMobileOrRecordNumberAndClosingShowsAll() {
        loginNewDoctor()
        savePatient("钱甲", "13933330001", "R-C1")
        savePatient("孙乙", "13933330002", "R-C2")
        savePatient("李丙", "13933330003", "R-C3")
        val screen = open()
        waitUntil("patients") { screen.logs.size == 3 }
        val query = screen.search_view.findViewById<EditText>(R.id.search_src_text)
        // Each pair is typed text and the only name expected, for example 13933330003 finds 李丙.
        for ((typed, found) in listOf("孙乙" to "孙乙", "13933330003" to "李丙", "R-C1" to "钱甲")) {
            query.setText(typed)
            waitUntil("search $typed") { screen.logs.map { it.real_name } == listOf(found) }
        }
        query.setText("无此人")
        waitUntil("no match") { screen.logs.isEmpty() }
        settle()
        // Loading more on an empty result must end back in state None rather than stay loading.
        screen.refreshLayout.autoLoadMore() // a pull up on the empty list ends
        settle()
        assertEquals(RefreshState.None, screen.refreshLayout.state)
        screen.search_view.findViewById<View>(R.id.search_close_btn).performClick()
        waitUntil("all again") { screen.logs.size == 3 }
    }

    @Test
    fun loadMoreAppendsThePageAfterTheLastRowUntilNoneAreLeft() {
        loginNewDoctor()
        // Mobiles run from "1394444" + 1001 to "1394444" + 1012, that is 13944441001 to
        // 13944441012.
        val ids = (1..12).map { savePatient("周$it", "1394444" + (1000 + it), "R-D$it") }
        val screen = open()
        waitUntil("first page") { screen.logs.size == 10 }
        screen.refreshLayout.fire("mLoadMoreListener")
        waitUntil("next page") { screen.logs.size == 12 }
        assertEquals(ids, screen.logs.map { it.id })
        screen.refreshLayout.fire("mLoadMoreListener")
        // Nothing changes when no rows are left, so there is nothing to wait on; the sleep gives
        // the request time to finish before settling.
        Thread.sleep(500)
        settle()
        assertEquals(ids, screen.logs.map { it.id })
        // A refresh drops the appended page and keeps only the first ten.
        screen.refreshLayout.fire("mRefreshListener")
        waitUntil("reloaded") { screen.logs.size == 10 }
        assertEquals(ids.take(10), screen.logs.map { it.id })
    }
}
