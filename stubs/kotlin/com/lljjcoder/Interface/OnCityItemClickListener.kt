// Stand-in for citypicker's com.lljjcoder.Interface.OnCityItemClickListener (no registry here
// serves that library): the picker's result callback, an abstract class with empty defaults.
package com.lljjcoder.Interface

import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean

abstract class OnCityItemClickListener {

    /** The chosen region; district is null when the picker shows provinces and cities only. */
    open fun onSelected(province: ProvinceBean?, city: CityBean?, district: DistrictBean?) {
    }

    /** The picker was closed without a choice. */
    open fun onCancel() {
    }
}
