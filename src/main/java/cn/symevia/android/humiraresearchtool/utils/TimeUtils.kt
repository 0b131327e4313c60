/*
 * Turns date-time strings in the yyyy-MM-dd HH:mm:ss pattern into display labels or epoch
 * milliseconds, gives today's date as text, and runs a countdown on a TextView. Each parsing
 * helper builds a new SimpleDateFormat on every call and uses the device's default time zone, so
 * results follow the phone's clock and zone setting.
 */
package cn.symevia.android.humiraresearchtool.utils

import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.TextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils {

    /**
     * Returns a label for a live session: a status text once it has started or ended, otherwise
     * the time left until start. Blank or unparseable input returns "".
     */
    fun timeCountDown(startTime: String, endTime: String): String {
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) return ""
        var start: Date? = null
        var end: Date? = null
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        try {
            start = format.parse(startTime)
            end = format.parse(endTime)
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
        val startTimeCalendar = Calendar.getInstance()
        startTimeCalendar.time = start!!
        val endTimeCalendar = Calendar.getInstance()
        endTimeCalendar.time = end!!
        val nowTime = Calendar.getInstance()
        nowTime.time = Date()

        // Both bounds are strict. The started label needs now strictly between start and end, and
        // the ended label needs now after end; every other case falls through to the countdown
        // below.
        if (startTimeCalendar < nowTime && nowTime < endTimeCalendar) return "直播已开始"
        else if (nowTime > endTimeCalendar) {
            return "直播已结束"
        }

        // Counts from now to start using truncating integer division, and the chosen unit carries
        // the whole span, not a remainder. Example: a start 90 minutes ahead gives 5,400,000 ms,
        // minute 90, hour 1, day 0, so the result is 1 with the hours suffix; a start 50 minutes
        // ahead gives 50 with the minutes suffix.
        val time = start.time - (Date()).time
        val second = time / 1000
        val minute = second / 60
        val hour = minute / 60
        val day = (hour / 24).toInt()
        val surplusHour = hour.toInt()
        val surplusMinute = minute.toInt()
        if (day < 1 && surplusHour < 1) {
            return surplusMinute.toString() + "分钟"
        } else if (day < 1) {
            return surplusHour.toString() + "小时"
        } else {
            return if (day > 0) day.toString() + "天" else ""
        }
    }

    /**
     * Returns epoch milliseconds for a yyyy-MM-dd HH:mm:ss string in the default time zone; empty
     * or unparseable input yields 0.
     */
    fun dateStr2TimeStamp(dateStr: String): Long {
        if (TextUtils.isEmpty(dateStr)) return 0
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var timeStamp: Long = 0
        try {

            val date = format.parse(dateStr)
            timeStamp = date!!.time

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return timeStamp
    }

    /**
     * 获取当前年月日字符串
     */
    val nowDateTime: String
        get() {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date = Date()
            return sdf.format(date)
        }

    class TimeCount(millisInFuture: Long, countDownInterval: Long, internal var button: TextView) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            button.isEnabled = true
            button.text = "获取验证码"
            button.isClickable = true
        }

        /**
         * While ticking, clicks are blocked and the label shows whole seconds left, truncated, so
         * 59,999 ms shows 59. onFinish restores clicking, the enabled state and the original
         * label.
         */
        override fun onTick(millisUntilFinished: Long) {
            button.isClickable = false
            button.text = (millisUntilFinished / 1000).toString() + "秒后重新获取"
        }
    }
}
