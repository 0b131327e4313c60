/*
 * Home screen shown after login: it fills a banner, a three-column menu grid, shortcut icons and
 * the user's name, then sends taps to other activities or to WebViewActivity with a URL and title.
 * On creation it asks for storage and camera permissions, showing the privacy dialog on the first
 * grant and looping back through dialogs or app settings on refusal. Logging out through
 * LoginPresenter and receiving any MsgEvent both clear the stored token and user JSON and return
 * to LoginActivity. The MainPresenter.setModule result decides whether the department and report
 * shortcuts are visible.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import cn.bingoogolapple.bgabanner.BGABanner
import cn.symevia.android.humiraresearchtool.Constant
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.adapter.MenuAdapter
import cn.symevia.android.humiraresearchtool.bean.LoginBean
import cn.symevia.android.humiraresearchtool.bean.MenuBean
import cn.symevia.android.humiraresearchtool.bean.SetModuleBean
import cn.symevia.android.humiraresearchtool.bean.User
import cn.symevia.android.humiraresearchtool.bean.VcCodeBean
import cn.symevia.android.humiraresearchtool.event.MsgEvent
import cn.symevia.android.humiraresearchtool.inteferce.ILoginContract
import cn.symevia.android.humiraresearchtool.inteferce.IMainContract
import cn.symevia.android.humiraresearchtool.presenter.LoginPresenter
import cn.symevia.android.humiraresearchtool.presenter.MainPresenter
import cn.symevia.android.humiraresearchtool.utils.SharePreferenceUtils
import cn.symevia.android.humiraresearchtool.views.widget.CommonDecoration
import cn.symevia.android.humiraresearchtool.views.widget.PrivacyDialog

import com.bumptech.glide.Glide
import com.lljjcoder.style.citylist.Toast.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wuhenzhizao.titlebar.statusbar.StatusBarUtils

import io.reactivex.functions.Consumer

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements both view contracts, but the login and verification-code callbacks are left empty, so
 * the only LoginPresenter result this screen reacts to is the one from outLogin.
 */
class MainActivity : AppCompatActivity(), ILoginContract.View, IMainContract.View {
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    var exittime = 0L
    /**
     * Both presenters are built when the field initialises, with this activity as their view, and
     * the properties are non-null, so the later !! calls never throw.
     */
    private var loginPresenter = LoginPresenter(this)
    private var mainPresenter = MainPresenter(this)

    companion object {
        const val TAG = "MainActivity"
        const val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1001
    }

    //手机号登录
    override fun onLoginSuccess(info: LoginBean) {
    }

    override fun onLoginFailed(msg: String) {
    }

    //发送验证码
    override fun onGetCodeFailed(msg: String) {
    }

    override fun onGetCodeSuccess(info: VcCodeBean) {
    }

    /**
     * setContentView must come before any synthetic view access in initView, setListener and
     * fillUserInfo. The EventBus registration here is undone in onDestroy, and setModule is called
     * last so its callback finds the shortcut views already in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        StatusBarUtils.setDarkMode(window)
        requestStorageAndCameraPermissions()
        initView()
        setListener()
        fillUserInfo()
        mainPresenter!!.setModule()
    }

    /**
     * Menu items in display order; the click handler in initView maps grid positions to actions by
     * this same order, so reordering entries changes what each tile opens.
     */
    private val listDatas = ArrayList<MenuBean>()

    private fun initView() {

        //广告图
        banner_guide_content.setAdapter(BGABanner.Adapter<ImageView, Int> { banner, view, model, position ->
            Glide.with(this)
                .load(model)
                .placeholder(R.mipmap.load_img)
                .error(R.mipmap.load_img)
                .centerCrop()
                .dontAnimate()
                .into(view!!)
        })
        //广告Data
        banner_guide_content.setData(Arrays.asList(R.mipmap.banner_one, R.mipmap.banner_two), Arrays.asList("", ""))

        // Fills the list before the adapter is built from it, so the grid starts with all nine
        // entries.
        loadMenuData()

        // Nine items across three columns give a 3×3 grid.
        recyclerview.setLayoutManager(GridLayoutManager(this, 3))
        recyclerview.addItemDecoration(CommonDecoration(this))
        val adapter = MenuAdapter(this, listDatas)
        adapter.setOnItemClickListener(object : MenuAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, tag: Int) {
                // The position index follows loadMenuData's order, and the tag argument is
                // ignored. Position 6 opens Constant.ECHARTS, and the article entries append a
                // fixed suffix to Constant.ARTICLE; for example, position 3 ("病情评估工具") loads
                // Constant.ARTICLE + "5". The title comes from the tapped MenuBean, so the web
                // page header matches the tile label.
                when (position) {
                    0 -> {
                        // Resets the stored patient_id to empty before CategoryActivity opens, the
                        // same as the new-patient shortcut icon does.
                        SharePreferenceUtils.put("patient_id", "")
                        val intent = Intent(this@MainActivity, CategoryActivity::class.java)
                        startActivity(intent)
                    }
                    1 -> {
                        val intent = Intent(this@MainActivity, MyPatientActivity::class.java)
                        startActivity(intent)
                    }
                    2 -> {
                        var url = Constant.ARTICLE + "3"
                        jumpWebView(url, listDatas.get(position).title)
                    }
                    3 -> {
                        var url = Constant.ARTICLE + "5"
                        jumpWebView(url, listDatas.get(position).title)
                    }
                    4 -> {
                        var url = Constant.ARTICLE + "4"
                        jumpWebView(url, listDatas.get(position).title)
                    }
                    5 -> {
                        var url = Constant.ARTICLE + "6"
                        jumpWebView(url, listDatas.get(position).title)
                    }
                    6 -> {
                        var url = Constant.ECHARTS
                        jumpWebView(url, listDatas.get(position).title)
                    }
                    7 -> {
                        val intent = Intent(this@MainActivity, MyDepartmentActivity::class.java)
                        startActivity(intent)
                    }
                    8 -> {
                        var url = Constant.ARTICLE + "7"
                        jumpWebView(url, listDatas.get(position).title)
                    }
                }
            }
        })
        recyclerview.setAdapter(adapter)
    }

    private fun loadMenuData() {
        listDatas.add(MenuBean("新增患者", R.mipmap.xzhz))
        listDatas.add(MenuBean("我的患者", R.mipmap.wdhz))
        listDatas.add(MenuBean("临床表现", R.mipmap.lcbx))
        listDatas.add(MenuBean("病情评估工具", R.mipmap.bqpg))
        listDatas.add(MenuBean("诊断标准", R.mipmap.zdbz))
        listDatas.add(MenuBean("治疗方案", R.mipmap.zlfa))
        listDatas.add(MenuBean("数据分析", R.mipmap.sjfx))
        listDatas.add(MenuBean("我的科室", R.mipmap.wdks))
        listDatas.add(MenuBean("患者服务", R.mipmap.hzfw))
    }

    /**
     * Sends the page through the "url" and "title" extras, the same keys the dynamic-report
     * shortcut in setListener sets by hand.
     */
    private fun jumpWebView(url: String, title: String) {
        var intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The shortcut icons repeat grid items 0, 1, 6 and 7. Both the avatar and the logout text open
     * the same confirmation dialog rather than logging out at once.
     */
    fun setListener() {
        iv_new_patient.setOnClickListener {
            SharePreferenceUtils.put("patient_id", "")
            val intent = Intent(this@MainActivity, CategoryActivity::class.java)
            startActivity(intent)
        }
        iv_my_patient.setOnClickListener {
            val intent = Intent(this@MainActivity, MyPatientActivity::class.java)
            startActivity(intent)
        }
        iv_head.setOnClickListener {
            //退出登录
            confirmDialog()
        }
        tv_login_out.setOnClickListener {
            //退出登录
            confirmDialog()
        }
        iv_dynamic_report.setOnClickListener {
            var url = Constant.ECHARTS
            val intent = Intent(this@MainActivity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", "数据分析")
            startActivity(intent)
        }
        iv_my_department.setOnClickListener {
            val intent = Intent(this@MainActivity, MyDepartmentActivity::class.java)
            startActivity(intent)
        }
    }

    fun fillUserInfo() {
        // Precondition: the launching intent must carry a User parcelable under "info"; if the
        // extra is missing, the cast to non-null User throws and onCreate fails.
        val user = intent.getParcelableExtra<Parcelable>("info") as User
        tv_user_name.setText(user.name)
    }

    /**
     * Press twice to exit. If exittime is 10000 and Back is pressed at 11500, the gap of 1500 is
     * within 2000, so the activity finishes; a press at 12500 shows the toast again and resets
     * exittime. Back presses are consumed in both cases, and other keys go to the default handler.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exittime > 2000) {
                ToastUtils.showShortToast(this@MainActivity, "再按一次退出程序")
                exittime = System.currentTimeMillis()
            } else {
                this@MainActivity.finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Activity-level flag, so the privacy dialog appears at most once per instance, even when
     * permissions are requested again from a dialog or onActivityResult.
     */
    var isShow = true

    @TargetApi(Build.VERSION_CODES.M)
    fun requestStorageAndCameraPermissions() {
        val rxPermissions = RxPermissions(this)
        // This flag is local to each call, so every new request, such as one from the OK button or
        // from onActivityResult, can show one refusal dialog again.
        var refusalShown = false
        // requestEach emits one result per permission, so with three permissions the granted
        // branch can run up to three times in one request; a refusal shows one dialog.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(Consumer { permission ->
                    if (permission.granted) {
                        // Runs on the first granted permission. If storage is granted but the
                        // camera is refused, the privacy dialog and a refusal dialog can both
                        // appear.
                        if (isShow) {
                            isShow = false
                            //首次接收到请求进入并弹出弹出保密协议
                            PrivacyDialog.showDialog(this@MainActivity)
                        }

                    } else if (!refusalShown && permission.shouldShowRequestPermissionRationale) {
                        refusalShown = true
                        Toast.makeText(this, "您拒绝了授权,", Toast.LENGTH_SHORT).show()

                        AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(R.string.app_name)
                            .setMessage("您之前拒绝授权，您需要在下个弹窗中同意我们使用权限")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    requestStorageAndCameraPermissions()
                                }
                            }).create()
                            .show()
                    } else if (!refusalShown) {
                        refusalShown = true
                        Toast.makeText(this, "您拒绝了授权,，并勾选了不再询问", Toast.LENGTH_SHORT).show()
                        AlertDialog.Builder(this)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(R.string.app_name)
                            .setMessage("您之前拒绝授权，并勾选了不再询问，您需要应用设置修改应用程序权限")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, object : DialogInterface.OnClickListener { override fun onClick(dialog: DialogInterface, which: Int) {
                                // The package: URI points the settings screen at this app's own
                                // details page.
                                var uri = Uri.parse("package:$packageName")
                                startActivityForResult(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri), WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
                            }
                            }).create()
                            .show()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is ignored: returning from settings always asks for the permissions again,
        // which reopens a refusal dialog if they are still denied.
        when (requestCode) {
            WRITE_EXTERNAL_STORAGE_REQUEST_CODE -> {
                requestStorageAndCameraPermissions()
            }
        }
    }

    override fun onOutLoginFailed(msg: String) {
        ToastUtils.showLongToast(this, msg)
    }

    /**
     * Clears the stored session, opens the login screen and finishes this one, so Back cannot
     * return to the home screen; onGetMessage follows the same steps.
     */
    override fun onOutLoginSuccess(info:Any) {
        ToastUtils.showLongToast(this, "退出成功！")
        SharePreferenceUtils.put("accessToken", "")
        SharePreferenceUtils.put("user_json", "")
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onSetModuleFailed(msg: String) {
        ToastUtils.showLongToast(this, msg)
    }

    /**
     * Only is_public == 1 shows both shortcuts. Any other value makes them INVISIBLE, which keeps
     * their layout space, and until this callback runs they keep the visibility set in the layout.
     */
    override fun onSetModuleSuccess(setModuleBean: SetModuleBean) {
        if (setModuleBean.is_public == 1) {
            iv_my_department.setVisibility(View.VISIBLE)
            iv_dynamic_report.setVisibility(View.VISIBLE)
        } else {
            iv_my_department.setVisibility(View.INVISIBLE)
            iv_dynamic_report.setVisibility(View.INVISIBLE)
        }
    }

    //退出登录确定提示框
    private fun confirmDialog() {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("温馨提示")
        builder.setMessage("您确认退出登录?")
        builder.setIcon(R.mipmap.hint)
        builder.setPositiveButton("确认",
            DialogInterface.OnClickListener { dialog, which ->
                //退出登录
                loginPresenter!!.outLogin()
            })
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    /**
     * EventBus注册
     *
     * @param message 消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMessage(message: MsgEvent) {
        // Every MsgEvent is handled as an expired session whatever it contains. Delivery on the
        // main thread lets this method show a toast and start an activity directly.
        ToastUtils.showLongToast(this, "登录失效，请重新登录！")
        SharePreferenceUtils.put("accessToken", "")
        SharePreferenceUtils.put("user_json", "")
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }
}
