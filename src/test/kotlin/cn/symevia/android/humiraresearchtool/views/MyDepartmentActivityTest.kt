/*
 * Checks the department ranking screen. Two new hospitals are registered through two doctors, and
 * their places are read from the numbered rows before and after one doctor saves a patient.
 */
package cn.symevia.android.humiraresearchtool.views

import android.os.Looper
import android.widget.TextView
import cn.symevia.android.humiraresearchtool.*
import cn.symevia.android.humiraresearchtool.views.activity.*
import kotlinx.android.synthetic.main.activity_new_patient_list.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyDepartmentActivityTest {
    /** The number shown beside [hospital]: its place in the server's ranking. */
    private fun MyDepartmentActivity.numberOf(hospital: String): Int {
        // RecyclerView holds only laid-out rows, so the list is scrolled to the hospital first to
        // make its row a child.
        val index = datas.indexOfFirst { it.value == hospital }
        rv_new_patient.scrollToPosition(index)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val row = (0 until rv_new_patient.childCount).map { rv_new_patient.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title).text.toString() == hospital }
        return row.findViewById<TextView>(R.id.tv_num).text.toString().toInt().also { assertEquals(index + 1, it) }
    }

    /**
     * The hospital argument only decides what to wait for, so the ranking is not read before the
     * server's answer fills datas.
     */
    private fun open(hospital: String) = Robolectric.buildActivity(MyDepartmentActivity::class.java).setup().get()
        .also { s -> waitUntil("ranking") { s.datas.any { it.value == hospital } } }

    @Test
    fun showsTheNumberedRankingThatFollowsSavedPatientsAndBackCloses() {
        val tag = TestServer.newMobile().takeLast(6)
        val first = "甲医院$tag"
        val second = "乙医院$tag"
        loginNewDoctor(hospital = first)
        loginNewDoctor(hospital = second)
        val before = open(second)
        assertEquals("我的科室", before.titlebar.centerTextView.text.toString())
        // With no patients for either hospital, the later one is expected directly below the
        // earlier.
        assertEquals(before.numberOf(first) + 1, before.numberOf(second))

        savePatient("吴一", "13955550001", "R-E1")
        val after = open(second)
        // The second login's token is the one kept, so the patient counts for the second hospital
        // and lifts it above the first.
        assertTrue(after.numberOf(second) < after.numberOf(first))
        after.titlebar.getChildAt(0).performClick()
        assertTrue(after.isFinishing)
    }
}
