/*
 * Loads a department list through MyDepartmentPresenter and shows it in a RecyclerView, reusing
 * the new-patient-list layout with a new title. onCreate sends the request and then builds the
 * adapter over datas. The presenter replies through onGetHospitalListSuccess, which refills datas
 * and redraws the list, or through onGetHospitalListFailed.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.adapter.MyDepartmentAdapter
import cn.symevia.android.humiraresearchtool.bean.DateBean
import cn.symevia.android.humiraresearchtool.bean.DepartBean
import cn.symevia.android.humiraresearchtool.inteferce.IMyDepartmentContract
import cn.symevia.android.humiraresearchtool.presenter.MyDepartmentPresenter
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_new_patient_list.*

class MyDepartmentActivity : AppCompatActivity(), IMyDepartmentContract.View {

    var myDepartmentAdapter: MyDepartmentAdapter? = null

    private val myDepartmentPresenter = MyDepartmentPresenter(this)

    // One list object for the activity's life: success clears and refills it in place rather than
    // assigning a new list, so the object handed to the adapter in onCreate is the one that
    // changes.
    var datas: ArrayList<DateBean> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_patient_list)
        StatusBarUtils.setDarkMode(window)
        titlebar.centerTextView.text = "我的科室"
        // The request goes out before the adapter exists; the safe call in the success callback
        // means a reply with no adapter yet only fills datas.
        getHospitalList()
        myDepartmentAdapter = MyDepartmentAdapter(this, datas)
        val lm = LinearLayoutManager(this)
        rv_new_patient?.layoutManager = lm
        rv_new_patient?.adapter = myDepartmentAdapter
        myDepartmentAdapter?.setOnItemClickListener(object : MyDepartmentAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, tag: Int) {
            }

            override fun onItemLongClick(view: View, position: Int, tag: Int) {
            }
        })
        titlebar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
    }

    fun getHospitalList() {
        myDepartmentPresenter.getHospitalList()
    }

    // Only a toast; datas keeps whatever rows it already held.
    override fun onGetHospitalListFailed(msg: String) {
        ToastUtils.showShortToast(this, msg)
    }

    // Replaces rather than appends, so two successes of 5 departments each still leave 5 rows.
    override fun onGetHospitalListSuccess(info: DepartBean) {
        datas.clear()
        datas.addAll(info.data)
        myDepartmentAdapter?.notifyDataSetChanged()
    }
}
