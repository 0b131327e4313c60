// Stand-in for citypicker's com.lljjcoder.bean.DistrictBean (no registry here serves that library):
// a district as reported to OnCityItemClickListener.onSelected.
package com.lljjcoder.bean

class DistrictBean(var id: String?, var name: String?)
