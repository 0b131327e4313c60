// Stand-in for citypicker's com.lljjcoder.style.cityjd.JDCityPicker (no registry here serves that
// library): a province -> city (-> district) choice made in successive list dialogs over the region
// list in the class-path data file com/lljjcoder/regions.json.
package com.lljjcoder.style.cityjd

import android.app.AlertDialog
import android.content.Context
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import org.json.JSONArray

/**
 * Choices here are made in successive AlertDialog lists, unlike citypicker's JDCityPicker, which
 * shows one popup with province, city and district tabs.
 */
class JDCityPicker {

    /** One node of the region tree: a province holds cities, a city holds districts. */
    private class Region(val id: String, val name: String, val children: List<Region>)

    companion object {
        private const val REGIONS_FILE = "/com/lljjcoder/regions.json"

        private var regions: List<Region>? = null

        @Synchronized
        private fun loadRegions(): List<Region> {
            regions?.let { return it }
            val stream = JDCityPicker::class.java.getResourceAsStream(REGIONS_FILE)
                ?: throw IllegalStateException("$REGIONS_FILE is not on the class path")
            val json = stream.use { it.readBytes().toString(Charsets.UTF_8) }
            val loaded = parse(JSONArray(json))
            regions = loaded
            return loaded
        }

        private fun parse(array: JSONArray): List<Region> {
            val list = ArrayList<Region>()
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                val children = item.optJSONArray("cities") ?: item.optJSONArray("districts")
                list.add(
                    Region(
                        item.getString("id"),
                        item.getString("name"),
                        if (children == null) emptyList() else parse(children)
                    )
                )
            }
            return list
        }
    }

    private var context: Context? = null
    private var config: JDCityConfig = JDCityConfig.Builder().build()
    private var listener: OnCityItemClickListener? = null

    fun init(context: Context) {
        this.context = context
    }

    fun setConfig(config: JDCityConfig) {
        this.config = config
    }

    fun setOnCityItemClickListener(listener: OnCityItemClickListener) {
        this.listener = listener
    }

    /** Province first; each choice opens the next level. Cancel or back calls onCancel. */
    fun showCityPicker() {
        val ctx = context ?: throw IllegalStateException("JDCityPicker.init(context) must be called first")
        val provinces = loadRegions()
        choose(ctx, "选择省份", provinces) { province ->
            if (province.children.isEmpty()) {
                report(province, null, null)
            } else {
                choose(ctx, "选择城市", province.children) { city ->
                    if (config.showType == JDCityConfig.ShowType.PRO_CITY || city.children.isEmpty()) {
                        report(province, city, null)
                    } else {
                        choose(ctx, "选择区县", city.children) { district ->
                            report(province, city, district)
                        }
                    }
                }
            }
        }
    }

    private fun choose(ctx: Context, title: String, items: List<Region>, onChosen: (Region) -> Unit) {
        val names = items.map { it.name }.toTypedArray()
        AlertDialog.Builder(ctx)
            .setTitle(title)
            .setItems(names) { _, which -> onChosen(items[which]) }
            .setNegativeButton("取消") { _, _ -> listener?.onCancel() }
            .setOnCancelListener { listener?.onCancel() }
            .show()
    }

    private fun report(province: Region, city: Region?, district: Region?) {
        listener?.onSelected(
            ProvinceBean(province.id, province.name),
            city?.let { CityBean(it.id, it.name) },
            district?.let { DistrictBean(it.id, it.name) }
        )
    }
}
