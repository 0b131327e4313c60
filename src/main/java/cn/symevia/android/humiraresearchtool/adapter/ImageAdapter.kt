/*
 * Gives the project's GridLayout one center-cropped image view per ReferenceImage, loaded by Glide
 * from its path. Tapping an image opens PhotoViewActivity with every path in list order under
 * "urls" and the tapped index under "position", so the viewer can start at that image.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.symevia.android.humiraresearchtool.bean.ReferenceImage
import cn.symevia.android.humiraresearchtool.views.activity.PhotoViewActivity
import cn.symevia.android.humiraresearchtool.views.widget.GridLayout

import com.bumptech.glide.Glide

class ImageAdapter(val context: Context, var list: List<ReferenceImage>) : GridLayout.BaseAdapter() {
    override fun getView(position: Int, parent: ViewGroup): View {


        var view = ImageView(context)
        val bean = list[position]
        var urls:ArrayList<String> = ArrayList()
        // All paths are collected for each view so the viewer can page through the whole set.
        list.forEach{ image -> urls.add(image.path)}
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        view.setOnClickListener {
            val intent = Intent(context, PhotoViewActivity::class.java)
            intent.putExtra("position", position)
            intent.putStringArrayListExtra("urls", urls)
            context.startActivity(intent)

        }
        Glide.with(context).load(bean.path).into(view)
        return view
    }

    override fun getCount(): Int {
        return list.size
    }


}
