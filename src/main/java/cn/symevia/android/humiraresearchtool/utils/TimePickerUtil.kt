package cn.symevia.android.humiraresearchtool.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.widget.TextView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date picker bound to one TextView: init gives the target and the year range, show opens the
 * dialog and the picked date is written into the target as "yyyy-MM-dd" (the same format as
 * TimeUtils.nowDateTime).
 */
class TimePickerUtil(private val activity: Activity) {
    private var target: TextView? = null
    private var startYear = 0
    private var endYear = 0
    private var selectedYear = 0

    /**
     * startYear..endYear limits the dates that can be picked (1 Jan of the first to 31 Dec of the
     * last). selectedYear is the year shown when the target holds no date yet.
     */
    fun init(context: Context, target: TextView, startYear: Int, endYear: Int, selectedYear: Int) {
        this.target = target
        this.startYear = startYear
        // An end year before the start year would leave no date to pick; the range then holds
        // only the start year.
        this.endYear = Math.max(startYear, endYear)
        this.selectedYear = selectedYear
    }

    /**
     * Starts on the target's own date when it reads as yyyy-MM-dd, else on today's month and day
     * in selectedYear. A date outside the range is moved to its nearest end by the picker.
     */
    fun show() {
        val textView = target ?: return
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar = Calendar.getInstance()
        val current = try {
            format.parse(textView.text.toString())
        } catch (e: ParseException) {
            null
        }
        if (current != null) {
            calendar.time = current
        } else {
            calendar.set(Calendar.YEAR, selectedYear)
        }
        val dialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            // month is 0-based
            textView.text = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        val min = Calendar.getInstance()
        min.set(startYear, Calendar.JANUARY, 1, 0, 0, 0)
        val max = Calendar.getInstance()
        max.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59)
        dialog.datePicker.minDate = min.timeInMillis
        dialog.datePicker.maxDate = max.timeInMillis
        dialog.show()
    }
}
