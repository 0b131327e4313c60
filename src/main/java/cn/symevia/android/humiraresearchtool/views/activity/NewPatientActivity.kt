/*
 * Builds a scrollable survey form at runtime from the JSON text that JsonUtil returns for
 * test.json. Each survey becomes a tab plus a section view in ll_root, and each problem becomes a
 * widget row chosen by its question_type. setListener keeps the tabs and the scroll position in
 * step through two shared flags. The save and commit buttons and the "skil" radio answers show or
 * hide question rows by matching view tags: sections are tagged with their Int index and rows with
 * their question_id string. All file questions share the photos list, which the Matisse picker
 * fills through onActivityResult.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.adapter.ImageAdapter
import cn.symevia.android.humiraresearchtool.adapter.PickAdapter
import cn.symevia.android.humiraresearchtool.bean.ReferenceImage
import cn.symevia.android.humiraresearchtool.utils.CityPickerUtil
import cn.symevia.android.humiraresearchtool.utils.DensityUtil
import cn.symevia.android.humiraresearchtool.utils.GlideEngine
import cn.symevia.android.humiraresearchtool.utils.JsonUtil
import cn.symevia.android.humiraresearchtool.utils.TimePickerUtil
import cn.symevia.android.humiraresearchtool.views.widget.GridLayout

import com.google.android.material.tabs.TabLayout
import com.matisse.Matisse
import com.matisse.MimeTypeManager
import com.matisse.entity.CaptureStrategy
import com.matisse.ucrop.util.FileUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_new_patient.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements View.OnClickListener itself so that btn_save and btn_commit can both pass this to
 * setOnClickListener in setListener.
 */
class NewPatientActivity : AppCompatActivity() ,View.OnClickListener{
    /**
     * Survey titles in parse order; index i here is also tab i and child i of ll_root, which the
     * scroll listener relies on.
     */
    var tabTitles = ArrayList<String>()
    /**
     * Set to true by onTabSelected and cleared at the end of each scroll callback, so a scroll
     * caused by a tab tap does not re-select a tab from its own scroll position.
     */
    var isTabFlag: Boolean = false
    /**
     * Candidate section index in the scroll listener, kept at most tabTitles.size - 2 so that
     * scrollIndex + 1 is still a valid child.
     */
    var scrollIndex: Int = 0
    /**
     * Running question number shared across all surveys; it is never reset between sections, so if
     * the first survey has 3 problems, the second survey starts at 4.
     */
    var locationTitleIndex:Int=0
    /**
     * Count of fill-in fields already inserted into the current checkbox question, reset per
     * question and used to shift later insert positions.
     */
    var addEditNum:Int=0
    /**
     * Tab and section to open at start, taken from the "position" intent extra.
     */
    var position:Int = 0
    /**
     * Initial value handed to setListener; setListener copies it into a local flag.
     */
    var scrollviewFlag = false
    /**
     * Holds the adapter of the last file question built; onActivityResult refreshes only this one.
     */
    var pickAdapter: PickAdapter? = null
    /**
     * Request code that links ChooserImg to the result handled in onActivityResult.
     */
    val REQUEST_CODE_CHOOSE = 19
    /**
     * Paths of the chosen attachments; every PickAdapter is built over this same list, so all file
     * questions show the same photos.
     */
    var photos:ArrayList<String> =ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_patient)

        // The form is built before setListener runs, so the listeners see the finished ll_root and
        // tab list.
        testJsonData()
        setListener(scrollviewFlag)

    }

    /**
     * Parses data.survey, adds one tab and one section per survey, and appends a row for each
     * problem. The row type depends on question_type, and question types with no matching branch
     * add nothing. After a short delay it selects the requested tab and scrolls to it.
     */
    private fun testJsonData() {
        // Defaults to 0, the first section, when the extra is absent.
        position =intent.getIntExtra("position",0)
        val result = JsonUtil.getJson("test.json", this)
        Log.i(
            "xym",
            "json:" + result
        )
        // JSONObject, getJSONObject and getJSONArray throw JSONException when the text or a
        // required key is missing, so onCreate fails rather than showing a partial form.
        val json = JSONObject(result)
        val data = json.getJSONObject("data")
        val surveys: JSONArray = data.getJSONArray("survey")
        surveys.length().let {
            var i = 0
            while (i <= it - 1) {
                val survey = surveys.getJSONObject(i)
                val survey_id = survey.getInt("id")
                val title = survey.getString("title")
                val survey_type = survey.getString("type")
                val question_list = survey.getJSONArray("problems")
                // Kept in the same order as the tabs and sections, so one index identifies all
                // three.
                tabTitles.add(title)
                //添加tablayout
                tabLayout.addTab(tabLayout.newTab().also {
                    it.setText(title)
                })

                // content_layout is expected to hold tv_tab and ll_content, and ll_content must be
                // child 1 of the section, because doViewById and jumpViewById read getChildAt(1).
                val sectionView =
                    layoutInflater.inflate(R.layout.content_layout, null)
                val tv_tab = sectionView.findViewById<TextView>(R.id.tv_tab)
                tv_tab.setText(title)
                val ll_content = sectionView.findViewById<LinearLayout>(R.id.ll_content)
                question_list.length().let {
                    if (it > 0) {
                        var j = 0
                        while (j <= it - 1) {
                            // Incremented before the row is built, so numbering starts at 1;
                            // sub-questions of a multiple_fill do not advance it.
                            locationTitleIndex = locationTitleIndex + 1
                            val qus = question_list.getJSONObject(j)
                            val question_id = qus.getString("question_id")
                            val question_text = qus.getString("question")
                            val question_type = qus.getString("question_type")
                            val reference_image = qus.optJSONArray("reference_image")
                            reference_image?.let {
                                it.length().let {
                                    var k = 0
                                    while (k <= it - 1) {
                                        val image = reference_image.getJSONObject(k)
                                        val imageTitle = image.getString("title")
                                        val imagePath = image.getString("path")
                                        if (k == it - 1) {
                                            break
                                        }
                                        k++
                                    }
                                }
                            }
                            // number, text, mobile and matrix share addEditTextSubject, which
                            // picks the input type itself; area and hospital share the city picker
                            // row.
                            when (question_type) {
                                "multiple_fill" -> {
                                    // A multiple_fill problem gets a numbered heading line, then
                                    // one horizontal row per entry in sub_question_list.
                                    addChildTitle(qus, ll_content, locationTitleIndex)
                                    // optJSONArray returns null when the key is absent, and the
                                    // length() call right after has no null guard, so
                                    // multiple_fill problems need a sub_question_list.
                                    val subQuestions =qus.optJSONArray("sub_question_list")
                                    subQuestions.length().let {
                                        var k =0
                                        while (k<=it-1){
                                            val subQuestion = subQuestions.getJSONObject(k)
                                            addMultipleEditSubject(subQuestion,ll_content)
                                            if (k == it-1){
                                                break
                                            }
                                            k++
                                        }
                                    }


                                }
                                "radio" -> {
                                    addRadioSubject(qus, ll_content, locationTitleIndex)


                                }
                                "checkbox" -> {
                                    addCheckBoxSubject(qus, ll_content, locationTitleIndex)

                                }
                                "number" -> {
                                    addEditTextSubject(qus, ll_content, locationTitleIndex)

                                }
                                "text" -> {
                                    addEditTextSubject(qus, ll_content, locationTitleIndex)

                                }
                                "date" -> {
                                    addDateTimeSubject(qus,ll_content,locationTitleIndex)
                                }
                                "mobile" -> {
                                    addEditTextSubject(qus, ll_content, locationTitleIndex)

                                }
                                "area" -> {
                                    addCitySubject(qus,ll_content,locationTitleIndex)
                                }
                                "hospital" -> {
                                    addCitySubject(qus, ll_content, locationTitleIndex)

                                }
                                "matrix" -> {
                                    addEditTextSubject(qus, ll_content, locationTitleIndex)

                                }
                                "file" -> {
                                    addUploadToolSubject(qus,ll_content,locationTitleIndex)
                                }
                                "score"->{
                                    addScoreSubject(qus,ll_content,locationTitleIndex)
                                }
                                else -> {
                                }
                            }
                            if (j == it - 1) {
                                break
                            }
                            j++
                        }
                    }
                }
                // The Int tag i is what doViewById compares against its section ids, for example 0
                // and 4.
                ll_root.addView(
                    sectionView.also {
                        it.tag = i
                    }

                )
                if (i == it - 1) {
                    break
                }
                i++
            }
        }

        // The 300 ms delay lets the layout pass run first; before layout a child's top is still 0,
        // so scrolling earlier would not reach the section.
        Handler().postDelayed({
            tabLayout.selectTab(
                tabLayout.getTabAt(position)
            )
            scrollView.scrollTo(0, ll_root.get(position).top)
        }, 300)

    }
    //添加子标题
    private fun addChildTitle(questionObj:JSONObject, ll_content: LinearLayout, index:Int) {
        // Creates a numbered blue heading 100 px high with a 20 dp left margin, tagged with the
        // question_id string so that doViewById can find it like any other row.
        var childTitle = TextView(this)
        var subLocation =index
        var child_question = questionObj.getString("question")
        childTitle.setTag(questionObj.getString("question_id"))
        var titleParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100)
        titleParams.leftMargin = DensityUtil.dip2px(this@NewPatientActivity, 20f)
        childTitle.layoutParams = titleParams
        childTitle.text ="$subLocation. $child_question"
        childTitle.setTextColor(ContextCompat.getColor(this, R.color.blue_normal))
        childTitle.textSize = 15f
        ll_content.addView(childTitle)
    }
    //保存、提交按钮：显示或隐藏指定题目下的子项
    override fun onClick(v: View?) {
        // Both buttons act on the same rows, questions tagged "4" and "7" inside sections 0 and 4.
        // Save hides those rows and commit shows them again.
        var subids = ArrayList<Int>()
        when (v?.id) {
            R.id.btn_save -> {
                subids.add(0)
                subids.add(4)
                var childids =ArrayList<Int>()
                childids.add(4)
                childids.add(7)
                doViewById(subids,childids,View.GONE)

            }
            R.id.btn_commit -> {
                subids.add(0)
                subids.add(4)
                var childids =ArrayList<Int>()
                childids.add(4)
                childids.add(7)
                doViewById(subids,childids,View.VISIBLE)

            }
            else -> {
            }
        }
    }
    //填空
    private fun addEditTextSubject(questionObj: JSONObject, ll_content: LinearLayout, index: Int) {
        // answer_list is read but not used in this method.
        var question_text = questionObj.getString("question")
        var options = questionObj.optJSONArray("answer_list")
        var question_type = questionObj.getString("question_type")
        var question_id = questionObj.getString("question_id")
        var location = index
        // Every question row is an inflated item_title whose tag is the question_id string;
        // doViewById and jumpViewById rely on that tag.
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        titleLayout.setTag(question_id)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text ="$location. $question_text"

        var editText = EditText(this)
        editText.setBackgroundResource(R.drawable.login_edittext_shape)
        var editParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 100
        )
        editText.layoutParams = editParams
        editText.textSize = 14f
        editText.setPadding(10, 10, 10, 10)
        // Each type gets the keyboard that matches it. Any other type, such as matrix, leaves
        // editText unattached, so only the title and the photo grid appear.
        if (question_type == "text") {
            editText.inputType = InputType.TYPE_CLASS_TEXT
            titleLayout.addView(editText)
        } else if (question_type == "mobile") {
            // For mobile, the border moves from the EditText to a wrapping row, so the phone icon
            // and the field sit inside a single bordered box.
            editText.inputType = InputType.TYPE_CLASS_PHONE
            var ll = LinearLayout(this)
            ll.gravity = Gravity.CENTER
            editText.setBackground(null)
            ll.setBackgroundResource(R.drawable.login_edittext_shape)
            var phone = ImageView(this)
            phone.setImageResource(R.mipmap.phone)
            ll.addView(phone)
            ll.addView(editText)
            titleLayout.addView(ll)
        } else if (question_type == "number") {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            titleLayout.addView(editText)
        }
        // Every fill-in question, whatever its type, also shows the photo grid.
        addPhotoSubject(titleLayout)
        ll_content.addView(titleLayout)
    }
    //多项填空
    private fun addMultipleEditSubject(questionObj: JSONObject, ll_content: LinearLayout) {
        // is_required and sub_question_id are read here, and sub_question_id becomes the row tag,
        // so these rows can also match doViewById ids.
        var sub_question_id = questionObj.getString("sub_question_id")
        var sub_question = questionObj.getString("sub_question")
        var is_required = questionObj.optInt("is_required")
        var sub_unit = questionObj.getString("sub_unit")
        var sub_question_type = questionObj.getString("sub_question_type")
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        titleLayout.setTag(sub_question_id)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text = sub_unit
        title.setTextColor(ContextCompat.getColor(this, R.color.black))

        var editText = EditText(this)
        editText.setBackgroundResource(R.drawable.login_edittext_shape)
        // Fixed width of 100 dp, so the field stays short and the unit text fits beside it.
        var editParams = LinearLayout.LayoutParams(
            DensityUtil.dip2px(this, 100f), 100
        )
        editParams.rightMargin = 20
        editText.layoutParams = editParams
        editText.textSize = 14f
        editText.setPadding(10, 10, 10, 10)
        // Inserting at index 0 places the field before the title, so with the horizontal
        // orientation set below, the row reads "[field] unit". Other sub types add no field.
        if (sub_question_type == "text") {
            editText.inputType = InputType.TYPE_CLASS_TEXT
            titleLayout.addView(editText,0)
        } else if (sub_question_type == "number") {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
            titleLayout.addView(editText,0)
        }

        // item_title is switched to horizontal here; other builders keep or force vertical.
        titleLayout.orientation = LinearLayout.HORIZONTAL
        ll_content.addView(titleLayout)
    }
    //拍照
    private fun addPhotoSubject(titleLayout:LinearLayout){
        // gv_photo must exist in item_title, otherwise findViewById returns null and the
        // visibility call throws.
        var gridView = titleLayout.findViewById<GridLayout>(R.id.gv_photo)
        gridView.visibility = View.VISIBLE
        var imageList = ArrayList<ReferenceImage>()
        // The adapter always receives three entries, each made from two empty strings.
        for (i in 0..2) {
            imageList.add(
                ReferenceImage(
                    "",
                    ""
                )
            )

        }
        gridView.adapter =
            ImageAdapter(
                this,
                imageList
            )
    }
    //单选
    private fun addRadioSubject(questionObj: JSONObject, ll_content: LinearLayout, index: Int) {
        // Answers of type "select-fill" get a text field directly under their button. Answers of
        // type "skil" hide the later questions when clicked.
        var question_text = questionObj.getString("question")
        var question_id = questionObj.getString("question_id")
        var location = index
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        titleLayout.setTag(question_id)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text = "$location. $question_text"

        var radioGroup = RadioGroup(this)
        var options = questionObj.optJSONArray("answer_list")
        options?.let {
            it.length().let {
                var i=0
                while (i<=it-1){
                    val option = options.getJSONObject(i)
                    val option_id = option.getString("answer_id")
                    val option_text = option.getString("answer")
                    val option_type = option.getString("answer_type")
                    // getInt throws JSONException when skil_category is missing or not numeric, so
                    // every radio answer must carry it as a number.
                    val skil_category = option.getInt("skil_category")
                    var radioButton = RadioButton(this)
                    // The id equals the answer index, so ids are 0, 1, 2 within each group;
                    // RadioGroup uses these ids to keep only one button checked.
                    radioButton.id = i
                    radioButton.text = option_text
                    // Clicking a "skil" answer passes this question's display number and the
                    // target skil_category to jumpViewById. Clicking any other answer only logs,
                    // so rows hidden this way stay hidden.
                    radioButton.setOnClickListener {
                        Log.i(
                            "xym",
                            "answer_type:" + option_type
                        )
                        when(option_type){
                            "skil" ->{
                                jumpViewById(
                                    location,
                                    skil_category,
                                    View.GONE
                                )
                            }
                        }
                    }
                    radioGroup.addView(radioButton)
                    // indexOfChild is read after addView and counts fields inserted earlier, so
                    // each new field always lands right after its own button.
                    if (option_type == "select-fill") {
                        addChildEditTextForRadio(radioGroup, radioGroup.indexOfChild(radioButton))

                    }
                    if (i == it-1){
                        break
                    }
                    i++
                }
            }
        }
        titleLayout.addView(radioGroup)
        ll_content.addView(titleLayout)
    }
    //多选
    private fun addCheckBoxSubject(questionObj: JSONObject, ll_content: LinearLayout, index: Int) {
        // In this row the checkbox options and their fill-in fields are stacked vertically under
        // the title.
        var question_text = questionObj.getString("question")
        var question_id = questionObj.getString("question_id")
        var location = index
        // Must be cleared for each question, because addEditTextForCheckBox adds it to the insert
        // index.
        addEditNum = 0 //每次添加清零
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        // This is the count of children inflated from item_title before any checkbox is added.
        var headerChildCount = titleLayout.childCount
        titleLayout.setTag(question_id)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text = "$location. $question_text"

        titleLayout.orientation = LinearLayout.VERTICAL
        var options1 = questionObj.optJSONArray("answer_list")
        options1?.let {
            var j = 0
            it.length().let {
                while (j <= it - 1) {

                    var option = options1.getJSONObject(j)
                    var optionId = option.getString("answer_id")
                    var optionText = option.getString("answer")
                    var answer_type = option.getString("answer_type")
                    var skil_category = option.getString("skil_category")
                    var checkBox = CheckBox(this)
                    checkBox.text = optionText
                    titleLayout.addView(checkBox)
                    // Example: if item_title inflates with 2 children, option 0's checkbox sits at
                    // index 2 and its field goes to 0+1+2+0 = 3. Option 1's checkbox is then
                    // appended at 4, and its field goes to 1+1+2+1 = 5, again just after the
                    // checkbox.
                    if (answer_type == "select-fill") {
                        addEditTextForCheckBox(
                            checkBox,
                            titleLayout,
                            j + 1 + headerChildCount
                        )
                    } else if (answer_type == "skill") {
                        checkBox.setOnClickListener {

                        }
                    }
                    if (j == it-1)
                        break//跳出循环
                    j++
                }
            }
        }
        ll_content.addView(titleLayout)
    }

    /**
     * Builds a titled row with a three-entry image grid from item_image_grid. Its tag is the Int
     * index, not a string, so doViewById's id.toString() == tag test cannot match it, while
     * jumpViewById's toString().toInt() can.
     */
    private fun addImageSubject(index: Int, ll_content: LinearLayout) {
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        titleLayout.setTag(index)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text = "看图题：" + index
        var imageGridView =
            layoutInflater.inflate(R.layout.item_image_grid, null) as GridLayout
        var imageList = ArrayList<ReferenceImage>()
        for (i in 0..2) {
            imageList.add(
                ReferenceImage(
                    "",
                    ""
                )
            )

        }
        imageGridView.adapter =
            ImageAdapter(
                this,
                imageList
            )
        titleLayout.addView(imageGridView)

        ll_content.addView(titleLayout)
    }

    /**
     * Builds a bordered row with a date icon and a centered TextView; tapping the text opens the
     * TimePickerUtil that was given that TextView in init.
     */
    private fun addDateTimeSubject(questionObj:JSONObject,ll_content:LinearLayout,index: Int){
        var question_text = questionObj.getString("question")
        var question_id = questionObj.getString("question_id")
        var location = index
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        titleLayout.setTag(question_id)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text ="$location. $question_text"

        var llTime = LinearLayout(this)
        llTime.gravity = Gravity.CENTER
        llTime.setBackgroundResource(R.drawable.login_edittext_shape)
        var time = ImageView(this)
        time.setImageResource(R.mipmap.date)
        llTime.addView(time)
        var txtTime = TextView(this)
        txtTime.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 100
        )
        txtTime.hint ="请选择日期"
        txtTime.gravity = Gravity.CENTER
        var timePicker = TimePickerUtil(this)
        // The TextView is handed to the picker here; the numeric arguments are passed through
        // unchanged.
        timePicker.init(this, txtTime, 2020, 2025, 2020)

        txtTime.setOnClickListener {
            timePicker.show()
        }

        llTime.addView(txtTime)
        titleLayout.addView(llTime)
        ll_content.addView(titleLayout)

    }
    //选择附件
    private fun addUploadToolSubject(questionObj: JSONObject,ll_content: LinearLayout, index: Int){
        // Builds a horizontal RecyclerView of attachments backed by the shared photos list.
        var question_text = questionObj.getString("question")
        var question_id = questionObj.getString("question_id")
        var location = index
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        titleLayout.setTag(question_id)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text ="$location. $question_text"
        val rvPick =  layoutInflater.inflate(R.layout.item_pick_subject, null) as RecyclerView
        // Each file question replaces the stored adapter, so pickAdapter always points at the one
        // built last.
        pickAdapter = PickAdapter(this,photos,ArrayList())
        pickAdapter?.let {
            it.setOnItemClickListener(object:PickAdapter.OnItemClickListener{
                override fun onItemClick(v: View?, position: Int, tag: Int) {
                    // A click at position photos.size, one past the last photo, opens the picker;
                    // clicks on existing photos do nothing.
                    if (position == photos.size) {
                        // The cap of 9 matches maxSelectable(9 - photos.size) in ChooserImg, so
                        // the total never goes past 9 through this path.
                        if (photos.size >= 9 ){
                            Toast.makeText(this@NewPatientActivity, "最多上传9张附件", Toast.LENGTH_LONG).show()
                        } else{
                            ChooserImg()
                        }
                    }

                }
                override fun onItemLongClick(v: View?, position: Int, tag: Int) {


                }
            })
        }
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvPick.layoutManager=layoutManager
        rvPick.adapter =pickAdapter
        titleLayout.addView(rvPick)
        ll_content.addView(titleLayout)

    }
    //选择城市
    private fun addCitySubject(questionObj: JSONObject, ll_content: LinearLayout,index: Int){
        // Shared by area and hospital questions: a bordered row with an area icon and a TextView
        // that opens the city picker when tapped.
        var question_text = questionObj.getString("question")
        var question_id = questionObj.getString("question_id")
        var location = index
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        titleLayout.setTag(question_id)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text ="$location. $question_text"

        var llCity = LinearLayout(this)
        llCity.gravity = Gravity.CENTER
        llCity.setBackgroundResource(R.drawable.login_edittext_shape)
        var city = ImageView(this)
        city.setImageResource(R.mipmap.area)
        llCity.addView(city)
        var txtCity = TextView(this)
        txtCity.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 100
        )
        txtCity.gravity = Gravity.CENTER
        txtCity.hint ="请选择城市"
        var cityPick = CityPickerUtil()
        // A new picker call is made on each tap, with txtCity passed in as the target view.
        txtCity.setOnClickListener {
            cityPick.showJD(this,txtCity)
        }
        llCity.addView(txtCity)
        titleLayout.addView(llCity)
        ll_content.addView(titleLayout)
    }
    /**
     * Builds a row of score checkboxes, one per entry in answer_list; clicking one checks it and
     * every option whose value is not above it.
     */
    private fun addScoreSubject(questionObj: JSONObject,ll_content: LinearLayout,index: Int){
        var question_text = questionObj.getString("question")
        var question_id = questionObj.getString("question_id")
        var options = questionObj.optJSONArray("answer_list")
        var location = index
        var titleLayout = layoutInflater.inflate(R.layout.item_title, null) as LinearLayout
        titleLayout.setTag(question_id)
        var title = titleLayout.findViewById<TextView>(R.id.title)
        title.text ="$location. $question_text"
        var llScore = LinearLayout(this)
        llScore.orientation = LinearLayout.HORIZONTAL
        // options comes from optJSONArray and is used with no null check, so a score question
        // needs an answer_list.
        options.let {
            var i = 0
            while (i <=it.length() - 1){
                val scoreSub =layoutInflater.inflate(R.layout.item_score_subject, null) as CheckBox
                // The value itself becomes the label, and the click handler later parses both the
                // labels and the values with toInt, so every entry must read as an integer.
                scoreSub.text =options[i].toString()
                scoreSub.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View) {
                        var r =0
                        // Runs over every option on each click, so selecting a lower score also
                        // unchecks the boxes above it.
                        while (r <= it.length() - 1){
                            Log.i("xym","r:"+r+"sc:"+scoreSub.text.toString().toInt())
                            // Example: with values 1..5 and a click on 3, r = 0..2 give 1, 2, 3 <=
                            // 3 and are checked with white text, while r = 3, 4 give 4, 5 and are
                            // unchecked with black text.
                            if ((options[r].toString().toInt()<=scoreSub.text.toString().toInt())){
                                // llScore holds only these checkboxes, in answer order, so child r
                                // matches options[r].
                                var checkBox = llScore[r] as CheckBox
                                checkBox.setTextColor(ContextCompat.getColor(this@NewPatientActivity, R.color.white))
                                checkBox.isChecked =true
                            }else{
                                var checkBox = llScore[r] as CheckBox
                                checkBox.setTextColor(ContextCompat.getColor(this@NewPatientActivity, R.color.black))
                                checkBox.isChecked =false
                            }

                            if (r==it.length() - 1){
                                break
                            }
                            r++
                        }
                    }
                })
                llScore.addView(scoreSub)
                if (i==it.length() - 1){
                    break
                }
                i++

            }


        }

        titleLayout.addView(llScore)
        ll_content.addView(titleLayout)

    }

    /**
     * Adds an indented 100 px field directly after the radio button at addIndex; an EditText
     * inside a RadioGroup does not take part in the single-choice checking.
     */
    private fun addChildEditTextForRadio(radioGroup: RadioGroup, addIndex: Int) {

        var editText = EditText(this)
        editText.setBackgroundResource(R.drawable.login_edittext_shape)
        var editParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 100
        )
        editParams.leftMargin = DensityUtil.dip2px(this@NewPatientActivity, 30f)
        editText.layoutParams = editParams
        editText.hint ="请填写"
        editText.textSize = 14f
        editText.setPadding(10, 10, 10, 10)
        radioGroup.addView(editText, addIndex + 1)
    }

    /**
     * Inserts an indented field after a checkbox and ties its checked state to the field's text.
     */
    private fun addEditTextForCheckBox(checkBox: CheckBox, checkBoxLi: LinearLayout, checkIndex: Int) {
        var editText = EditText(this)
        editText.setBackgroundResource(R.drawable.login_edittext_shape)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing any text checks the box and clearing the text unchecks it, so the box always
            // reflects whether the field is empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(editText.text)) {
                    checkBox.isChecked = true
                } else {
                    checkBox.isChecked = false
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        var editParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 100
        )
        editParams.leftMargin = DensityUtil.dip2px(this@NewPatientActivity, 30f)
        editText.layoutParams = editParams
        editText.textSize = 14f
        editText.setPadding(20, 10, 20, 10)
        // addEditNum counts the fields already inserted above in this question, and adding it
        // shifts past them, as in the example in addCheckBoxSubject.
        checkBoxLi.addView(editText, checkIndex + addEditNum)
        addEditNum++
    }

    /**
     * For each section whose Int tag is in subids, it sets the given visibility on every row in
     * that section whose tag equals a childids value as a string.
     */
    private fun doViewById(subids: ArrayList<Int>, childids: ArrayList<Int>,visibility: Int) {
        var childCount = ll_root.getChildCount()

        var j = 0

        while (j <= childCount - 1) {
            val section = ll_root.getChildAt(j) as LinearLayout
            Log.i(
                "xym",
                "view  name:" + section.javaClass.simpleName + "___" + section.getTag()
            )
            for (ids in subids) {
                // The tag is the boxed Int set in testJsonData, so == compares values and section
                // 0 matches id 0.
                if (section.getTag() == ids) {
                    // Index 1 is ll_content in content_layout, the container that holds the
                    // question rows.
                    val content_ll = section.getChildAt(1) as LinearLayout
                    var questionCount = content_ll.childCount
                    var k = 0
                    while (k <= questionCount - 1) {
                        val singleView = content_ll.getChildAt(k)
                        for (id in childids) {
                            // Row tags are strings (question_id or sub_question_id), so the Int id
                            // is converted before comparing; an Int tag such as the one set in
                            // addImageSubject never matches.
                            if (id.toString() == singleView.getTag()) {
                                singleView.visibility = visibility
                            }
                        }

                        Log.i("xym", "childview  name:${singleView.javaClass.name}______id:" + singleView.getTag())
                        if (k == questionCount - 1) {
                            break//跳出循环
                        }
                        k++
                    }

                }
            }
            if (j == childCount - 1)
                break//跳出循环
            j++
        }

    }
    /**
     * Scans every section, not only the one holding the clicked question. locationIndex is the
     * display number of the clicked question, while the row tags hold question_id values.
     */
    private fun jumpViewById(locationIndex:Int,sujectId:Int,visibility: Int){
        var childCount = ll_root.getChildCount()

        var j = 0

        while (j <= childCount - 1) {
            val section = ll_root.getChildAt(j) as LinearLayout
            Log.i(
                "xym",
                "view  name:" + section.javaClass.simpleName + "___" + section.getTag()
            )


            // Assumes child 1 of every section is its ll_content, the same layout contract as in
            // doViewById.
            val content_ll = section.getChildAt(1) as LinearLayout
            var questionCount = content_ll.childCount
            var k = 0
            while (k <= questionCount - 1) {
                val singleView = content_ll.getChildAt(k)
                // Views whose question number (tag) is greater than locationIndex are hidden in
                // every section, unless their tag equals sujectId. Every tag must parse as an Int,
                // or toInt() throws.
                if (singleView.getTag().toString().toInt() > locationIndex) {
                    if (sujectId != singleView.getTag().toString().toInt()) {
                        singleView.visibility = visibility
                    }
                }

                Log.i("xym", "childview  name:${singleView.javaClass.name}______id:" + singleView.getTag())
                if (k == questionCount - 1) {
                    break//跳出循环
                }
                k++
            }

            if (j == childCount - 1)
                break//跳出循环
            j++
        }


    }
    private fun ChooserImg(){
        // Opens Matisse for images only, with numbered selection and camera capture through the
        // app's file provider. The result comes back to onActivityResult under
        // REQUEST_CODE_CHOOSE. maxSelectable(9 - photos.size) limits each pick to the remaining
        // room; for example, 6 stored photos allow 3 more.
        Matisse.from(this)
            .choose(MimeTypeManager.ofImage(), true)
            .countable(true)
            .capture(true)
            .captureStrategy(
                CaptureStrategy(
                    true,
                    "cn.symevia.android.humiraresearchtool.fileprovider",
                    "Pictures"
                )
            )
            .maxSelectable(9-photos.size)
            .gridExpectedSize(
                resources.getDimensionPixelSize(R.dimen.dp_m_60)
            )
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            .imageEngine(GlideEngine())
            .thumbnailScale(0.85f)
            .forResult(REQUEST_CODE_CHOOSE)
    }
    // 监听事件
    private fun setListener(scrollviewFlag: Boolean) {
        // A local copy shared by both listener lambdas; true means the latest tab selection came
        // from scrolling, so onTabSelected must not scroll again.
        var scrollFlag = scrollviewFlag
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                isTabFlag = true
                // A tab tap scrolls to the matching section. A selection made by the scroll
                // listener skips the scroll, which avoids jumping back to the top of the section.
                if (!scrollFlag) {
                    scrollView.scrollTo(0, ll_root.get(tab.position).top)
                }
                scrollFlag = false
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Marks the scroll so that any tab selected during this callback will not trigger a
        // scroll. It then, unless the scroll came from a tab tap, selects the tab of the section
        // that contains scrollY.
        scrollView.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            scrollFlag = true
            if (!isTabFlag) {
                val selectedTabPosition = tabLayout.selectedTabPosition
                var i = 0
                while (i < tabTitles.size) {
                    scrollIndex = i
                    // Clamping to size - 2 keeps getChildAt(scrollIndex + 1) in range when i
                    // reaches the last section.
                    if (scrollIndex + 1 >= tabTitles.size) {
                        scrollIndex = tabTitles.size - 2
                    }
                    val section: View = ll_root.getChildAt(i)
                    // Example: with section tops 0, 800 and 1500 and scrollY 900, i = 0 fails
                    // because 900 is not below 800, and i = 1 passes because 800 < 900 < 1500, so
                    // tab 1 is selected.
                    if (scrollY > section.top) {
                        val nextSection: View = ll_root.getChildAt(scrollIndex + 1)
                        if (scrollY < nextSection.top) {
                            if (selectedTabPosition != i) {
                                tabLayout.selectTab(tabLayout.getTabAt(scrollIndex))
                                break
                            }
                        }
                    }
                    // Handles scrolling past the last section's top, where no next section exists
                    // to bound the range.
                    val lastSection: View =
                        ll_root.getChildAt(tabTitles.size - 1)
                    if (scrollY > lastSection.top && selectedTabPosition != tabTitles.size - 1) {
                        tabLayout.selectTab(tabLayout.getTabAt(tabTitles.size - 1))
                        break
                    }
                    i++
                }
                // Cleared once the scan ends, so the next tab tap scrolls normally again.
                scrollFlag = false
            }
            // Cleared on every scroll, so isTabFlag only suppresses the scroll callback that
            // directly follows a tab selection.
            isTabFlag = false
        }

        // Only the left title-bar button is handled; it closes the screen.
        titlebar.setListener(object : CommonTitleBar.OnTitleBarListener {
            override fun onClicked(v: View?, action: Int, extra: String?) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON) { //点击左边按钮finish当前的activity
                    finish()
                }
            }
        })
        // Both buttons route to onClick, which chooses the action by view id.
        btn_save.setOnClickListener(this)
        btn_commit.setOnClickListener(this)

    }
    /**
     * Handles only a successful result for REQUEST_CODE_CHOOSE; cancelled or other requests leave
     * photos unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==REQUEST_CODE_CHOOSE){
            if (resultCode==Activity.RESULT_OK){
                // If the result is OK but data is null, a NullPointerException is thrown here.
                val result = data?.let { Matisse.obtainResult(it) }?: throw NullPointerException()
                for (i in result.indices){
                    // Each returned Uri is turned into a file path and appended, so new picks
                    // follow any photos already stored.
                    var path = FileUtils.getPath(this@NewPatientActivity,result[i])
                    photos.add(path)
                }
                // Only the adapter in pickAdapter, the last file question's, is refreshed, even
                // though all of them read the same photos list.
                pickAdapter?.notifyDataSetChanged()
            }
        }
    }
}
