// Stand-in for citypicker's com.lljjcoder.bean.CityBean (no registry here serves that library):
// a city as reported to OnCityItemClickListener.onSelected.
package com.lljjcoder.bean

class CityBean(var id: String?, var name: String?)
