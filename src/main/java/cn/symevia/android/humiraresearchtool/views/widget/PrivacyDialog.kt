/*
 * Builds the message as a spannable string with one clickable range over the link text. It is
 * placed in a padded TextView and shown in an AlertDialog that back presses and outside taps
 * cannot close.
 */
package cn.symevia.android.humiraresearchtool.views.widget

import android.app.Activity
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import cn.symevia.android.humiraresearchtool.Constant
import cn.symevia.android.humiraresearchtool.utils.DensityUtil
import cn.symevia.android.humiraresearchtool.views.activity.WebViewActivity

/**
 * 隐私保密协议弹窗: a short privacy statement whose 《服务协议》 link opens the service agreement in
 * WebViewActivity, closed only by the agree button.
 */
object PrivacyDialog {

    @JvmStatic
    fun showDialog(activity: Activity) {
        val link = "《服务协议》"
        val text = SpannableStringBuilder()
        text.append("感谢您的信任与使用！我们非常重视您的个人信息和隐私保护，会按照法律法规的要求收集、使用和保护您的信息。请您在使用前仔细阅读")
        // start is taken just before the link is appended, so start until start + link.length
        // covers exactly 《服务协议》.
        val start = text.length
        text.append(link)
        text.append("，点击“同意”即表示您已阅读并同意上述协议。")
        // The dialog stays open while the agreement is read.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The agreement opens on top of the activity that showed the dialog.
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("url", Constant.SERVICE_AGREEMENT)
                intent.putExtra("title", "服务协议")
                activity.startActivity(intent)
            }
        }, start, start + link.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val message = TextView(activity)
        val padding = DensityUtil.dip2px(activity, 20f)
        message.setPadding(padding, padding, padding, 0)
        message.textSize = 14f
        message.text = text
        // Without LinkMovementMethod the ClickableSpan would be drawn but would never receive
        // taps.
        message.movementMethod = LinkMovementMethod.getInstance()

        AlertDialog.Builder(activity)
            .setTitle("隐私保护提示")
            .setView(message)
            .setCancelable(false)
            .setPositiveButton("同意", null)
            .show()
    }
}
