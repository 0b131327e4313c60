/*
 * Robolectric tests of the photo viewer. One fills a GridLayout with three reference images from
 * the test server and taps the second. It then checks that the viewer starts on that image, that a
 * drag pages to the next one, and that a tap finishes the viewer. The other checks that an empty
 * or absent urls extra shows four bundled images. After each step settle() runs a second of
 * main-looper time, so the posted work runs first.
 */
package cn.symevia.android.humiraresearchtool.views

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import cn.symevia.android.humiraresearchtool.*
import cn.symevia.android.humiraresearchtool.adapter.ImageAdapter
import cn.symevia.android.humiraresearchtool.bean.ReferenceImage
import cn.symevia.android.humiraresearchtool.views.activity.*
import cn.symevia.android.humiraresearchtool.views.widget.GridLayout
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.android.synthetic.main.photo_view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhotoViewActivityTest {
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))

    /** A touch on [v] at the given fractions of its width, 20 ms apart. */
    private fun touch(v: View, vararg xs: Float) {
        // All events share one down time, t. The first x is sent as DOWN, the last as UP and any
        // between as MOVE, each 20 ms after the one before and at half the view's height. Two xs
        // make a tap; five make a drag.
        val t = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xs.size - 1) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x * v.width, v.height / 2f, 0))
        }
    }

    @Test
    fun opensOnTheTappedImageSwipesToTheNextAndATapCloses() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val grid = GridLayout(host)
        host.setContentView(grid)
        grid.adapter = ImageAdapter(host, (1..3).map { ReferenceImage("", TestServer.server.url + "static/ref_$it.png") })
        grid.getChildAt(1).performClick()
        val viewer = startedFrom(host, PhotoViewActivity::class.java).get()
        settle()
        assertEquals(1, viewer.viewpager.currentItem)
        // A drag from 90% to 10% of the width pages one image to the right. The final 0.1 lets UP
        // land where the last MOVE did.
        touch(viewer.viewpager, 0.9f, 0.6f, 0.3f, 0.1f, 0.1f)
        settle()
        assertEquals(2, viewer.viewpager.currentItem)
        // DOWN and UP at the same point 20 ms apart make a tap, which finishes the viewer.
        touch(viewer.viewpager, 0.5f, 0.5f)
        settle()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun anEmptyOrMissingListShowsTheFourBundledImages() {
        val intent = Intent(app, PhotoViewActivity::class.java)
        // Intent(intent) copies the base Intent, so the urls extra goes only on the copy and the
        // second pass starts without it.
        for (start in listOf(Intent(intent).putStringArrayListExtra("urls", arrayListOf()), intent)) {
            val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java, start).setup().get()
            settle()
            assertEquals(4, viewer.viewpager.adapter!!.count)
            // The pager's first child is a PhotoView that has a drawable set.
            assertNotNull((viewer.viewpager.getChildAt(0) as PhotoView).drawable)
        }
    }
}
