/*
 * Shows one web page whose address and optional title come from the launching intent's "url" and
 * "title" extras. The title bar is hidden when no title is given, and its left button closes the
 * screen. webViewSetting turns on JavaScript, DOM storage, zoom and file access before the first
 * load. Every link that is followed loads in this same WebView, and the back key steps through its
 * history before leaving.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import cn.symevia.android.humiraresearchtool.R

import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_webview.*

/**
 * 通用webview Activity
 */
class WebViewActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val url = intent.getStringExtra("url")
        val title = intent.getStringExtra("title")
        // isEmpty is true for both null and an empty string, so a missing extra also hides the
        // bar.
        if (TextUtils.isEmpty(title)){
            titlebar.visibility = View.GONE
        }else{
            titlebar.visibility = View.VISIBLE
        }
        titlebar.centerTextView.text = title
        webViewSetting()
        webview.loadUrl(url)
        // Returning true after loading the url itself keeps every navigation inside this WebView
        // rather than handing it to another app.
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                webview.loadUrl(url)
                return true
            }
        }
        titlebar.setListener(object :CommonTitleBar.OnTitleBarListener{
            override fun onClicked(v: View?, action: Int, extra: String?) {
                if (action == CommonTitleBar.ACTION_LEFT_BUTTON){
                    finish()
                }
            }

        })

    }
    private fun webViewSetting() {
        window.setFormat(PixelFormat.TRANSLUCENT)
        val settings = webview!!.getSettings()
        settings.setDefaultTextEncodingName("utf-8")
        //设置是否开启JavaScript脚本执行，默认为false
        settings.setJavaScriptEnabled(true)
        //设置网页是否阻塞加载网络图片
        settings.setBlockNetworkImage(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(-1)
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setNeedInitialFocus(true)
        //设置WebView可触摸放大缩小
        settings.setSupportZoom(true)
        settings.setBuiltInZoomControls(true)
        settings.setAllowFileAccess(true)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        //设置WebView是否支持多屏窗口。
        // Off, so a link or script that opens a new window loads in this one.
        settings.setSupportMultipleWindows(false)
        settings.setDomStorageEnabled(true)
        settings.setDatabaseEnabled(true)
        settings.setLoadsImagesAutomatically(true)
        //媒体播放需要用户手势触发
        settings.setMediaPlaybackRequiresUserGesture(true)
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through page history first; only when there is no earlier page does the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack()// 返回前一个页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
