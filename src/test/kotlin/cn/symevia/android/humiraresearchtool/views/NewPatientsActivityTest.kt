/*
 * Robolectric tests of the new-patient survey form, run against the shared test server. Each test
 * first calls loginNewDoctor. It then opens the form, either from the category grid or straight
 * from an Intent with a position, and works its rows through the real views: it types, taps
 * options, picks from dialogs and returns activity results. Finally it saves and compares what the
 * server stored, as StoredValue lists keyed by question id. Rows are found by their question
 * number or sub-question title. Every lookup first idles the main looper and lays the list out at
 * a fixed size, so the rows it needs are bound.
 */
package cn.symevia.android.humiraresearchtool.views

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import apistub.StoredPatient
import apistub.StoredValue
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.TestServer
import cn.symevia.android.humiraresearchtool.all
import cn.symevia.android.humiraresearchtool.app
import cn.symevia.android.humiraresearchtool.loginNewDoctor
import cn.symevia.android.humiraresearchtool.startedFrom
import cn.symevia.android.humiraresearchtool.utils.TimeUtils
import cn.symevia.android.humiraresearchtool.views.activity.CategoryActivity
import cn.symevia.android.humiraresearchtool.views.activity.NewPatientsActivity
import cn.symevia.android.humiraresearchtool.waitForToast
import cn.symevia.android.humiraresearchtool.waitUntil
import com.google.android.material.tabs.TabLayout
import com.matisse.ui.activity.MatisseActivity
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewPatientsActivityTest {
    /**
     * The tests find their own patient among all stored ones by the doctor mobile that
     * loginNewDoctor returns.
     */
    private val server = TestServer.server

    /**
     * Texts of every TextView under this view, in the order all() yields them; EditTexts are
     * counted too, since EditText extends TextView.
     */
    private fun View.texts() = all().filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Clicks the first TextView whose whole text equals the given text; first() throws
     * NoSuchElementException when none matches, so a misspelled option fails the test at once.
     */
    private fun View.tap(text: String) = all().filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()
    /** The row of question [num] (its title reads "num.question"). */
    private fun View.row(num: Int) = all().first { it is TextView && it.text.startsWith("$num.") }.parent.parent as View

    private val Activity.list get() = findViewById<RecyclerView>(R.id.big_recyclerview)
    /**
     * Idles the main looper so that pending adapter updates land, then measures and lays out the
     * list at 1080 px wide and h px high. The default 40000 px lets all() reach rows far down the
     * form, while a small h leaves only the top rows on screen.
     */
    private fun lay(rv: RecyclerView, h: Int = 40000): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        // EXACTLY specs give the list exactly this size, whatever its own layout params say.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(h, EXACTLY))
        rv.layout(0, 0, 1080, h)
        return rv
    }
    private fun NewPatientsActivity.row(num: Int) = lay(list).row(num)
    /**
     * Finds a row by the whole text of its title, for sub-questions whose titles carry no number.
     */
    private fun NewPatientsActivity.row(sub: String) = lay(list).all().first { it is TextView && it.text.toString() == sub }.parent.parent as View
    /**
     * Lays the list out only 300 px high, so the first visible position shows where it has
     * scrolled. The tests compare this position with tab and module indexes.
     */
    private fun NewPatientsActivity.firstShown() = (lay(list, 300).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    /** Waits for the survey and for the delayed jump to the launch module. */
    private fun ready(form: NewPatientsActivity): NewPatientsActivity {
        // The survey counts as loaded once the tab layout holds its four module tabs.
        waitUntil("survey") { form.findViewById<TabLayout>(R.id.tabLayout).tabCount == 4 }
        // Runs every task posted to the paused main looper with a delay of up to 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return form
    }
    /**
     * Starts the form without the category screen, with the position extra choosing the module it
     * opens on, and waits until it is ready.
     */
    private fun open(position: Int) = ready(Robolectric.buildActivity(NewPatientsActivity::class.java,
        Intent(app, NewPatientsActivity::class.java).putExtra("position", position)).setup().get())
    /**
     * Presses the button, waits for the toast and returns this doctor's stored patient. single()
     * throws when the doctor has no patient or more than one, so each test's saves must all land
     * on one patient.
     */
    private fun save(form: Activity, mobile: String, button: Int = R.id.btn_save, toast: String = "保存成功！"): StoredPatient {
        form.findViewById<View>(button).performClick()
        waitForToast(toast)
        return server.patients.single { it.doctorMobile == mobile }
    }

    /**
     * Follows the category-screen path. The grid shows four untouched modules, and tapping the
     * second opens the form on module 1. The answers are saved, and the returned result makes that
     * tile show its save time while the other tiles stay unfilled.
     */
    @Test
    fun newPatientFromTheCategoriesIsSavedAndItsModuleShowsFilled() {
        val mobile = loginNewDoctor()
        val category = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
        val grid = category.findViewById<RecyclerView>(R.id.rv_new_patient)
        waitUntil("categories") { grid.adapter!!.itemCount == 4 }
        // 未填写 (not filled) appears once on each of the four tiles of a doctor with no patient yet.
        assertEquals(4, lay(grid, 2000).all().filterIsInstance<TextView>().count { it.text == "未填写" })
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        val form = ready(startedFrom(category, NewPatientsActivity::class.java).get())
        val tabs = form.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("基本信息", "病史与诊断", "病情评估", "随访与附件"), (0..3).map { tabs.getTabAt(it)!!.text })
        // The form starts with both the selected tab and the first visible list item at 1, the
        // grid position that was tapped.
        assertEquals(1 to 1, tabs.selectedTabPosition to form.firstShown())
        form.row(9).findViewById<EditText>(R.id.edittext).setText("类风湿关节炎")
        form.row(10).tap("是")
        form.row(11).tap("TNF-α抑制剂")
        // The spinner's choices open in an alert dialog; clickOnItem(2) picks the third choice,
        // which is saved below as answer 2043, 5-10年.
        form.row(12).findViewById<View>(R.id.nice_spinner).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        form.row(13).tap("高血压")
        val saved = save(form, mobile)
        // The form finishes itself with result code 2.
        assertEquals(true to 2, form.isFinishing to shadowOf(form).resultCode)
        assertEquals("类风湿关节炎", saved.diagnose)
        assertFalse(saved.finished)
        // Each StoredValue holds the answer id, the answer text and the skip target, with 0 for no
        // skip. Question 202 is the one numbered 10 on screen.
        assertEquals(listOf(StoredValue(2021, "是", 0)), saved.answers[202])
        assertEquals(listOf(StoredValue(2031, "TNF-α抑制剂", 0)), saved.answers[203])
        assertEquals(listOf(StoredValue(2043, "5-10年", 0)), saved.answers[204])
        assertEquals(listOf(StoredValue(2051, "高血压", 0)), saved.answers[205])

        // Hands the form's result back to the category screen as onActivityResult would, with
        // result code 2 and the form's result Intent.
        shadowOf(category).receiveResult(form.intent, 2, shadowOf(form).resultIntent)
        val tile = { lay(grid, 2000).findViewHolderForAdapterPosition(1)!!.itemView.texts() }
        // The second text of tile 1 changes from 未填写 to the update time once the grid has
        // reloaded.
        waitUntil("reload") { tile()[1] != "未填写" }
        // Tile position 1 shows the time of module id 2, so tile positions and module ids are one
        // apart.
        assertEquals(listOf("病史与诊断", "更新于：" + saved.filledModules[2]), tile())
        assertEquals("未填写", lay(grid, 2000).findViewHolderForAdapterPosition(3)!!.itemView.texts()[1])
        lay(grid, 2000).findViewHolderForAdapterPosition(2)!!.itemView.performClick() // another module of the same patient
        // Tapping another module's tile starts the form for a result, with the saved patient's id
        // under patient_id.
        assertEquals(saved.id, shadowOf(category).nextStartedActivityForResult.intent.getStringExtra("patient_id"))
    }

    /**
     * Answering 否 (no) to question 10 hides question 11, whose skip target is 12, as the next
     * test's saved value shows. Tapping 是 (yes) brings 11 back. So does the clickable span in
     * question 10's title, which clears the answer. An answer given further down keeps the skip in
     * force.
     */
    @Test
    fun anAnswerWithASkipHidesTheQuestionsBeforeItsTargetUntilChangedOrCleared() {
        loginNewDoctor()
        val form = open(1)
        // The question numbers of all visible titles, read from each text's leading "n."; texts
        // without such a prefix are dropped.
        val shown = { lay(form.list).texts().mapNotNull { Regex("^(\\d+)\\.").find(it)?.groupValues?.get(1)?.toInt() } }
        // The loop undoes the skip in two ways: by tapping the other option, then through the
        // title's clickable span.
        for (undo in listOf<() -> Unit>({ form.row(10).tap("是") }, {
            // single() requires the title to carry exactly one ClickableSpan; its onClick is
            // called directly with the title view.
            val title = form.row(10).findViewById<TextView>(R.id.title)
            (title.text as Spanned).getSpans(0, title.length(), ClickableSpan::class.java).single().onClick(title)
        })) {
            form.row(10).tap("否")
            // Worked example: questions 1 to 19 without 11. Only the question between the skipping
            // answer and its target, 12, is hidden.
            assertEquals((1..19).toList() - 11, shown())
            undo()
            assertEquals((1..19).toList(), shown())
        }
        form.row(10).tap("否")
        form.row("类风湿因子（RF）").tap("阴性") // an answer after the skip keeps it
        assertEquals((1..19).toList() - 11, shown())
        form.row(10).tap("是")
        assertEquals((1..19).toList(), shown())
    }

    /**
     * Changes answers in modules 1, 2 and 3 of a new patient and checks each stored list. Typed
     * and scale values are stored with answer id 0. A question that is answered and then skipped
     * goes back empty.
     */
    @Test
    fun saveSendsTheLoadedSurveyWithTheNewAnswersAndSubAnswers() {
        val mobile = loginNewDoctor()
        val form = open(2)
        // Question 11 is answered first, so that the skip below has something to discard.
        form.row(11).tap("IL-17抑制剂")
        form.row(10).tap("否")
        form.row(14).tap("7")
        (form.row(15).findViewById<ViewGroup>(R.id.radio_group).getChildAt(2)).performClick()
        ((lay(form.list).all().first { it is TextView && it.text == "关节疼痛：" }.parent as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(2).performClick()
        form.row("红细胞沉降率（ESR）").findViewById<EditText>(R.id.edittext).setText("25")
        form.row("类风湿因子（RF）").tap("阴性")
        form.row("已完成的影像学检查").tap("超声")
        form.row("关节功能分级").findViewById<ViewGroup>(R.id.radio_group).getChildAt(1).performClick() // a level radio in a module
        val saved = save(form, mobile).answers
        // 11 was answered, then skipped: it goes back as loaded (no answer)
        assertEquals(emptyList<StoredValue>(), saved[203])
        assertEquals(listOf(StoredValue(2022, "否", 12)), saved[202])
        // Tapping 7 on question 14's scale stores the text 7 with answer id 0.
        assertEquals(listOf(StoredValue(0, "7", 0)), saved[301])
        assertEquals(listOf(StoredValue(3023, "中度", 0)), saved[302])
        assertEquals(listOf(StoredValue(3, "经常", 0)), saved[3031])
        // Sub-question 3032 is left alone and stored with no values.
        assertEquals(emptyList<StoredValue>(), saved[3032])
        assertEquals(listOf(StoredValue(0, "25", 0)), saved[3041])
        assertEquals(listOf(StoredValue(2, "阴性", 0)), saved[3043])
        assertEquals(listOf(StoredValue(2, "超声", 0)), saved[3044])
        assertEquals(listOf(StoredValue(2, "II级", 0)), saved[3046])
    }

    /**
     * Fills the name, the date and the hospital on module 0, then presses the commit button three
     * times. Each press reads 下一页 (next page) and moves the list one module on. On the last module
     * the button reads 提交 (submit), and that save marks the patient finished.
     */
    @Test
    fun nextPagePagesOnAndSubmitOnTheLastModuleFinishesThePatient() {
        val mobile = loginNewDoctor()
        val form = open(0)
        val commit = form.findViewById<Button>(R.id.btn_commit)
        form.row(1).findViewById<EditText>(R.id.edittext).setText("王五")
        form.row(3).findViewById<EditText>(R.id.edittext).performClick() // today's date, kept when the picker is confirmed
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(TimeUtils.nowDateTime, form.row(3).findViewById<EditText>(R.id.edittext).text.toString())
        form.row(8).findViewById<EditText>(R.id.edittext).performClick() // the server's hospitals to choose from
        // The hospital choices come from the server, so the test waits until the latest dialog is
        // the appcompat AlertDialog that lists them.
        waitUntil("hospitals") { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        val hospitals = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        val hospital = hospitals.adapter.getItem(1).toString()
        // Picks the list's second entry. Row 8 then shows that name, and it is saved under
        // question 108 with answer id 0.
        hospitals.performItemClick(null, 1, 1)
        assertEquals(hospital, form.row(8).findViewById<EditText>(R.id.edittext).text.toString())
        for (module in 1..3) {
            assertEquals("下一页", commit.text.toString())
            commit.performClick()
            // After press n, the first visible item is module n.
            assertEquals(module, form.firstShown())
        }
        assertEquals("提交", commit.text.toString())
        // The commit button on the last module saves with the toast 提交成功！ (submitted).
        val saved = save(form, mobile, R.id.btn_commit, "提交成功！")
        assertTrue(saved.finished)
        assertEquals("王五", saved.real_name)
        assertEquals(listOf(StoredValue(0, hospital, 0)), saved.answers[108])
    }

    /**
     * Selecting tab 2 and then tab 1 scrolls the list to that module. Next page then moves from
     * module 1 to module 2, so it counts from the tab last chosen. Selecting the last tab turns
     * the button into 提交.
     */
    @Test
    fun tappingATabScrollsTheListToItsModuleAndNextPageGoesOnFromThere() {
        val mobile = loginNewDoctor()
        val form = open(0)
        for (tab in listOf(2, 1)) {
            form.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
            assertEquals(tab, form.firstShown())
        }
        form.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals(2, form.firstShown())
        form.findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select() // the last module submits at one press
        assertEquals("提交", form.findViewById<Button>(R.id.btn_commit).text.toString())
        assertTrue(save(form, mobile, R.id.btn_commit, "提交成功！").finished)
    }

    /**
     * Choosing 不详（请说明） (unknown, please state) and typing into its field stores the typed text
     * under that option's id, 2023. On a reopened form, text typed first into another option's
     * field does not replace it.
     */
    @Test
    fun theTextOfTheChosenSelectFillOptionIsSaved() {
        val mobile = loginNewDoctor()
        val form = open(1)
        form.row(10).tap("不详（请说明）")
        form.row(10).all().filterIsInstance<EditText>()[0].setText("曾用中药") // typed after choosing
        assertEquals(listOf(StoredValue(2023, "曾用中药", 0)), save(form, mobile).answers[202])
        // Opens module 1 again. The assertion below expects the first save's answer still stored,
        // and save() expects one patient for this doctor, so this form works on the same patient.
        val row = open(1).row(10)
        row.all().filterIsInstance<EditText>()[1].setText("外院用药") // another option's field
        row.tap("不详（请说明）")
        // The reopened form is reached only through the row's context.
        assertEquals(listOf(StoredValue(2023, "曾用中药", 0)), save(row.context as Activity, mobile).answers[202])
    }

    /**
     * Picks a photo through Matisse for question 18's slot list. The upload adds it to the slots,
     * and tapping it opens a viewer whose single URL serves the same bytes. After a redraw the
     * form saves that URL once under question 401.
     */
    @Test
    fun aPickedPhotoIsUploadedShownAndSavedOnce() {
        val mobile = loginNewDoctor()
        val form = open(3)
        // The slot list is looked up afresh each time, because the form's rows can be rebound, as
        // the radio tap below shows.
        val slots = { form.row(18).findViewById<RecyclerView>(R.id.file_rv) }
        slots().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        // The slot tap starts MatisseActivity for a result with request code 1.
        assertEquals(MatisseActivity::class.java.name to 1, pick.intent.component!!.className to pick.requestCode)
        val file = File(app.cacheDir, "report.png")
        // The picked file is an 8×8 ARGB PNG written to the app's cache dir.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns the pick with the file's Uri in the extra_result_selection list.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("extra_result_selection", arrayListOf(Uri.fromFile(file))))
        // The slot list grows to two items once the upload has answered; position 0 then holds the
        // photo.
        waitUntil("upload") { slots().adapter!!.itemCount == 2 }
        slots().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_photo).performClick()
        val url = shadowOf(form).nextStartedActivity.getStringArrayListExtra("urls")!!.single()
        // The URL serves back exactly the bytes of the picked file.
        assertArrayEquals(file.readBytes(), URL(url).readBytes())
        form.row(2).tap("男") // any radio answer redraws the whole form
        lay(form.list)
        // Saved as a single value with answer id 0 and the URL as its text, so the redraw added no
        // second copy.
        assertEquals(listOf(StoredValue(0, url, 0)), save(form, mobile).answers[401])
    }
}
