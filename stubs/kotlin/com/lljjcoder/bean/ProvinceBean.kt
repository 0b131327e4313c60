// Stand-in for citypicker's com.lljjcoder.bean.ProvinceBean (no registry here serves that library):
// a province as reported to OnCityItemClickListener.onSelected.
package com.lljjcoder.bean

class ProvinceBean(var id: String?, var name: String?)
