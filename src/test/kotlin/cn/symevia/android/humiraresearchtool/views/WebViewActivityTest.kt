/*
 * Robolectric tests of the web page screen. Six home-menu tiles and the report image open it under
 * their own titles. The data-analysis page's counts follow newly saved patients. The title bar
 * hides without a title and closes the screen from its first child. The back key steps back
 * through the page history before it finishes the screen. Page contents are fetched straight from
 * the test server over HTTP to check titles and counts.
 */
package cn.symevia.android.humiraresearchtool.views

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import cn.symevia.android.humiraresearchtool.R
import cn.symevia.android.humiraresearchtool.TestServer
import cn.symevia.android.humiraresearchtool.app
import cn.symevia.android.humiraresearchtool.kotlin.api.ApiHelper
import cn.symevia.android.humiraresearchtool.launchHome
import cn.symevia.android.humiraresearchtool.loginNewDoctor
import cn.symevia.android.humiraresearchtool.startedFrom
import cn.symevia.android.humiraresearchtool.views.activity.WebViewActivity
import cn.symevia.android.humiraresearchtool.waitUntil
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_webview.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val server = TestServer.server

    /**
     * Fetches the page and returns the text of its title element; !! fails the test when there is
     * none.
     */
    private fun pageTitle(url: String) = Regex("<title>(.*)</title>").find(URL(url).readText())!!.groupValues[1]

    /**
     * Fetches echarts.html and returns the digits in the n-class cell that follows the cell ending
     * with the given row text. Regex.escape keeps any regex symbols in that text literal.
     */
    private fun echartsCount(row: String) =
        Regex(Regex.escape(row) + "</td><td class=\"n\">(\\d+)<").find(URL(server.url + "echarts.html").readText())!!.groupValues[1].toInt()

    @Test
    fun tilesOpenTheirPagesWithTheirTitles() {
        val main = launchHome()
        // The menu counts as loaded once the recycler view holds nine children.
        waitUntil("menu") { main.recyclerview.childCount == 9 }
        // Only menu positions 2 to 6 and 8 are checked as web tiles.
        val tiles = listOf(2, 3, 4, 5, 6, 8).map { main.recyclerview.findViewHolderForAdapterPosition(it)!!.itemView }
        // Pairs each tile with its own title, plus the report image with 数据分析 (data analysis).
        for ((tap, title) in tiles.map { it to it.findViewById<TextView>(R.id.tv_title).text.toString() } + (main.iv_dynamic_report to "数据分析")) {
            tap.performClick()
            val web = startedFrom(main, WebViewActivity::class.java).get()
            assertTrue(web.titlebar.isShown)
            assertEquals(title, web.titlebar.centerTextView.text.toString())
            // The loaded page's own title matches the title shown in the title bar.
            assertEquals(title, pageTitle(shadowOf(web.webview).lastLoadedUrl))
        }
    }

    @Test
    fun dataAnalysisFollowsTheSavedPatients() {
        // A hospital name made unique with a new mobile, so its count starts at zero.
        val hospital = "数据分析医院" + TestServer.newMobile()
        loginNewDoctor(hospital = hospital)
        assertEquals(0, echartsCount(hospital))
        val total = echartsCount("患者总数")
        val finished = echartsCount("已完成调研")
        // Saves an empty survey with is_commit 1 and no patient id through the app's API client.
        // The test expects this to add one finished patient to the totals and to the new hospital.
        assertEquals(200, ApiHelper.api.saveSurvey(1, "", "{\"survey\":[]}").execute().body()!!.code)
        assertEquals(total + 1, echartsCount("患者总数"))
        assertEquals(finished + 1, echartsCount("已完成调研"))
        assertEquals(1, echartsCount(hospital))
    }

    @Test
    fun titleBarAndBackKeys() {
        val untitled = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(app, WebViewActivity::class.java).putExtra("url", server.url + "agreement.html")).setup().get()
        // Without a title extra the title bar is GONE.
        assertEquals(View.GONE, untitled.titlebar.visibility)

        val intent = Intent(app, WebViewActivity::class.java).putExtra("url", server.url + "agreement.html").putExtra("title", "服务协议")
        val closed = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("服务协议", closed.titlebar.centerTextView.text.toString())
        // The title bar's first child, when clicked, finishes the screen.
        closed.titlebar.getChildAt(0).performClick()
        assertTrue(closed.isFinishing)

        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val link = server.url + "api/article?id=3"
        // The client returns true and loads the link itself in the same WebView.
        assertTrue(shadowOf(web.webview).webViewClient.shouldOverrideUrlLoading(web.webview, link))
        assertEquals(link, shadowOf(web.webview).lastLoadedUrl)
        // Robolectric's WebView keeps no history of its own: the page walk is pushed by hand.
        shadowOf(web.webview).pushEntryToHistory(server.url + "agreement.html")
        shadowOf(web.webview).pushEntryToHistory(link)
        // A back press is sent as a DOWN and UP pair of KEYCODE_BACK.
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        val up = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)
        web.dispatchKeyEvent(down); web.dispatchKeyEvent(up)
        assertEquals(server.url + "agreement.html", web.webview.url)
        // With history left, back returns to the earlier page and the screen stays open.
        assertFalse(web.isFinishing)
        web.dispatchKeyEvent(down); web.dispatchKeyEvent(up)
        // With no earlier page, back finishes the screen.
        assertTrue(web.isFinishing)
    }
}
