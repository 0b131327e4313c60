/*
 * Full-screen image viewer that pages through photos in a ViewPager, starting at the "position"
 * extra. Each page is a zoomable PhotoView, filled by Glide from the "urls" extra or from the
 * bundled drawables when that list is empty. A tap on any photo closes the activity.
 */
package cn.symevia.android.humiraresearchtool.views.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import cn.symevia.android.humiraresearchtool.R
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.android.synthetic.main.photo_view.*

class PhotoViewActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.photo_view)
        // An empty or missing list makes the adapter show the bundled images instead.
        val urls = intent.getStringArrayListExtra("urls") ?: ArrayList()
        // Defaults to the first page; ViewPager clamps an out-of-range index to the nearest valid
        // page.
        val position = intent.getIntExtra("position",0)
        viewpager.adapter = PhotoPagerAdapter(this,urls)
        viewpager.currentItem = position
    }

    class PhotoPagerAdapter(val activity: PhotoViewActivity,
                             val urls: MutableList<String>) : PagerAdapter() {

        companion object {
            /**
             * Fallback pages, used only while urls is empty: four entries give four pages.
             */
            private val sDrawables = intArrayOf(R.mipmap.dynamic_report,
                R.mipmap.my_department,
                R.mipmap.my_department,
                R.mipmap.my_department)
        }

        /**
         * Must agree with the source instantiateItem reads: 3 urls give 3 pages, and none give
         * sDrawables.size, which is 4.
         */
        override fun getCount(): Int {
            if (urls.size==0){
                return sDrawables.size
            }else{
                return urls.size
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): View {
            val photoView = PhotoView(container.context)
            // This is the same emptiness test as getCount, so position stays within the list it
            // was counted from.
            if (urls.size==0){
                photoView.setImageResource(sDrawables[position])
            }else{
                Glide.with(activity).load(urls[position]).into(photoView)
            }
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // A tap finishes the whole activity, not just the current page.
            photoView.setOnPhotoTapListener(object : OnPhotoTapListener {
                override fun onPhotoTap(view: ImageView?, x: Float, y: Float) {
                    activity.finish()
                }
            })
            return photoView
        }

        /**
         * The PhotoView returned by instantiateItem is itself the page key, so here it is cast
         * back and removed, and isViewFromObject compares by identity.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }
    }
}
