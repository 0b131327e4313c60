// Stand-in for citypicker's com.lljjcoder.style.cityjd.JDCityConfig (no registry here serves that
// library): which levels the picker asks for.
package com.lljjcoder.style.cityjd

class JDCityConfig private constructor() {

    enum class ShowType {
        /** Province, then city. */
        PRO_CITY,
        /** Province, then city, then district. */
        PRO_CITY_DIS
    }

    var showType: ShowType = ShowType.PRO_CITY_DIS

    class Builder {
        fun build(): JDCityConfig = JDCityConfig()
    }
}
