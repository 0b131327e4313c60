/*
 * Shows a paged list of patient survey records, filtered by a completion tab and search text, with
 * pull-to-refresh and load-more. Every request goes through getPatientLog(is_finish, cursor,
 * search), and the answer comes back through onGetPatientLogSuccess or onGetPatientLogFailed. The
 * tab, search and refresh listeners share the fields is_finish, search and is_more with the
 * callbacks: each listener sets them before it asks, and is_more then decides whether the reply
 * replaces logs or extends it. setListener runs before init, so the first request may already be
 * out when the adapter is created.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.adapter.MyPatientAdapter
import cn.symevia.android.humiraresearchtool.bean.LogBean
import cn.symevia.android.humiraresearchtool.bean.PatientLogBean
import cn.symevia.android.humiraresearchtool.inteferce.IMyPatientContract
import cn.symevia.android.humiraresearchtool.presenter.MyPatientPresenter
import com.google.android.material.tabs.TabLayout
import com.kongzue.dialog.v3.WaitDialog
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import kotlinx.android.synthetic.main.activity_my_patient.*

class MyPatientActivity : AppCompatActivity(), View.OnClickListener, IMyPatientContract.View,
    MyPatientAdapter.OnItemClickListener {

    var myPatientAdapter: MyPatientAdapter? = null

    // False makes the next successful reply replace logs and true makes it append; only load-more
    // sets it true, and every other request resets it.
    var is_more = false

    private var myPatientPresenter = MyPatientPresenter(this)

    var logs: ArrayList<LogBean> = arrayListOf()

    var lm: LinearLayoutManager? = null

    // Completion filter sent as the first request argument: tab 0 sets "1", tab 1 sets "0".
    var is_finish: String = "1"

    // Last search text, reused by pull-to-refresh and load-more so they keep the current filter.
    var search:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_patient)
        setListener()
        // Both presenter callbacks dismiss this dialog.
        WaitDialog.show(this, "请稍候...");
        init()
    }

    fun init() {
        StatusBarUtils.setDarkMode(window)

        myPatientAdapter = MyPatientAdapter(this, logs)

        myPatientAdapter?.setOnItemClickListener(this)

        lm = LinearLayoutManager(this)
        rv_my_patient?.layoutManager = lm
        rv_my_patient?.adapter = myPatientAdapter
        setSeachViewStyle()
    }

    override fun onItemClick(view: View?, position: Int, tag: Int) {
        val intent = Intent(this,CategoryActivity::class.java)
        intent.putExtra("details",true)
        intent.putExtra("patient_id",logs[position].id)
        startActivity(intent)
    }

    fun setSeachViewStyle() {
        search_view.findViewById<View>(R.id.search_plate).background = null//去掉搜索框的下横线

        search_view.findViewById<View>(R.id.submit_area).background = null//去掉搜索框的小白块

        val textView = search_view.findViewById<View>(R.id.search_view).findViewById<TextView>(R.id.search_src_text)

        textView.textSize = 14f//搜索输入框字体大小

        textView.setTextColor(Color.GRAY)//搜索输入框字体颜色
    }

    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    private fun setListener() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Any tab switch starts again from the first page: is_more goes false and the cursor
            // argument is empty.
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        is_finish = "1"
                    }
                    1 -> {
                        is_finish = "0"
                    }
                }
                is_more = false
                myPatientPresenter.getPatientLog(is_finish,"","")
            }
        })
        // If tab 1 is not already selected, this fires onTabSelected, so the screen opens with
        // is_finish "0" and that tab's first page requested.
        tabLayout.selectTab(tabLayout.getTabAt(1))
        titlebar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }

        search_view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                search = newText.toString()
                is_more = false
                // Each text change sends a new first-page request, and an empty field asks for the
                // unfiltered list. Returning false leaves the SearchView's own handling in place.
                if (!TextUtils.isEmpty(newText)) {
                    myPatientPresenter.getPatientLog(is_finish,"",search)
                } else {
                    myPatientPresenter.getPatientLog(is_finish,"","")
                }
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                search = query.toString()
                is_more = false
                if (!TextUtils.isEmpty(query)) {
                    myPatientPresenter.getPatientLog(is_finish,"",query.toString())
                } else {
                    myPatientPresenter.getPatientLog(is_finish,"","")
                }
                return false
            }
        })

        // Closing drops the stored text and reloads without a filter; returning false lets the
        // SearchView still clear and close itself.
        search_view.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                search = ""
                is_more = false
                myPatientPresenter.getPatientLog(is_finish,"","")
                return false
            }
        })

        // Pull-to-refresh reloads the first page for the current tab and search.
        refreshLayout.setOnRefreshListener {
            is_more = false
            myPatientPresenter.getPatientLog(is_finish,"",search)
        }
        refreshLayout.setOnLoadMoreListener {
            is_more = true
            // 以最后一条记录的 id 作为分页起点
            if (logs.size>0) {
                // With 20 records shown, the 20th record's id goes out as the cursor, and the
                // reply is appended after them.
                myPatientPresenter.getPatientLog(is_finish,logs.last().id,search)
            } else {
                // With an empty list there is no id to continue from: no request, the load just ends.
                refreshLayout.finishLoadMore()
            }
        }
    }

    // logs is left untouched, and both the refresh and load-more indicators end as failed after
    // 1000 ms, whichever one was running.
    override fun onGetPatientLogFailed(msg: String) {
        WaitDialog.dismiss()
        ToastUtils.showShortToast(this, msg)
        refreshLayout.finishRefresh(1000,false, false)
        refreshLayout.finishLoadMore(1000,false, false)
    }

    override fun onGetPatientLogSuccess(info: PatientLogBean) {
        WaitDialog.dismiss()
        tv_patient_count.text = "患者总数：${info.patient_total}人"
        // Derived from the two totals: a patient_total of 50 with a not_finished_total of 12 shows
        // 38.
        tv_patient_finish.text = "完成调研：${info.patient_total-info.not_finished_total}人"
        // A refresh, tab switch or search replaces the list; a load-more appends the next page.
        if (!is_more)
            logs.clear()
        logs.addAll(info.list)
        myPatientAdapter?.notifyDataSetChanged()

        // Both indicators are ended, since this callback cannot tell which one started the
        // request.
        refreshLayout.finishRefresh(400)
        refreshLayout.finishLoadMore(400)

    }

    override fun onItemLongClick(view: View?, position: Int, tag: Int) {

    }
}
