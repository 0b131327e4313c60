/*
 * Opens the given time picker on each click of the watched view, and holds no other state.
 */
package cn.symevia.android.humiraresearchtool.adapter

import android.view.View

import cn.symevia.android.humiraresearchtool.utils.TimePickerUtil

internal class SecondTimeClickListener(private val timePickerUtil: TimePickerUtil) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        //显示时间选择器
        timePickerUtil.show()
    }

}
