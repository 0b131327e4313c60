/*
 * Builds the new-patient form with no patient and checks that the tabs match the section headers
 * and that picking a tab scrolls to its section. It then fills a date, a city chosen in three
 * steps and two photos from the Matisse picker. Last it checks which questions the save and commit
 * buttons hide or show.
 */
package cn.symevia.android.humiraresearchtool.views

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.symevia.android.humiraresearchtool.*
import cn.symevia.android.humiraresearchtool.views.activity.*
import com.matisse.ui.activity.MatisseActivity
import kotlinx.android.synthetic.main.activity_new_patient.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewPatientActivityTest {
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun buildsTheBundledFormAndItsFieldsTakeAnswers() {
        val form = Robolectric.buildActivity(NewPatientActivity::class.java, Intent(app, NewPatientActivity::class.java)).setup().get()
        settle()
        val titles = listOf("基本信息", "病史", "病情评估")
        assertEquals(titles, (0 until form.tabLayout.tabCount).map { form.tabLayout.getTabAt(it)!!.text.toString() })
        assertEquals(titles, form.ll_root.all().filter { it.id == R.id.tv_tab }.map { (it as TextView).text.toString() })
        form.tabLayout.getTabAt(1)!!.select()
        // Selecting the second tab scrolls so the top of the second section sits at the scroll
        // position.
        assertEquals(form.ll_root.getChildAt(1).top, form.scrollView.scrollY)

        val views = form.ll_root.all()
        val date = views.first { it is TextView && it.hint == "请选择日期" } as TextView
        date.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from zero, so (2021, 2, 4) is shown as 2021-03-04.
        picker.updateDate(2021, 2, 4)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("2021-03-04", date.text.toString())

        val city = views.first { it is TextView && it.hint == "请选择城市" } as TextView
        city.performClick()
        // The city is picked in three list dialogs; taking the first item each time gives three
        // names joined with no separator.
        repeat(3) { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); settle() }
        assertEquals("北京市北京市东城区", city.text.toString())

        @Suppress("DEPRECATION")
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // Two files in the public pictures folder give the picker something to list.
        val shots = (1..2).map { File(pictures, "shot$it.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) } }
        val photoList = views.first { it is RecyclerView && it.adapter === form.pickAdapter } as RecyclerView
        photoList.getChildAt(0).performClick()
        val picker2 = startedFrom(form, MatisseActivity::class.java).get()
        settle()
        val grid = picker2.window.decorView.all().first { it is RecyclerView } as RecyclerView
        grid.getChildAt(0).performClick()
        grid.getChildAt(1).performClick()
        picker2.window.decorView.all().first { it is Button && it.text == "确定" }.performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        // The form's recorded request is answered with the picker's own result code and intent, as
        // if the picker had returned.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker2).resultCode, shadowOf(picker2).resultIntent)
        settle()
        assertEquals(shots.map { it.absolutePath }.toSet(), form.photos.toSet())
        assertEquals(3, photoList.adapter!!.itemCount)

        val named = views.filter { it.tag == "4" || it.tag == "7" } // the questions 保存 hides and 提交 shows
        assertEquals(listOf("4. 联系电话", "7. 年龄"), named.map { it.findViewById<TextView>(R.id.title).text.toString() })
        form.btn_save.performClick()
        // Save hides questions 4 and 7 while question 5 stays visible; commit shows them again.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (named + views.first { it.tag == "5" }).map { it.visibility })
        form.btn_commit.performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), named.map { it.visibility })
    }
}
