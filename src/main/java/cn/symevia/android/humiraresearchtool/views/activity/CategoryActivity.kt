/*
 * Shows the categories for one patient in a three-column grid and opens a patient-detail screen
 * when a cell is tapped. The patient id from the launching intent is sent to CategoryPresenter,
 * whose success callback refills datas and refreshes the adapter. A reply from the detail screen
 * can replace the id, and result code 2 triggers a reload. The details flag from the launching
 * intent is passed unchanged to every detail screen.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.adapter.CategoryAdapter
import cn.symevia.android.humiraresearchtool.bean.CategoryBean
import cn.symevia.android.humiraresearchtool.bean.DataBean
import cn.symevia.android.humiraresearchtool.inteferce.ICategoryContract
import cn.symevia.android.humiraresearchtool.presenter.CategoryPresenter
import cn.symevia.android.humiraresearchtool.views.widget.CommonDecoration

import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_new_patient_list.*

class CategoryActivity : AppCompatActivity(), ICategoryContract.View {
    // The presenter gets this activity as its View, so its results arrive in onGetCategorySuccess
    // and onGetCategoryFailed.
    private val categoryPresenter = CategoryPresenter(this)
    var categoryAdapter: CategoryAdapter? = null
    var patient_id: String? = null
    // This same list object is handed to the adapter, and reloads change its contents in place
    // instead of assigning a new list.
    var datas: ArrayList<DataBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_patient_list)
        StatusBarUtils.setDarkMode(window)
        val details = intent.getBooleanExtra("details", false)
        patient_id = intent.getStringExtra("patient_id")
        // The request goes out before the adapter exists. onGetCategorySuccess guards the notify
        // with a safe call, and anything already in datas is shown once the adapter is built from
        // that list.
        getCategory()
        Log.d("dev_log", "分类 patient_id:$patient_id")
        categoryAdapter = CategoryAdapter(this, datas)
        rv_new_patient.layoutManager = GridLayoutManager(this, 3)
        rv_new_patient.addItemDecoration(CommonDecoration(this))
        rv_new_patient?.adapter = categoryAdapter
        categoryAdapter?.setOnItemClickListener(object : CategoryAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, tag: Int) {
                // The launching intent's id serves while none is known; one set by
                // onActivityResult is kept.
                if (TextUtils.isEmpty(patient_id)) patient_id = intent.getStringExtra("patient_id")
                // This local intent shadows the activity's own from here on, which is why the
                // launching intent's id is read on the line above it.
                val intent = Intent(this@CategoryActivity, NewPatientsActivity::class.java)
                intent.putExtra("position", position)
                intent.putExtra("details", details)
                if (!TextUtils.isEmpty(patient_id)) {
                    intent.putExtra("patient_id", patient_id)
                }
                // REQUEST_CODE_NEW_PATIENT lets onActivityResult recognise the reply from this screen.
                this@CategoryActivity.startActivityForResult(intent, REQUEST_CODE_NEW_PATIENT)

            }

            override fun onItemLongClick(view: View, position: Int, tag: Int) {

            }


        })
        titlebar.setListener { v, action, extra ->
            //按钮点击事件
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
    }

    // A null or empty id becomes an empty string before the call, so the non-null assertion cannot
    // throw. A launch without an id therefore sends "" and leaves patient_id as "".
    fun getCategory() {
        if (TextUtils.isEmpty(patient_id)) {
            patient_id = ""
        }
        categoryPresenter.getCategory(patient_id!!)
    }

    override fun onGetCategoryFailed(msg: String) {
        ToastUtils.showShortToast(this, msg)
    }

    override fun onGetCategorySuccess(info: CategoryBean) {
        datas.clear()
        datas.addAll(info.list)
        categoryAdapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A child that returns no patient_id leaves the known one in place.
        patient_id = data?.getStringExtra("patient_id") ?: patient_id
        if (requestCode == REQUEST_CODE_NEW_PATIENT && resultCode == 2) {
            getCategory()
        }
    }

    companion object {
        const val REQUEST_CODE_NEW_PATIENT = 17
    }
}
