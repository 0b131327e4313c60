/*
 * Shows a province-city-district picker and writes the chosen place into a given TextView. showJD
 * builds a config, then sets the picker up with the context, config and selection listener before
 * displaying it. The TextView changes only inside the listener, once a choice is made.
 */
package cn.symevia.android.humiraresearchtool.utils

import android.content.Context
import android.widget.TextView

import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.style.cityjd.JDCityConfig
import com.lljjcoder.style.cityjd.JDCityPicker

class CityPickerUtil {
    fun showJD(context: Context, text: TextView) {
        val showType : JDCityConfig.ShowType = JDCityConfig.ShowType.PRO_CITY_DIS
        val jdCityConfig : JDCityConfig  = JDCityConfig.Builder().build()
        jdCityConfig.showType = showType
        //绑定
        val cityPicker : JDCityPicker = JDCityPicker()
        cityPicker.init(context);
        cityPicker.setConfig(jdCityConfig)

        cityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {


            override fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
                super.onSelected(province, city, district)

                // A null level or name becomes an empty string, and the three names are joined
                // with no separator, so A, B and C give "ABC".
                val proName = province?.name?:""
                val cityName = city?.name?:""
                val disName = district?.name?:""
                if(showType == JDCityConfig.ShowType.PRO_CITY_DIS){
                    text.text = proName+cityName+disName
                }
            }

            override fun onCancel() {
                super.onCancel()
            }
        })
        cityPicker.showCityPicker()
    }
}
