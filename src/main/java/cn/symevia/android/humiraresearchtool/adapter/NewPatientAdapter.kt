/*
 * Turns one module's list of Problem questions into RecyclerView rows, choosing a layout and
 * holder for each question type and filling it with title, number, required marker, reference
 * images and answer widgets. getItemViewType maps the question_type string to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the holder to a fill
 * method. Answers are written straight into each Problem's or sub-question's value list in place,
 * so the data list keeps the user's input when rows scroll away and are rebound. Model rows reuse
 * the same fill methods for their sub-questions, and file rows share the static photo list and
 * picker adapter kept on NewPatientsActivity.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.bean.Answer
import cn.symevia.android.humiraresearchtool.bean.DepartBean
import cn.symevia.android.humiraresearchtool.bean.Problem
import cn.symevia.android.humiraresearchtool.bean.ReferenceImage
import cn.symevia.android.humiraresearchtool.bean.SubQuestionBean
import cn.symevia.android.humiraresearchtool.bean.Value
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.humiraresearchtool.utils.AddViewUtil
import cn.symevia.android.humiraresearchtool.utils.CityPickerUtil
import cn.symevia.android.humiraresearchtool.utils.DensityUtil
import cn.symevia.android.humiraresearchtool.utils.GlideEngine
import cn.symevia.android.humiraresearchtool.utils.TimePickerUtil
import cn.symevia.android.humiraresearchtool.utils.TimeUtils
import cn.symevia.android.humiraresearchtool.views.activity.NewPatientsActivity
import cn.symevia.android.humiraresearchtool.views.widget.GridLayout
import cn.symevia.android.humiraresearchtool.views.widget.LevelRadioPop
import cn.symevia.android.humiraresearchtool.views.widget.MDMRadioButton
import cn.symevia.android.humiraresearchtool.views.widget.MultiLineRadioGroup
import cn.symevia.android.humiraresearchtool.views.widget.SpaceItemDecoration
import cn.symevia.android.talkmed.kotlin.api.ApiCallBack

import com.matisse.Matisse
import com.matisse.MimeTypeManager
import com.matisse.entity.CaptureStrategy

import java.util.ArrayList
import java.util.Calendar

import org.angmarch.views.NiceSpinner
import org.angmarch.views.OnSpinnerItemSelectedListener

/**
 * mContext is cast to Activity for date, level-radio, matrix and image-chooser rows, so it must be
 * an Activity whenever such questions appear. modulePosition is never read here except to be
 * handed back unchanged through OnItemClickListener. The lists inside list items are mutated by
 * the fill methods.
 */
class NewPatientAdapter(var mContext: Context, var modulePosition: Int, var list: MutableList<Problem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The strings are compared with == against question_type in getItemViewType and fillModelText,
     * and the integers are only RecyclerView view-type ids, so the pairing between the two sets
     * lives in getItemViewType alone.
     */
    companion object {
        private val RADIO = "radio"
        private val CHECKBOX = "checkbox"
        private val TEXT = "text"
        private val NUMBER = "number"
        private val MODEL = "model"
        private val DATE = "date"
        private val MOBILE = "mobile"
        private val SCORE = "score"
        private val HOSPITAL = "hospital"
        private val AREA = "area"
        private val FILE = "file"
        private val MULTILINE_CHECKBOX = "multiline_checkbox"
        private val LEVELRADIO = "level_radio"
        private val MATRIX = "matrix"//矩阵单选
        private val SPINNER="spinner"
        /**
         * Text, number, mobile, area, hospital and date rows all inflate item_edittext and use
         * EditTextHolder but keep separate ids, so RecyclerView recycles each of them in its own
         * pool.
         */
        private val RADIOTYPE = 2
        private val CHECKBOXTYPE = 1
        private val TEXTTYPE = 4
        private val DATETYPE = 6
        private val HOSPITALTYPE = 9
        private val AREATYPE = 8
        private val SCORETYPE = 11
        private val FILETYPE = 10
        private val MOBILETYPE = 7
        private val NUMBERTYPE = 3
        private val MODELTYPE = 5
        private val MULTILINECHECKTYPE = 12
        private val LEVELRADIOTYPE = 13
        private val MATRIXTYPE = 14
        private val SPINNERTYPE=15

    }

    /**
     * Built once from mContext and reused for every row and for the views made inside model rows.
     */
    val mLayoutInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * When no listener is set, taps still update the value lists; only the callback is skipped.
     */
    var mOnItemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        /**
         * position receives the question number read from the title tag, not the adapter position.
         * jumpQid is an answer's skip_category, or the question number plus one when a clear
         * action runs.
         */
        fun onItemClick(modulePosition: Int, position: Int, jumpQid: Int)
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    /**
     * Each branch inflates with the parent but without attaching it, so the row takes its layout
     * params from the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            RADIOTYPE -> {
                //单选
                var view = mLayoutInflater.inflate(R.layout.item_radio, parent, false)
                return RadioHolder(view)
            }
            CHECKBOXTYPE -> {
                //多选
                var view = mLayoutInflater.inflate(R.layout.item_check, parent, false)
                return CheckHolder(view)
            }
            // Number, mobile, text, area, hospital and date share one layout; fillEditText later
            // sets the input type and picker from the question_type string.
            NUMBERTYPE -> {
                //数字
                var view = mLayoutInflater.inflate(R.layout.item_edittext, parent, false)
                return EditTextHolder(view)
            }
            MOBILETYPE -> {
                //手机
                var view = mLayoutInflater.inflate(R.layout.item_edittext, parent, false)
                return EditTextHolder(view)
            }
            TEXTTYPE -> {
                //文本
                var view = mLayoutInflater.inflate(R.layout.item_edittext, parent, false)
                return EditTextHolder(view)
            }
            AREATYPE -> {
                //地区
                var view = mLayoutInflater.inflate(R.layout.item_edittext, parent, false)
                return EditTextHolder(view)
            }
            HOSPITALTYPE -> {
                //医院
                var view = mLayoutInflater.inflate(R.layout.item_edittext, parent, false)
                return EditTextHolder(view)
            }
            DATETYPE -> {
                //日期
                var view = mLayoutInflater.inflate(R.layout.item_edittext, parent, false)
                return EditTextHolder(view)
            }
            SCORETYPE -> {
                //评分
                var view = mLayoutInflater.inflate(R.layout.item_score, parent, false)
                // The score row's options are inflated later, in fillScore, from the question's
                // score list.
                return ScoreHolder(view)
            }
            FILETYPE -> {
                //文件
                var view = mLayoutInflater.inflate(R.layout.item_file_upload, parent, false)
                return FileUploadHolder(view)
            }
            MODELTYPE -> {
                //模块
                var view = mLayoutInflater.inflate(R.layout.item_model, parent, false)
                return ModelHolder(view)
            }
            MULTILINECHECKTYPE -> {
                //多行多选
                var view = mLayoutInflater.inflate(R.layout.multiline_radio_group, parent, false)
                return MultiCheckboxHolder(view)
            }
            LEVELRADIOTYPE -> {
                //多级单选
                var view = mLayoutInflater.inflate(R.layout.item_level_radio, parent, false)
                return LevelRadioHolder(view)
            }
            MATRIXTYPE -> {
                //矩阵单选
                var view = mLayoutInflater.inflate(R.layout.item_matrix, parent, false)
                return MatrixHolder(view)
            }
            SPINNERTYPE->{
                var view = mLayoutInflater.inflate(R.layout.item_spinner, parent, false)
                return SpinnerHolder(view)
            }
            else -> {
                var view = mLayoutInflater.inflate(R.layout.item_radio, parent, false)
                return RadioHolder(view)
            }
        }


    }

    /**
     * Each branch passes the Problem's own lists, not copies, so anything the fill methods add or
     * remove is stored on list[position].
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RadioHolder) {
            //单选
            holder.apply {
                // apply only makes the holder the receiver; the holder is still passed explicitly
                // as this.
                fillRadio(this, position, list[position].answer_list, list[position].value, list[position].reference_image)
            }
        } else if (holder is CheckHolder) {
            //多选
            holder.apply {
                fillCheck(this, position, list[position].answer_list, list[position].value, list[position].reference_image)
            }

        } else if (holder is EditTextHolder) {
            holder.apply {
                fillEditText(this, list[position].question, list[position].question_type, position, list[position].value, list[position].reference_image)
            }

        } else if (holder is ScoreHolder) {
            holder.apply {
                fillScore(this, position, list[position].score, list[position].value, list[position].reference_image)
            }

        } else if (holder is FileUploadHolder) {
            holder.apply {
                // File rows get no reference images; only the value list is passed.
                fillFileUpload(this, position, list[position].value)
            }
        } else if (holder is ModelHolder) {
            holder.apply {
                fillModel(this, position, list[position].reference_image)
            }

        } else if (holder is MultiCheckboxHolder) {
            holder.apply {
                fillMultiLineCheckbox(this, position, list[position].answer_list, list[position].value, list[position].reference_image)
            }
        } else if (holder is LevelRadioHolder) {
            holder.apply {
                fillLevelRadio(this, position, list[position].answer_list, list[position].value, list[position].reference_image)
            }
        } else if (holder is MatrixHolder) {
            holder.apply {
                fillMatrix(this, position, list[position].reference_image)
            }

        }else if (holder is SpinnerHolder) {
            holder.apply {
                fillSpinner(this, position, list[position].answer_list, list[position].value, list[position].reference_image)
            }

        }

    }


    //填充单选模板
    private fun fillRadio(holder: RadioHolder, position: Int, answer_list: MutableList<Answer>, values: MutableList<Value>, reference_images: MutableList<ReferenceImage>) {
        // The question number is kept on the title tag because the click handlers below read it
        // back with toString().toInt() to report which question was answered.
        holder.title.tag = list!![position].num
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        //标题后的清除按钮
        setTitle(object:ClickableSpan(){
            override fun onClick(widget: View) {
                holder!!.radio_group.clearCheck()
                values.clear()
                mOnItemClickListener?.onItemClick(modulePosition,holder!!.title.tag.toString().toInt(),holder!!.title.tag.toString().toInt()+1)

            }

            // Keeps the link colour from ForegroundColorSpan in setTitle but removes the default
            // underline of a ClickableSpan.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds!!.isUnderlineText=false
            }

        },list!![position].num.toString()+"."+list!![position].question,holder.title)



        // Counts the select-fill options met so far. Every such option gets an EditText added
        // after its button, so the field of option k is read at child index k plus its tag.
        // Example: options 0 and 2 are select-fill; children are button0, field0, button1,
        // button2, field2; option 2 has tag 2 and its field sits at index 2 + 2 = 4.
        var realtag=1
        // The select-fill field being set up or restored below.
        var edittext=EditText(mContext)
        // A holder bound before starts without the buttons of the question it showed.
        holder.radio_group.removeAllViews()
        // Button id is the option index k, which the click handler uses to find its Answer in
        // answer_list.
        for (k in 0..answer_list.size - 1) {
            var radioButton = RadioButton(mContext)
            radioButton.id = k
            radioButton.text = answer_list!![k].answer
            //选项填空的选项
            radioButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Looked up at click time from the id rather than captured, so it always
                    // matches the answer_list passed to this bind.
                    val answer = answer_list[radioButton.id]
                    values.clear()
                    // A select-fill option saves the text of its own field (child id + tag) as
                    // answer_txt instead of the option label.
                    if (answer.answer_type == "select-fill") {
                        // Same index rule as realtag: option id plus its tag, e.g. option 2 with
                        // tag 2 reads child 4.
                        val fill = holder.radio_group.getChildAt(radioButton.id + radioButton.tag.toString().toInt()) as EditText
                        values.add(Value(answer.answer_id, fill.text.toString(), answer.skip_category))
                    } else {
                        values.add(Value(answer.answer_id, answer.answer, answer.skip_category))
                    }
                    // The chosen option's skip_category is sent as the jump target together with
                    // the question number from the title tag.
                    mOnItemClickListener?.onItemClick(modulePosition, holder.title.tag.toString().toInt(), answer.skip_category)
                }
            })
            holder.radio_group.addView(radioButton)
            // The tag is set before the field is added because both the add call and the lookups
            // use it to find the field's index.
            if (answer_list!![k].answer_type == "select-fill") {
                //选项填空
                radioButton.tag = realtag
                // Called after the button is added so the field follows its button in the radio
                // group.
                AddViewUtil.addChildEditTextForRadio(mContext, holder.radio_group, k, radioButton.tag.toString().toInt())
                edittext = holder.radio_group.getChildAt(k + radioButton.tag.toString().toInt()) as EditText
                // Text typed after choosing the option keeps its Value up to date.
                edittext.addTextChangedListener(RadioFillTextWatcher(RadioClickListener(this, answer_list, radioButton, holder, edittext, values),
                        answer_list[k].answer_id, answer_list[k].skip_category))
                //输入框获得焦点时选中对应的选项
                edittext.onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        if (hasFocus) {
                            radioButton.performClick()
                        }
                    }
                }
                // Only select-fill options advance the count, so plain options never shift later
                // field indices.
                realtag++
            }

            // Restores the saved choice: a stored Value with the same answer_id checks this
            // button, and for select-fill the saved answer_txt is written back into its field.
            for (z in 0..values.size-1) {
                Log.i("test","answer_id:"+values!![z].answer_id)
                if (values!![z].answer_id == answer_list[k].answer_id) {
                    radioButton.isChecked = true
                    if (answer_list[k].answer_type == "select-fill") {
                        edittext = holder.radio_group.getChildAt(radioButton.id + radioButton.tag.toString().toInt()) as EditText
                        edittext.setText(values!![z].answer_txt)
                    }
                }

            }
        }
    }

    /**
     * Appends the clear label to the title text and makes only that label clickable and tinted:
     * the spans run from title.length to the end, e.g. "3.Age" of length 5 gets spans from 5
     * onward.
     */
    private fun setTitle(span: ClickableSpan, title: String, titleTv: TextView) {

        val ssb = SpannableStringBuilder(title)
        ssb.append("   [清除]")
        ssb.setSpan(span, title.length, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The colour is an ARGB hex value: black with partial alpha.
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#66000000")), title.length, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan; without it
        // the clear link does nothing.
        titleTv.movementMethod = LinkMovementMethod.getInstance()
        titleTv.setText(ssb)
}
    //填充输入框
    private fun fillEditText(holder: EditTextHolder, title: String, type: String, position: Int, values: MutableList<Value>, reference_images: MutableList<ReferenceImage>) {
        //段落标题编号
        holder!!.title.tag = list!![position].num
        // The number prefix is replaced by the sub-question text when this is called from
        // fillModelText.
        holder!!.title.text = list!![position].num.toString() + "." + title
        //附图的位置
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        // Input type and picker are chosen from the question_type string each time the holder is
        // bound.
        if (type == TEXT) {
            holder.edittext.inputType = InputType.TYPE_CLASS_TEXT
        } else if (type == MOBILE) {
            holder.edittext.inputType = InputType.TYPE_CLASS_PHONE
            // Phone and area/hospital/date rows get an icon at the start of the input container.
            addTextIcon(holder, R.mipmap.phone)
        } else if (type == NUMBER) {
            holder.edittext.inputType = InputType.TYPE_CLASS_NUMBER

        } else if (type == AREA) {
            // Not focusable, so a tap opens the city picker instead of the keyboard.
            holder.edittext.isFocusable = false
            holder.edittext.hint = "请选择城市"
            addTextIcon(holder, R.mipmap.area)
            var cityPickerUtil = CityPickerUtil()
            holder.edittext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    cityPickerUtil.showJD(mContext, holder.edittext)
                }
            })
        } else if (type == DATE) {
            holder.edittext.isFocusable = false
            holder.edittext.hint = "请选择日期"
            addTextIcon(holder, R.mipmap.date)
            // Only question number 3 with no stored answer is prefilled with the current date, and
            // that text is saved as Value(0, date, 0) right away so it counts as answered.
            if (list!![position].num == 3 && values!!.size == 0) {
                holder.edittext.setText(TimeUtils.nowDateTime)
                values!!.add(Value(0, holder.edittext.text.toString(), 0))
            }
            // A new picker is created on each bind and tied to this row's field; tapping the field
            // opens it.
            var timePickerUtil = TimePickerUtil(mContext as Activity)
            timePickerUtil.init(mContext, holder.edittext, 1920, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.YEAR))
            holder.edittext.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            timePickerUtil.show()
                        }
                    }
            )

        } else if (type == HOSPITAL) {
            // Not focusable, so the hospital list dialog is the only way to fill it.
            holder.edittext.isFocusable = false
            holder.edittext.hint = "请选择医院"
            addTextIcon(holder, R.mipmap.area)
            holder.edittext.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The hospitals of api/hospital/rank, as on the register screen.
                    ApiHelper.api.getHospitalList().enqueue(ApiCallBack<DepartBean> {
                        if (isSuccess) {
                            val names = data!!.data.map { it.value }.toTypedArray()
                            AlertDialog.Builder(mContext).setItems(names) { _, which -> holder.edittext.setText(names[which]) }.show()
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            })
        }
        //输入内容保存为答案
        var textChange = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                values.clear()
                if (!TextUtils.isEmpty(holder.edittext.text)) {
                    values.add(Value(0, holder.edittext.text.toString(), 0))
                }
            }
        }
        // A holder bound before drops the watcher and the text of the question it showed.
        holder.edittext.removeTextChangedListener(holder.textChange)
        // The old watcher is removed before this reset so it does not clear the earlier question's
        // answer, and the new one is attached only afterwards so the reset does not clear this
        // question's answer.
        holder.edittext.setText("")
        // Kept on the holder so the next bind can detach exactly this watcher.
        holder.textChange = textChange
        holder.edittext.addTextChangedListener(textChange)
        // Writes each stored answer_txt into the field; the watcher is already attached at this
        // point.
        values?.apply {
            forEach {
                Log.i("mytest", "value" + it.answer_txt)
                holder!!.edittext.setText(it.answer_txt)
            }

        }
    }



    //填充多选单
    private fun fillCheck(holder: CheckHolder, position: Int, answer_list: MutableList<Answer>, values: MutableList<Value>, reference_images: MutableList<ReferenceImage>) {
        //段落标题编号
        holder.title!!.tag = list!![position].num
        holder.title!!.text = list!![position].num.toString() + "." + list!![position].question
        //附图的位置
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        // Same index scheme as realtag in fillRadio: the field of option z is read at child z plus
        // the option's tag inside content_ll.
        var realTag = 1
        // Options of a previously bound question are dropped before rebuilding.
        holder.content_ll.removeAllViews()
        for (z in 0..answer_list.size - 1) {
            var checkBox = CheckBox(mContext)
            checkBox.id = z
            checkBox.text = answer_list!![z].answer
            holder.content_ll.addView(checkBox)
            // answer_id and skip_category are fixed per option; answer and value are vars because
            // a select-fill field replaces them as the user types.
            val answer_id = answer_list[checkBox.id].answer_id
            var answer = answer_list[checkBox.id].answer
            val skip_category = answer_list[checkBox.id].skip_category
            // This Value is what a tick adds to the list, so for select-fill options it carries
            // the latest typed text.
            var value = Value(answer_id, answer, skip_category)
            if (answer_list[z].answer_type == "select-fill") {
                //选项填空
                checkBox.tag = realTag
                // The tag is assigned before the field is added because the add call and the
                // lookup below both use it for the field's index.
                AddViewUtil.addEditTextForCheckBox(mContext, checkBox, holder.content_ll, z, checkBox.tag.toString().toInt())
                val edittext = holder.content_ll.getChildAt(checkBox.id + checkBox.tag.toString().toInt()) as EditText
                edittext.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        //填写的内容替换选项的答案
                        val selected = values.remove(value)
                        answer = edittext.text.toString()
                        value = Value(answer_id, answer, skip_category)
                        if (selected) {
                            values.add(value)
                        }
                    }
                })
                realTag++
            }
            // A tick adds this option's current Value; an untick removes every entry with this
            // answer_id, which also covers an entry replaced by typed text.
            checkBox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (checkBox.isChecked) {
                        values.add(value)
                    } else {
                        values.removeAll { it.answer_id == answer_id }
                    }
                }
            })
            //判断是否选中

            for (i in values.indices) {
                if (values[i].answer_id == answer_list[z].answer_id) {
                    checkBox.isChecked = true
                    if (answer_list[z].answer_type == "select-fill") {
                        val edittext = holder.content_ll.getChildAt(checkBox.tag.toString().toInt() + z) as EditText
                        edittext.setText(values[i].answer_txt)
                    }
                }
            }
        }
    }

    //填充评星
    private fun fillScore(holder: ScoreHolder, position: Int, scoreList: MutableList<Int>, values: MutableList<Value>, reference_images: MutableList<ReferenceImage>) {
        //段落标题编号
        holder!!.title.tag = list!![position].num
        holder!!.title.text = list!![position].num.toString() + "." + list!![position].question
        //附图的位置
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        // Options are rebuilt on each bind in the same order as scoreList, so child i always
        // stands for scoreList[i].
        holder.content_ll.removeAllViews()
        for (z in 0..scoreList.size - 1) {
            // 设置 CheckBox 的样式

            var checkBox = mLayoutInflater.inflate(R.layout.item_score_subject, null) as CheckBox
            checkBox.text = scoreList!![z].toString()

            checkBox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //点击之后所有之前的都被选中
                    for (i in 0..(scoreList.size - 1)) {
                        if (scoreList[i] <= checkBox.text.toString().toInt()) {
                            // get(i) is the androidx.core ViewGroup index operator, returning the
                            // child at i.
                            var choose = holder.content_ll.get(i) as CheckBox
                            choose.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                            choose.isChecked = true
                            values.clear()
                            values!!.add(Value(0, checkBox.text.toString(), 0))
                        } else {
                            var cancelchoose = holder.content_ll.get(i) as CheckBox
                            cancelchoose.setTextColor(ContextCompat.getColor(mContext, R.color.black))
                            cancelchoose.isChecked = false
                        }
                    }
                }

            })
            holder.content_ll.addView(checkBox)
        }
        // Restores by checking the first N children, N being the stored answer_txt read as a
        // number; a stored "3" checks children 0, 1 and 2.
        if (values!!.size > 0 && !TextUtils.isEmpty(values[0].answer_txt)) {
            for (z in 0..values[0].answer_txt.toInt() - 1) {
                var check = holder.content_ll.get(z) as CheckBox
                check.isChecked = true
            }
        }


    }

    //填充附件
    private fun fillFileUpload(holder: FileUploadHolder, position: Int, values: MutableList<Value>) {

        //段落标题编号
        holder.title!!.tag = list!![position].num
        holder.title!!.text = list!![position].num.toString() + "." + list!![position].question
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        // The picker adapter works on the static NewPatientsActivity.photos list together with
        // this question's value list.
        var pickeradapter = PickAdapter(mContext!!, NewPatientsActivity.photos,values)
        pickeradapter.setOnItemClickListener(object : PickAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, from: Int) {
                // A click at the index equal to the photo count, one past the last photo, starts
                // adding; at 9 or more photos only a toast is shown.
                if (position == NewPatientsActivity.photos.size) {
                    if (NewPatientsActivity.photos.size >= 9) {
                        Toast.makeText(mContext, "最多上传9张附件", Toast.LENGTH_LONG).show()
                    } else {
                        // The stored answer is emptied before the chooser opens with request code
                        // 1; Matisse returns the picked images to the Activity's result handling.
                        values.clear()
                        ChooserImg(1, NewPatientsActivity.photos)
                    }

                }
            }

            override fun onItemLongClick(view: View?, position: Int, from: Int) {
            }

        })
        val manager = GridLayoutManager(mContext, 3)
        // The spacing decoration is added only the first time, so rebinding the same holder does
        // not stack spacing.
        if (holder.file_rv.itemDecorationCount == 0) holder.file_rv.addItemDecoration(SpaceItemDecoration(20))
        holder.file_rv.layoutManager = manager
        // The static adapter is replaced on each bind, so the Activity always reaches the adapter
        // of the latest bound file row.
        NewPatientsActivity.pickAdapter = pickeradapter
        holder.file_rv.adapter = NewPatientsActivity.pickAdapter
        // A stored answer rebuilds the shared photo list from each Value's answer_txt, after the
        // adapter has been attached to that same list.
        if (values.size > 0) {
            NewPatientsActivity.photos.clear()
            for (value in values) {
                NewPatientsActivity.photos.add(value.answer_txt)
            }
        }


    }

    //填充模块控件
    private fun fillModel(holder: ModelHolder, position: Int, reference_images: MutableList<ReferenceImage>) {

        //段落标题编号
        holder.title!!.tag = list!![position].num
        holder.title!!.text = list!![position].num.toString() + "." + list!![position].question
        //附图的位置
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        // Sub-question views of a previously bound model are dropped before one view per
        // sub_question is added.
        holder.content_ll.removeAllViews()
        for (item in list!![position].sub_question_list) {
            fillModelText(holder, item, position)
        }
    }

    //填充模块下的一项
    private fun fillModelText(holder: ModelHolder, subQuestionBean: SubQuestionBean, position: Int) {
        // Types not handled below keep this default layout and are added without being filled.
        var view: View = mLayoutInflater.inflate(R.layout.item_edittext, holder.content_ll, false)
        val type = subQuestionBean.question_type
        // Each branch makes a fresh view and holder and passes the parent's position, so titles,
        // tags and callbacks carry the parent question's number, while answers go to the
        // sub-question's own lists.
        if (type == RADIO) {
            view = mLayoutInflater.inflate(R.layout.item_radio, holder.content_ll, false)
            var radioholder = RadioHolder(view)
            fillRadio(radioholder, position, subQuestionBean.answer_list, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == CHECKBOX) {
            view = mLayoutInflater.inflate(R.layout.item_check, holder.content_ll, false)
            var checkholder = CheckHolder(view)
            fillCheck(checkholder, position, subQuestionBean.answer_list, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == NUMBER) {
            view = mLayoutInflater.inflate(R.layout.item_edittext, holder.content_ll, false)
            val editTextHolder = EditTextHolder(view)
            fillEditText(editTextHolder, subQuestionBean.question, subQuestionBean.question_type, position, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == MOBILE) {
            view = mLayoutInflater.inflate(R.layout.item_edittext, holder.content_ll, false)
            val editTextHolder = EditTextHolder(view)
            fillEditText(editTextHolder, subQuestionBean.question, subQuestionBean.question_type, position, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == TEXT) {
            view = mLayoutInflater.inflate(R.layout.item_edittext, holder.content_ll, false)
            val editTextHolder = EditTextHolder(view)
            // Text sub-items are given a fixed width of 250 dp instead of the layout's own width.
            val width = DensityUtil.dip2px(mContext!!, 250f)
            val params = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            view.layoutParams = params

            fillEditText(editTextHolder, subQuestionBean.question, subQuestionBean.question_type, position, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == AREA) {
            view = mLayoutInflater.inflate(R.layout.item_edittext, holder.content_ll, false)
            val editTextHolder = EditTextHolder(view)
            fillEditText(editTextHolder, subQuestionBean.question, subQuestionBean.question_type, position, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == HOSPITAL) {
            view = mLayoutInflater.inflate(R.layout.item_edittext, holder.content_ll, false)
            val editTextHolder = EditTextHolder(view)
            fillEditText(editTextHolder, subQuestionBean.question, subQuestionBean.question_type, position, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == DATE) {
            view = mLayoutInflater.inflate(R.layout.item_edittext, holder.content_ll, false)
            val editTextHolder = EditTextHolder(view)
            fillEditText(editTextHolder, subQuestionBean.question, subQuestionBean.question_type, position, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == SCORE) {
            view = mLayoutInflater.inflate(R.layout.item_score, holder.content_ll, false)
            var scoreHolder = ScoreHolder(view)
            fillScore(scoreHolder, position, subQuestionBean.score, subQuestionBean.value, subQuestionBean.reference_image)
        } else if (type == FILE) {
            view = mLayoutInflater.inflate(R.layout.item_file_upload, holder.content_ll, false)
            var fileholder = FileUploadHolder(view)
            fillFileUpload(fileholder, position, subQuestionBean.value)
        } else if (type == LEVELRADIO) {
            view = mLayoutInflater.inflate(R.layout.item_level_radio, holder.content_ll, false)
            var levelRadioHolder = LevelRadioHolder(view)
            fillLevelRadio(levelRadioHolder, position, subQuestionBean.answer_list, subQuestionBean.value, subQuestionBean.reference_image)
        }
        // Only layouts that contain sub_unit can show a unit; it is shown when unit text exists
        // and hidden otherwise.
        val unit = view.findViewById<TextView>(R.id.sub_unit)
        if (unit != null) {
            if (!TextUtils.isEmpty(subQuestionBean.unit)) {
                unit.visibility = View.VISIBLE
                unit.text = subQuestionBean.unit
            } else {
                unit.visibility = View.GONE
            }
        }
        // Replaces the numbered parent title that the fill method wrote, including the clear link
        // set for radio sub-questions, with the plain sub-question text, or hides the title when
        // that text is empty.
        val titleView = view.findViewById<TextView>(R.id.title)
        if (!TextUtils.isEmpty(subQuestionBean.question)) {
            titleView.visibility = View.VISIBLE
            titleView.text = subQuestionBean.question
        } else {
            titleView.visibility = View.GONE
        }
        holder.content_ll.addView(view)
    }

    //多行多选
    private fun fillMultiLineCheckbox(holder: MultiCheckboxHolder, position: Int, answer_list: MutableList<Answer>, values: MutableList<Value>, reference_images: MutableList<ReferenceImage>) {
        // The title is plain text here; clearing goes through the separate tv_clear_choose view
        // instead of a span.
        holder.title!!.text = list!![position].num.toString() + "." + list!![position].question
        //题号作为标题的标签
        holder.title!!.tag = list!![position].num
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        // Clearing unchecks all boxes, empties the answer and reports number plus one as the jump
        // target, as in fillRadio.
        holder.tv_clear_choose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                holder.radio_group.clearChecked()
                values.clear()
                mOnItemClickListener?.onItemClick(modulePosition,holder!!.title.tag.toString().toInt(),holder!!.title.tag.toString().toInt()+1)

            }
        })
        // Labels are collected in answer_list order, so the group's child index and the listener's
        // position both index answer_list.
        var listitem = ArrayList<String>()
        for (z in 0..answer_list.size - 1) {
            listitem.add(answer_list[z].answer)
        }
        //创建新的view，并添加新的答案数组
        holder.radio_group.removeAllViews()
        holder.radio_group.addAll(listitem)
        holder.radio_group.setSingleChoice(false)

        // A check adds the option's Value; an uncheck removes every entry with that answer_id.
        holder.radio_group.setOnCheckChangedListener(object : MultiLineRadioGroup.OnCheckedChangedListener {
            override fun onItemChecked(group: MultiLineRadioGroup, position: Int, checked: Boolean) {
                val answer = answer_list[position]
                if (checked) {
                    values.add(Value(answer.answer_id, answer.answer, answer.skip_category))
                } else {
                    values.removeAll { it.answer_id == answer.answer_id }
                }
            }
        })
        //之前是否已经确认答案
        for (z in 0..answer_list.size - 1) {
            for (i in 0..values.size - 1) {
                Log.i("test","answer_id:"+values!![i].answer_id)
                if (values!![i].answer_id == answer_list[z].answer_id) {
                    var checkBox = holder.radio_group.getChildAt(z) as CheckBox
                    checkBox.isChecked = true
                }
            }
        }


    }

    //多级单选
    private fun fillLevelRadio(holder: LevelRadioHolder, position: Int, answer_list: MutableList<Answer>, values: MutableList<Value>, reference_images: MutableList<ReferenceImage>) {
        holder.title!!.text = list!![position].num.toString() + "." + list!![position].question
        //题号作为标题的标签
        holder.title!!.tag = list!![position].num
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        // One popup per bind, shared by every button in this row to show the tapped option's text.
        var levelRadioPop = LevelRadioPop(mContext as Activity)
        // Unlike the radio clear link, this one only unchecks and empties the answer and does not
        // notify the listener.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                holder.radio_group.clearCheck()
                values.clear()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        setTitle(clickableSpan,list!![position].num.toString() + "." + list!![position].question,holder.title)
        // The scale ends show the first and last option texts; with no options they keep whatever
        // they showed before.
        if(answer_list.size>0){
            holder.tv_start_level.text=answer_list[0].answer
            holder.tv_end_level.text=answer_list[answer_list.size-1].answer
        }
        // Screen width is used only for the popup's horizontal offset below.
        val width=DensityUtil.SCREEN_WIDTH

        //创建新的view，并添加新的答案数组
        holder.radio_group.setGravity(Gravity.CENTER)
        holder.radio_group.removeAllViews()
        // Button id is the option index, which the click handler uses to read answer_list.
        for (z in 0..answer_list.size - 1) {
            val radioButton=MDMRadioButton(mContext)
            radioButton.id=z
            radioButton.buttonDrawable = null
            val drawable = ContextCompat.getDrawable(mContext, R.drawable.radiobutton_selector)
            drawable!!.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
            radioButton.setCompoundDrawables(drawable, null, null, null)
            val height = mContext.resources.getDimension(R.dimen.dp_50).toInt()

            // Zero width with weight 1 makes all buttons share the row equally.
            val buttonParams = RadioGroup.LayoutParams(0, height, 1f)
            buttonParams.gravity= Gravity.CENTER
            radioButton.layoutParams =buttonParams
            radioButton.gravity=Gravity.CENTER
            radioButton!!.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val answer_id = answer_list!![radioButton.id].answer_id
                    val answer_txt = answer_list!![radioButton.id].answer
                    val category = answer_list!![radioButton.id].skip_category
                    levelRadioPop.setText(answer_txt)
                    // The horizontal offset is minus half of one button's share of the screen plus
                    // 10 dp, with integer division: a 1080 px width and 5 options give -108 px
                    // plus 10 dp.
                    levelRadioPop.showPopuwindow(radioButton,-width/answer_list.size/2+ DensityUtil.dip2px(mContext,10f),mContext.resources.getDimension(R.dimen.dp_35).toInt())
                    var value = Value(answer_id, answer_txt, category)
                    // A level radio keeps a single answer, so each tap replaces the list with one
                    // Value.
                    values!!.clear()
                    values!!.add(value)
                }

            })
            holder.radio_group.addView(radioButton)
            //之前是否已经确认答案
            for (i in 0..values.size - 1) {
                if (values!![i].answer_id == answer_list!![z].answer_id) {
                    radioButton.isChecked = true
                }
            }

        }


    }

    //矩阵单选
    private fun fillMatrix(holder: MatrixHolder, position: Int, reference_images: MutableList<ReferenceImage>) {
        //段落标题编号
        holder.title!!.tag = list!![position].num
        //附图的位置
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)
        //整个矩阵的子问题集合
        val subQuestionBeanList = list!![position].sub_question_list

        //矩阵表头的容器
        val headerRow = LinearLayout(mContext)
        holder.content_ll!!.removeAllViews()
        holder.content_ll!!.addView(headerRow)
        val width=DensityUtil.SCREEN_WIDTH

        // Clearing empties the value list of every sub-question and unchecks every RadioGroup
        // found directly inside the LinearLayout children of content_ll; nothing is reported to
        // the listener.
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                for (i in subQuestionBeanList.indices) {
                    subQuestionBeanList[i].value.clear()
                }
                for (i in 0 until holder.content_ll.childCount) {
                    val row = holder.content_ll.getChildAt(i)
                    if (row is LinearLayout) {
                        for (j in 0 until row.childCount) {
                            val group = row.getChildAt(j)
                            if (group is RadioGroup) {
                                group.clearCheck()
                            }
                        }
                    }
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        setTitle(clickableSpan,list!![position].num.toString() + "." + list!![position].question,holder.title)
        // One popup shared by all rows shows the tapped option's text.
        val pop = LevelRadioPop(mContext as Activity)
        for (i in 0..subQuestionBeanList.size-1){
            val rowLayout = LinearLayout(mContext)
            rowLayout.orientation = LinearLayout.VERTICAL
            //矩阵子问题的选项
            val contentRg = RadioGroup(mContext)
            // The row index is kept on the group's tag so each click handler reads back which
            // sub-question it belongs to.
            contentRg.tag=i
            contentRg!!.orientation = LinearLayout.HORIZONTAL
            //子问题的问题
            val contentView = TextView(mContext)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            // Sizes in dp are converted to pixels and then used as text size in sp.
            contentView.textSize = DensityUtil.dip2px(mContext, 5f).toFloat()
            params.leftMargin = DensityUtil.dip2px(mContext, 15f)
            params.topMargin = DensityUtil.dip2px(mContext, 10f)
            contentView.layoutParams = params
            contentView.text = subQuestionBeanList[i].question + "："
            rowLayout.addView(contentView)
            for (j in 0..subQuestionBeanList[i].answer_list.size-1){
                //设置线性容器的表头（只添加一次）
                if(headerRow!!.childCount < subQuestionBeanList[i].answer_list.size) {
                    headerRow.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray))
                    val headerTextView = TextView(mContext)
                    headerTextView.gravity = Gravity.CENTER
                    headerTextView.textSize = DensityUtil.dip2px(mContext, 5f).toFloat()
                    // Each header cell gets an equal share of the screen width, with weight 1
                    // spreading any remainder.
                    val itemWidth= width/subQuestionBeanList[i].answer_list.size
                    headerTextView.layoutParams = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    headerTextView.setPadding(0, DensityUtil.dip2px(mContext, 15f), 0, DensityUtil.dip2px(mContext, 15f))
                    headerTextView.text=subQuestionBeanList!![i].answer_list[j].answer
                    headerRow!!.gravity=Gravity.CENTER_VERTICAL
                    headerRow!!.addView(headerTextView)
                }
                val radioButton=MDMRadioButton(mContext)
                radioButton.buttonDrawable = null
                // Button id is the option index, which the click handler uses to read this row's
                // answer_list.
                radioButton.id = j
                val drawable = ContextCompat.getDrawable(mContext, R.drawable.radiobutton_selector)
                drawable!!.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
                radioButton.setCompoundDrawables(drawable, null, null, null)
                val height = mContext.resources.getDimension(R.dimen.dp_50).toInt()

                val buttonParams = RadioGroup.LayoutParams(0, height, 1f)
                buttonParams.gravity= Gravity.CENTER
                radioButton.layoutParams =buttonParams
                radioButton.gravity=Gravity.CENTER
                radioButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        // The list written is the sub-question's own value list, picked by the row
                        // index kept on the group's tag.
                        var values=subQuestionBeanList[contentRg.tag.toString().toInt()].value
                        val answer_id = subQuestionBeanList!![contentRg!!.tag.toString().toInt()]!!.answer_list.get(radioButton!!.id)!!.answer_id
                        val answer_txt = subQuestionBeanList!![contentRg!!.tag.toString().toInt()]!!.answer_list.get(radioButton!!.id).answer
                        val category = subQuestionBeanList!![contentRg!!.tag.toString().toInt()]!!.answer_list.get(radioButton!!.id).skip_category
                        pop.setText(answer_txt)
                        // The popup offset follows the same formula as in fillLevelRadio, using
                        // this row's option count.
                        pop.showPopuwindow(radioButton,-width/subQuestionBeanList!![contentRg!!.tag.toString().toInt()]!!.answer_list.size/2+ DensityUtil.dip2px(mContext,10f),mContext.resources.getDimension(R.dimen.dp_35).toInt())
                        values!!.clear()
                        values!!.add(Value(answer_id, answer_txt, category))
                    }
                })
                // Restores the check of the option whose answer_id is stored for this row.
                for (value in subQuestionBeanList!![contentRg.tag.toString().toInt()].value) {
                    Log.i("temp","name:"+value.answer_txt)
                    if (value.answer_id == subQuestionBeanList!![i].answer_list.get(j).answer_id) {
                        radioButton.isChecked = true
                    }
                }
                contentRg.addView(radioButton)
            }
            rowLayout.addView(contentRg)
            // Rows follow the header in sub_question_list order.
            holder.content_ll!!.addView(rowLayout)
        }


    }

    //spinner单选
    private fun fillSpinner(holder: SpinnerHolder, position: Int, answer_list: MutableList<Answer>, values: MutableList<Value>, reference_images: MutableList<ReferenceImage>){
        //段落标题编号
        holder!!.title.tag = list!![position].num
        holder.title.text = list!![position].num.toString() + "." + list!![position].question
        //附图的位置
        fillPhotoSubject(holder.gv_photo, reference_images)
        setRequiredVisibility(holder.iv_required, list!![position].is_required)

        //选项的数组
        var nameList=ArrayList<String>()
        // Option texts are collected in answer_list order, so the spinner's selected position
        // indexes answer_list.
        for (z in 0..answer_list.size - 1) {
            nameList.add(answer_list[z].answer)
        }

        val names = nameList.toTypedArray()
        //生成列表适配器
        var adapter=ArrayAdapter(mContext,android.R.layout.simple_spinner_item,names)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The spinner receives its items from nameList.
        holder.spinner.attachDataSource(nameList)
        //如果之前选过
        if(values!!.size>0){
            holder.spinner.text=values!![0].answer_txt
        }

        holder.spinner.setOnSpinnerItemSelectedListener(object : OnSpinnerItemSelectedListener {
            // The selected position indexes answer_list, and the answer is replaced by that one
            // option's Value.
            override fun onItemSelected(parent: NiceSpinner?, view: View?, position: Int, id: Long) {
                val answer = answer_list[position]
                values.clear()
                values.add(Value(answer.answer_id, answer.answer, answer.skip_category))
            }
        })
    }

    //单行文本框添加icon
    private fun addTextIcon(holder: EditTextHolder, res: Int) {
        // The field's own background is removed and drawn on its container instead, so the icon
        // and the field sit inside one shape.
        holder.edittext.background = null
        holder!!.ll_editext.setBackgroundResource(R.drawable.login_edittext_shape)
        val imageView = ImageView(mContext)
        imageView.setImageResource(res)
        // The icon of a holder bound before is replaced, not piled up.
        if (holder.ll_editext.getChildAt(0) is ImageView) holder.ll_editext.removeViewAt(0)
        holder.ll_editext.addView(imageView, 0)
    }

    /**
     * The image grid is made visible when there are images; with none it keeps whatever visibility
     * it had, while the adapter is always replaced.
     */
    private fun fillPhotoSubject(gridLayout: GridLayout, images: MutableList<ReferenceImage>) {
        if(images.size>0){
            gridLayout!!.visibility=View.VISIBLE
        }

        gridLayout!!.adapter = ImageAdapter(mContext, images)
    }

    /**
     * Only is_required equal to 1 shows the required marker; any other value hides it.
     */
    private fun setRequiredVisibility(imageView: ImageView, isRequired: Int) {
        if (isRequired == 1) {
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
        }

    }

    //添加图片
    fun ChooserImg(requestCode: Int, photos: MutableList<String>) {
        Matisse.from(mContext as Activity)
            .choose(MimeTypeManager.ofImage(), true)
            .countable(true)//选择后右上角有没有序号显示
            .capture(true)//拍照
            .captureStrategy(CaptureStrategy(true, "cn.symevia.android.humiraresearchtool.fileprovider", "Pictures"))
            .maxSelectable(9 - photos.size)//最大选择
            .gridExpectedSize(mContext.resources.getDimensionPixelSize(R.dimen.dp_m_60))//图片预览大小
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏显示
            .imageEngine(GlideEngine())//图片加载引擎
            .thumbnailScale(0.85f)//拾取缩放尺寸
            .forResult(requestCode)//启动回调


    }

    /**
     * One row per Problem; sub-questions of model and matrix rows are drawn inside their parent
     * row.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Exact string comparison on question_type; an unknown type falls through to RecyclerView's
     * default of 0, which onCreateViewHolder shows as a radio row.
     */
    override fun getItemViewType(position: Int): Int {
        if (list!![position].question_type == CHECKBOX) {
            return CHECKBOXTYPE
        } else if (list!![position].question_type == RADIO) {
            return RADIOTYPE
        } else if (list!![position].question_type == TEXT) {
            return TEXTTYPE
        } else if (list!![position].question_type == MOBILE) {
            return MOBILETYPE
        } else if (list!![position].question_type == NUMBER) {
            return NUMBERTYPE
        } else if (list!![position].question_type == AREA) {
            return AREATYPE
        } else if (list!![position].question_type == HOSPITAL) {
            return HOSPITALTYPE
        } else if (list!![position].question_type == DATE) {
            return DATETYPE
        } else if (list!![position].question_type == SCORE) {
            return SCORETYPE
        } else if (list!![position].question_type == FILE) {
            return FILETYPE
        } else if (list!![position].question_type == MODEL) {
            return MODELTYPE
        } else if (list!![position].question_type == MULTILINE_CHECKBOX) {
            return MULTILINECHECKTYPE
        } else if (list!![position].question_type == LEVELRADIO) {
            return LEVELRADIOTYPE
        } else if (list!![position].question_type == MATRIX) {
            return MATRIXTYPE
        } else if (list!![position].question_type == SPINNER) {
            return SPINNERTYPE
        }
        return super.getItemViewType(position)
    }

    //单选
    class RadioHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var radio_group: RadioGroup = itemView.findViewById(R.id.radio_group)

    }

    //多选
    class CheckHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var content_ll: LinearLayout = itemView.findViewById(R.id.content_ll)

    }

    //编辑输入框
    class EditTextHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var edittext: EditText = itemView.findViewById(R.id.edittext)
        var ll_editext: LinearLayout = itemView.findViewById(R.id.ll_editext)
        /**
         * The watcher attached by the last bind, kept so fillEditText can remove it before
         * attaching a new one.
         */
        var textChange: TextWatcher? = null
    }

    //文件附件
    class FileUploadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var file_rv: RecyclerView = itemView.findViewById(R.id.file_rv)
    }

    //评分
    class ScoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var content_ll: LinearLayout = itemView.findViewById(R.id.content_ll)
    }

    //模块
    class ModelHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var content_ll: LinearLayout = itemView.findViewById(R.id.content_ll)
    }

    //多行多选
    class MultiCheckboxHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        /**
         * Looked up by multi_line_radiogroup rather than radio_group; its children are read back
         * as CheckBoxes in fillMultiLineCheckbox.
         */
        var radio_group: MultiLineRadioGroup = itemView.findViewById(R.id.multi_line_radiogroup)
        var tv_clear_choose: TextView = itemView.findViewById(R.id.tv_clear_choose)
    }

    /**
     * Holder for level radio rows: title, marker, image grid, button group and the two scale end
     * labels.
     */
    class LevelRadioHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var radio_group: RadioGroup = itemView.findViewById(R.id.radio_group)
        var tv_start_level:TextView=itemView.findViewById(R.id.tv_start_level)
        var tv_end_level:TextView=itemView.findViewById(R.id.tv_end_level)
    }

    /**
     * Holder for matrix rows; the header and every question row are built inside content_ll.
     */
    class MatrixHolder( itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var content_ll: LinearLayout = itemView.findViewById(R.id.content_ll)
    }

    /**
     * Holder for spinner rows; the spinner is found by nice_spinner.
     */
    class SpinnerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.title)
        var iv_required: ImageView = itemView.findViewById(R.id.iv_required)
        var gv_photo: GridLayout = itemView.findViewById(R.id.gv_photo)
        var spinner: NiceSpinner = itemView.findViewById(R.id.nice_spinner)
    }
}
