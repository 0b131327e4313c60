/*
 * Loads one patient's survey, shows each module both as a tab and as a row in a vertical list, and
 * sends the answers back as JSON. init picks the patient id and start module and asks the
 * presenter for the survey. onGetSurveyListSuccess keeps a JSON snapshot and calls
 * initDataAndJump, which builds the adapter, the tabs and the jump logic. Tabs, scrolling and the
 * commit button all write mFirstVisiblePosition, and showCommitButton decides whether the button
 * submits. Save and submit go through mergedSurveyJson and the presenter; saveSurveySuc returns
 * the patient id with result code 2 and closes.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.Constant
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.adapter.NewPatientTagAdapter
import cn.symevia.android.humiraresearchtool.adapter.PickAdapter
import cn.symevia.android.humiraresearchtool.bean.Problem
import cn.symevia.android.humiraresearchtool.bean.QuestionBean
import cn.symevia.android.humiraresearchtool.bean.SaveSurveyBean
import cn.symevia.android.humiraresearchtool.bean.Survey
import cn.symevia.android.humiraresearchtool.bean.UploadBean
import cn.symevia.android.humiraresearchtool.inteferce.INewPatientContract
import cn.symevia.android.humiraresearchtool.presenter.NewPatientPresenter
import cn.symevia.android.humiraresearchtool.utils.SharePreferenceUtils
import cn.symevia.android.humiraresearchtool.views.widget.RecyclerViewNoBugLinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.kongzue.dialog.v3.WaitDialog
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.matisse.Matisse
import com.matisse.ucrop.util.FileUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import java.io.File

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

/**
 * Acts as the presenter's view: the presenter reports back through the get-survey, upload-photo
 * and save-survey success and failure methods below.
 */
class NewPatientsActivity : AppCompatActivity(), View.OnClickListener, INewPatientContract.View {
    /**
     * Gets each module's title as its tab is added.
     */
    var tabTitles = ArrayList<String>()
    /**
     * Index of the module to open first, taken from the intent with a default of 0, and used again
     * to select the tab after loading.
     */
    var position = 0
    /**
     * Index of the module at the top of the list. Tab selection, scrolling and the commit button
     * all write it.
     */
    var mFirstVisiblePosition = 0
    var mLastVisiblePosition = 0
    /**
     * 0 for save and 1 for submit. It is sent to saveSurvey and read back in saveSurveySuc to
     * choose the toast.
     */
    var is_commit = 0
    var lm: LinearLayoutManager? = null
    var newPatientTagAdapter: NewPatientTagAdapter? = null
    var patient_id: String? = null
    /**
     * Holds the loaded bean. surveys holds the same Survey objects, so problems that a jump
     * removes also disappear from this bean's problem lists.
     */
    var questionBean: QuestionBean? = null
    /**
     * Modules now shown, in display order, each with the problems that are not skipped.
     */
    var surveys = ArrayList<Survey>()
    /**
     * Modules hidden because a jump skipped all of their problems.
     */
    var poolSurveys = ArrayList<Survey>()
    /**
     * Problems hidden by the current jump. Each keeps its num so it can be restored in order.
     */
    var poolProblems = ArrayList<Problem>()
    /**
     * The survey as loaded, in JSON, taken before any answer is edited. mergedSurveyJson parses a
     * fresh copy from it on each call.
     */
    var json = ""


    /**
     * 获取图片实现
     */
    companion object {
        /**
         * Shared across instances: initDataAndJump clears photos, and uploadPhotoSuc adds a full
         * URL for each uploaded file. If pickAdapter is null, no list is refreshed.
         */
        val photos = ArrayList<String>()
        var pickAdapter: PickAdapter? = null
    }


    private val newPatientPresenter = NewPatientPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_patients)
        init()
        setListener()
    }

    private fun init() {
        // Dismissed by either get-survey callback.
        WaitDialog.show(this, "请稍候...")

        position = this.intent.getIntExtra("position", 0)
        mFirstVisiblePosition = position
        if (this.intent.getBooleanExtra("details", false)) {
            val titleBar = this.findViewById<CommonTitleBar>(R.id.titlebar)
            titleBar.centerTextView.text = "患者详情"
        }

        // If the intent has no patient_id or it is empty, the id saved by the last successful save
        // is used, with "" as the default.
        patient_id = this.intent.getStringExtra("patient_id")

        Log.d("dana", "f patient_id:$patient_id")
        Log.d("dana", "p patient_id:${SharePreferenceUtils.get("patient_id", "")}")
        if (patient_id.isNullOrEmpty()) {
            patient_id = SharePreferenceUtils.get("patient_id", "").toString()
        }
        Log.d("dana", "patient_id:$patient_id")
        newPatientPresenter.getSurveyList(patient_id.toString())

    }

    private fun initDataAndJump(questionBean: QuestionBean) {
        photos.clear()
        surveys.clear()
        surveys.addAll(questionBean.survey)
        // Opening on the last module shows 提交 at once; e.g. with 3 modules and position 2, 2 + 1
        // == 3.
        if (mFirstVisiblePosition + 1 == surveys.size) {
            showCommitButton(true)
        }

        //记录每个模块的原始序号
        for ((i, survey) in surveys.withIndex()) {
            survey.num = i
        }

        newPatientTagAdapter = NewPatientTagAdapter(this, surveys)
        newPatientTagAdapter?.setOnItemClickListener(object : NewPatientTagAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, tag: Int) {

            }

            // Rebuilds the full survey and then hides whatever the new jump skips. Pooled modules
            // go back at their num. Pooled problems after position return to the module whose id
            // matches their category_id. Each module is sorted by num, because restored problems
            // are appended at the end.
            override fun onJumpCallBack(modulePosition: Int, position: Int, jumpQid: Int) {
                Log.i("cdcd", "modulePosition：$modulePosition" + "position:$position" + "jumpQid:$jumpQid")
                Log.d("cdcd", "poolSurveys:" + poolSurveys.size + "," + "surveys:" + surveys.size)
                for (survey in poolSurveys) {
                    surveys.add(survey.num, survey)
                }
                poolSurveys.clear()
                // Only used for the log below.
                var totalProblemCount = 0
                for (survey in surveys) {
                    totalProblemCount += survey.problems.size
                }
                Log.d("cdcd", "poolProblems:" + poolProblems.size + "," + "totalProblemCount:" + totalProblemCount)
                for (pooledProblem in poolProblems) {
                    for (survey in surveys) {
                        // A pooled problem is put back only if it comes after the current
                        // question. Any other pooled problem stays in the pool.
                        if (survey.id == pooledProblem.category_id && position < pooledProblem.num) {
                            survey.problems.add(pooledProblem)
                            break
                        }
                    }
                }
                // Drops every problem with num above position from the pool, the same condition
                // used for restoring above.
                poolProblems.removeAll { position < it.num }
                for (survey in surveys) {
                    if (survey.problems.size > 1)
                        survey.problems.sortBy { it.num }
                }
                //把跳过范围内的问题移入问题池，没有问题的模块移入模块池
                var removedSurveyCount = 0
                for (surveyIndex in 0 until surveys.size) {
                    // removedSurveyCount counts the modules removed so far and shifts the index to
                    // match. After one removal, surveyIndex 2 reads surveys[1].
                    val survey = surveys[surveyIndex - removedSurveyCount]
                    val problems = survey.problems
                    var removedProblemCount = 0
                    for (problemIndex in 0 until problems.size) {
                        // removedProblemCount does the same for problems removed within this
                        // module.
                        val problem = problems[problemIndex - removedProblemCount]
                        if (problem.num > position && jumpQid > problem.num) {
                            poolProblems.add(problem)
                            problems.removeAt(problemIndex - removedProblemCount)
                            removedProblemCount += 1
                        }
                    }
                    if (survey.problems.size == 0) {
                        poolSurveys.add(survey)
                        surveys.removeAt(surveyIndex - removedSurveyCount)
                        removedSurveyCount += 1
                    }
                }
                // The refresh is posted, so it runs after this callback has returned and the lists
                // are final.
                Handler().post {
                    this@NewPatientsActivity.findViewById<RecyclerView>(R.id.big_recyclerview).isFocusableInTouchMode = false
                    newPatientTagAdapter?.notifyDataSetChanged()
                }
            }


        })
        lm = RecyclerViewNoBugLinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.big_recyclerview)?.layoutManager = lm
        this.findViewById<RecyclerView>(R.id.big_recyclerview)?.adapter = newPatientTagAdapter

        // One tab for each module in list order, so at load time a tab's index equals its row in
        // the list.
        for (survey in surveys) {
            Log.i("dana", "survey:${survey.title}")
            tabTitles.add(survey.title)
            val tab = this.findViewById<TabLayout>(R.id.tabLayout).newTab()
            tab.text = survey.title
            this.findViewById<TabLayout>(R.id.tabLayout).addTab(tab)
            for (problem in survey.problems) {
                Log.i("dana", "problems:${problem.question}")
            }
        }
        //跳转到对应的模块和tab
        Handler().postDelayed({
            // Delayed by 200 ms so the tabs exist before selection.
            this.findViewById<TabLayout>(R.id.tabLayout).selectTab(this.findViewById<TabLayout>(R.id.tabLayout).getTabAt(position))
        }, 200)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_save -> {
                // Save sends is_commit 0. The activity closes only after the save succeeds.
                val newJson = mergedSurveyJson()
                Log.i("dana", "json:$newJson")
                WaitDialog.show(this, "保存中...")
                Log.d("dana", "patient_id:$patient_id")
                is_commit = 0
                newPatientPresenter.saveSurvey(is_commit, patient_id.toString(), newJson)
            }
            R.id.btn_commit -> {
                // The increment sits inside the && and runs only while the button does not read
                // 提交. With 4 modules, a press on module 1 moves to 2, and a press on 2 moves to 3
                // and shows 提交. The next press does not increment and submits. The list then
                // scrolls to the index that results.
                lm = this.findViewById<RecyclerView>(R.id.big_recyclerview).layoutManager as LinearLayoutManager
                // Advances one module; reaching the last one turns the button into submit. A press
                // while it reads 提交 submits.
                val btn = this@NewPatientsActivity.findViewById<Button>(R.id.btn_commit)
                if (btn.text.toString() != "提交" && ++mFirstVisiblePosition + 1 >= surveys.size) {
                    showCommitButton(true)
                } else {
                    if (btn.text.toString() == "提交") {
                        val newJson = mergedSurveyJson()
                        Log.i("dana", "json:$newJson")
                        WaitDialog.show(this, "提交中...")
                        Log.d("dana", "patient_id:$patient_id")
                        is_commit = 1
                        newPatientPresenter.saveSurvey(is_commit, patient_id.toString(), newJson)
                    }
                }

                //滚动到下一页
                lm?.scrollToPositionWithOffset(mFirstVisiblePosition, 0)
            }
        }

    }

    // The survey JSON that 保存 and 提交 send.
    private fun mergedSurveyJson(): String {
        val gson = Gson()
        val oldQuestionBean = gson.fromJson(json, QuestionBean::class.java)
        for (newSurvey in questionBean!!.survey) {
            for (oldSurvey in oldQuestionBean.survey) {
                for (oldProblem in oldSurvey.problems) {
                    for (newProblem in newSurvey.problems) {
                        if (oldProblem.question_id == newProblem.question_id) {
                            oldProblem.value = newProblem.value
                            if (newProblem.question_type == "model" || newProblem.question_type == "matrix") {
                                oldProblem.sub_question_list = newProblem.sub_question_list
                            }
                            break
                        }
                    }
                }
            }
        }
        return gson.toJson(oldQuestionBean)
    }

    // The commit button reads 提交 (green) on the last module, and 下一页 on any other.
    private fun showCommitButton(last: Boolean) {
        val btn = findViewById<Button>(R.id.btn_commit)
        if (last) {
            btn.text = "提交"
            btn.setBackgroundColor(ContextCompat.getColor(this, R.color.green_complete))
        } else {
            btn.text = "下一页"
            btn.background = ContextCompat.getDrawable(this, R.drawable.button_seleor)
        }
    }

    private fun setListener() {
        // Choosing a tab scrolls that module to the top of the list.
        this.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                lm = this@NewPatientsActivity.findViewById<RecyclerView>(R.id.big_recyclerview).layoutManager as LinearLayoutManager
                mFirstVisiblePosition = tab.position
                lm?.scrollToPositionWithOffset(mFirstVisiblePosition, 0)
                // As on scrolling, the button reads 提交 on the last module, so one press submits.
                showCommitButton(mFirstVisiblePosition + 1 == surveys.size)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
        // The back button closes without saving.
        this.findViewById<CommonTitleBar>(R.id.titlebar).setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                this@NewPatientsActivity.finish()
            }
        }

        this.findViewById<Button>(R.id.btn_save).setOnClickListener(this)
        this.findViewById<Button>(R.id.btn_commit).setOnClickListener(this)

        // When idle or dragging, the button follows the last visible row. It reads 提交 whenever the
        // last module is on screen, even if it is not at the top.
        this.findViewById<RecyclerView>(R.id.big_recyclerview).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    val layoutManager: RecyclerView.LayoutManager? = this@NewPatientsActivity.findViewById<RecyclerView>(R.id.big_recyclerview).getLayoutManager()
                    if (layoutManager is LinearLayoutManager) {
                        mFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                        //返回当前RecyclerView界面最后一条item的position
                        mLastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                        showCommitButton(mLastVisiblePosition + 1 == surveys.size)
                    }

                }

            }

        })
    }

    /**
     * Request code 1 with RESULT_OK: each picked file becomes a multipart body. The map key puts
     * the filename into the part header under the field name file[]. All files go out in one
     * upload call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val list = Matisse.obtainResult(data!!)
            val fileBody = HashMap<String, RequestBody>()
            fileBody.clear()
            val size = list!!.size
            for (i in 0 until size) {
                val path = FileUtils.getPath(this, list[i])
                val file = File(path)
                val surveyBodyImgFile: RequestBody = RequestBody.create("multipart/form-data".toMediaType(), file)
                fileBody["file[]\"; filename=\"" + file.name + "\""] = surveyBodyImgFile
            }
            WaitDialog.show(this, "正在上传...")
            newPatientPresenter.uploadPhoto(fileBody)
        }

    }

    /**
     * Closes the wait dialog and shows the presenter's message, and the same is done by the other
     * failure callbacks.
     */
    override fun onGetSurveyListFailed(msg: String) {
        WaitDialog.dismiss()
        ToastUtils.showShortToast(this, msg)
    }

    /**
     * The snapshot is taken before initDataAndJump, while every problem is still in the bean.
     */
    override fun onGetSurveyListSuccess(info: QuestionBean) {
        WaitDialog.dismiss()
        questionBean = info
        val gson = Gson()
        json = gson.toJson(info)
        Log.i("dana", json)
        initDataAndJump(info)
    }

    override fun uploadPhotoFail(msg: String) {
        WaitDialog.dismiss()
        ToastUtils.showShortToast(this, msg)

    }

    override fun uploadPhotoSuc(info: UploadBean) {
        WaitDialog.dismiss()
        for (file in info.file_list) {
            // Server paths are turned into full URLs with BASE_API_URL, and the grid is refreshed
            // after each one.
            photos.add(Constant.BASE_API_URL + file.url)
            pickAdapter?.notifyDataSetChanged()
        }
    }

    override fun saveSurveyFail(msg: String) {
        WaitDialog.dismiss()
        ToastUtils.showShortToast(this, msg)
    }

    override fun saveSurveySuc(saveSurveyBean: SaveSurveyBean) {
        WaitDialog.dismiss()
        if (is_commit == 0) {
            ToastUtils.showShortToast(this, "保存成功！")
        } else {
            ToastUtils.showShortToast(this, "提交成功！")
        }
        // Saving the returned id lets a later open without a patient_id extra fall back to it in
        // init.
        SharePreferenceUtils.put("patient_id", saveSurveyBean.patient_id)
        val intent = Intent()
        intent.putExtra("patient_id", saveSurveyBean.patient_id)
        // Result code 2 carries the patient id back to the caller.
        this.setResult(2, intent)
        this.finish()
    }

    /**
     * On a touch down it hides the keyboard and clears focus when the touch is outside the focused
     * EditText, then dispatches as usual. Other actions go straight to the window, and to
     * onTouchEvent if the window does not take them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View
            val v = currentFocus
            if (v != null && isShouldHideInput(v, ev)) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                v.clearFocus()
            }
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (this.window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)

    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     *
     * @param v     当前得到焦点的View
     * @param event 触摸
     * @return 是否要隐藏
     */
    fun isShouldHideInput(v: View, event: MotionEvent): Boolean {
        if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        // 如果焦点不是EditText则忽略
        return false
    }


}
