/*
 * Builds Android dialogs that let the user pick one date-time or a start/end range and write the
 * formatted choice into a text view, plus string helpers for timestamps, UTC time and
 * minute:second durations. Each picker method inflates a layout and seeds its pickers from the
 * current time. Picker changes are copied into local vars captured by listener lambdas, and those
 * vars are read only when the OK view is clicked. The range dialog passes its captured values to
 * confirmDateRange, which checks their order before writing the text and dismissing. The
 * formatting helpers hold no state and create a new formatter on each call.
 */
package com.ralravo.project.tx_common_util.time

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.format.DateFormat
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.ralravo.project.tx_common_util.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeFormatUtils {

    /**
     * 选择时间日期
     * @param editText AppCompatEditText
     */
    @SuppressLint("SimpleDateFormat")
    fun createDateTimePickerDialog(context: Context, editText: AppCompatEditText) {
        // Seeds the pickers with the current time in the default zone. The same calendar is later
        // overwritten with the picked fields, so its seconds and milliseconds stay those of the
        // moment the dialog was opened.
        val calendar = Calendar.getInstance()
        var mYear = calendar[Calendar.YEAR]
        var mMonth = calendar[Calendar.MONTH]
        var mDay = calendar[Calendar.DAY_OF_MONTH]
        calendar[Calendar.DAY_OF_WEEK]
        var mHour = calendar[Calendar.HOUR_OF_DAY]
        var mMinute = calendar[Calendar.MINUTE]
        val view: View =
            View.inflate(context, R.layout.dialog_date_time, null)
        val datePicker = view.findViewById<DatePicker>(R.id.date_picker)
        // The month is zero-based both here and in Calendar.MONTH, so values pass between the two
        // unchanged. The lambda assigns captured vars, which Kotlin shares by reference, so the OK
        // listener sees the last chosen date.
        datePicker.init(mYear, mMonth, mDay) { _, year, monthOfYear, dayOfMonth ->
            mYear = year
            mMonth = monthOfYear
            mDay = dayOfMonth
        }
        val timePicker = view.findViewById<TimePicker>(R.id.time_picker)
        // 24-hour mode matches the HH pattern used in the OK handler.
        timePicker.setIs24HourView(true)
        // API 23 added the hour and minute properties. Older releases only offer the currentHour
        // and currentMinute setters used in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.hour = mHour
            timePicker.minute
        } else {
            timePicker.currentHour = mHour
            timePicker.currentMinute = mMinute
        }
        // Until the user changes the time, mHour and mMinute keep the values read from the
        // calendar.
        timePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            mHour = hourOfDay
            mMinute = minute
        }
        val dialog: AlertDialog = AlertDialog.Builder(context)
            .setView(view).create()
        (view.findViewById<View>(R.id.tvCancel) as TextView).setOnClickListener { v: View? -> dialog.dismiss() }
        (view.findViewById<View>(R.id.tvOK) as TextView).setOnClickListener { v: View? ->
            calendar[mYear, mMonth, mDay, mHour] = mMinute
            // By this point the preceding set call has given the calendar the picked year, month,
            // day, hour and minute. The pattern writes the date with 年, 月 and 日 markers, two
            // spaces, then 24-hour time, e.g. a pick of 14:05 ends in "  14:05".
            val disPlayDate = SimpleDateFormat("yyyy年MM月dd日  HH:mm")
            editText.setText(disPlayDate.format(calendar.time))
            dialog.dismiss()
        }
        // The window is non-null once create() has returned. A transparent background leaves only
        // the inflated layout visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * 选择时间段
     * @param editText TextView
     */
    @SuppressLint("SimpleDateFormat")
    fun createDateRangePickerDialog(context: Context, editText: TextView) {
        // The start and end calendars both begin at the current time, so an untouched dialog
        // yields a range from today to today.
        val startCalendar = Calendar.getInstance()
        var mYear = startCalendar[Calendar.YEAR]
        var mMonth = startCalendar[Calendar.MONTH]
        var mDay = startCalendar[Calendar.DAY_OF_MONTH]
        startCalendar[Calendar.DAY_OF_WEEK]
        var mHour = startCalendar[Calendar.HOUR_OF_DAY]
        var mMinute = startCalendar[Calendar.MINUTE]
        val viewStart: View =
            View.inflate(context, R.layout.dialog_date_time_2, null)
        // A separate calendar lets the two ends be set independently before they are compared.
        val endCalendar = Calendar.getInstance()
        var mYear2 = endCalendar[Calendar.YEAR]
        var mMonth2 = endCalendar[Calendar.MONTH]
        var mDay2 = endCalendar[Calendar.DAY_OF_MONTH]
        endCalendar[Calendar.DAY_OF_WEEK]
        var mHour2 = endCalendar[Calendar.HOUR_OF_DAY]
        var mMinute2 = endCalendar[Calendar.MINUTE]
        val datePicker1 = viewStart.findViewById<DatePicker>(R.id.date_picker1)
        datePicker1.init(mYear, mMonth, mDay) { _, year, monthOfYear, dayOfMonth ->
            mYear = year
            mMonth = monthOfYear
            mDay = dayOfMonth
        }
        val datePicker2 = viewStart.findViewById<DatePicker>(R.id.date_picker2)
        datePicker2.init(mYear2, mMonth2, mDay2) { _, year, monthOfYear, dayOfMonth ->
            mYear2 = year
            mMonth2 = monthOfYear
            mDay2 = dayOfMonth
        }
        val timePicker1 = viewStart.findViewById<TimePicker>(R.id.time_picker1)
        timePicker1.setIs24HourView(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker1.hour = mHour
            timePicker1.minute
        } else {
            timePicker1.currentHour = mHour
            timePicker1.currentMinute = mMinute
        }
        timePicker1.setOnTimeChangedListener { _, hourOfDay, minute ->
            mHour = hourOfDay
            mMinute = minute
        }
        val timePicker2 = viewStart.findViewById<TimePicker>(R.id.time_picker2)
        timePicker2.setIs24HourView(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker2.hour = mHour2
            timePicker2.minute
        } else {
            timePicker2.currentHour = mHour2
            timePicker2.currentMinute = mMinute2
        }
        timePicker2.setOnTimeChangedListener { _, hourOfDay, minute ->
            mHour2 = hourOfDay
            mMinute2 = minute
        }
        val dialog = AlertDialog.Builder(context)
            .setView(viewStart).create()
        (viewStart.findViewById<View>(R.id.tvCancel1) as TextView).setOnClickListener { v: View? -> dialog.dismiss() }
        (viewStart.findViewById<View>(R.id.tvOK1) as TextView).setOnClickListener { v: View? ->
            confirmDateRange(startCalendar,
                mYear,
                mMonth,
                mDay,
                mHour,
                mMinute,
                endCalendar,
                mYear2,
                mMonth2,
                mDay2,
                mHour2,
                mMinute2,
                context,
                editText,
                dialog,
                v)
        }
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Sets both calendars from the picked fields. If the start is strictly after the end, it shows
     * a toast and leaves the dialog open; otherwise it writes the range and dismisses. Equal
     * instants pass because after is strict. The comparison includes hour and minute but the text
     * shows only dates, so a start of 10:00 and an end of 09:00 on the same day is refused even
     * though both would display the same date.
     */
    private fun confirmDateRange(startCalendar: Calendar,
                                 mYear: Int,
                                 mMonth: Int,
                                 mDay: Int,
                                 mHour: Int,
                                 mMinute: Int,
                                 endCalendar: Calendar,
                                 mYear2: Int,
                                 mMonth2: Int,
                                 mDay2: Int,
                                 mHour2: Int,
                                 mMinute2: Int,
                                 context: Context,
                                 editText: TextView,
                                 dialog: AlertDialog,
                                 v: View?)
    {
        startCalendar[mYear, mMonth, mDay, mHour] = mMinute
        endCalendar[mYear2, mMonth2, mDay2, mHour2] = mMinute2
        val disPlayDateStart = SimpleDateFormat("yyyy年MM月dd日")
        if (startCalendar.time.after(endCalendar.time)) {
            Toast.makeText(context,
                "开始时间不得晚于结束时间！",
                Toast.LENGTH_LONG).show()
        } else {
            // Produces yyyy年MM月dd日~yyyy年MM月dd日, with no spaces around the tilde.
            editText.text = disPlayDateStart.format(startCalendar.time).toString() + "~" +
                    disPlayDateStart.format(endCalendar.time).toString()
            dialog.dismiss()
        }

    }

    /**
     * 获取紧凑的时间戳 yyyyMMddHHmmss
     * @return String
     */
    @JvmStatic
    fun getCurrentTimeNoArg(): String {
        // Fourteen digits, from year down to second, in the default zone. format accepts the Long
        // milliseconds as a Number.
        return SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())
    }

    /**
     * 格式化时间 分秒
     * @param time millis second
     * @return String
     */
    fun long2String(time: Long): String {
        var sNum: String
        // Example: 125000 ms gives s = 125, then secondInt = 5 and s = 2 minutes, so the result is
        // "02:05". Minutes are not carried into hours, so 3600000 ms gives "60:00". Leftover
        // milliseconds are dropped by integer division.
        var secondInt = time.toInt()
        var s = secondInt / 1000
        secondInt = s % 60
        s /= 60
        sNum = if (s < 10) {
            "0$s:"
        } else {
            "$s:"
        }
        // Pads the seconds to two digits, the same way the minutes were padded above.
        sNum = if (secondInt < 10) {
            "${sNum}0$secondInt"
        } else {
            "$sNum$secondInt"
        }
        return sNum
    }

    /**
     * 获取UTC时间
     * @return String
     */
    fun GetUTCTime(): String {
        // Shifts the local time back by the zone offset plus the DST offset, so fields read in the
        // local zone equal UTC. The Locale argument sets the locale, not the zone. Example: in a
        // zone at UTC+8 with no DST, 16:30 local becomes 08:30. The quoted 'Z' is a literal, not a
        // zone pattern.
        val calendar: Calendar = Calendar.getInstance(Locale.CHINA)
        val zoneOffset: Int = calendar.get(Calendar.ZONE_OFFSET)
        val dstOffset: Int = calendar.get(Calendar.DST_OFFSET)
        calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset))
        val timestamp = DateFormat.format("yyyy'-'MM'-'dd'T'kk':'mm':'ss'Z'", calendar).toString()
        return timestamp
    }

    /**
     * UTC时间戳
     * @param currentTime Long
     * @return String
     */
    fun GetUTCTime(currentTime: Long): String {
        val calendar = Calendar.getInstance(Locale.CHINA)
        val zoneOffset = calendar[Calendar.ZONE_OFFSET]
        val dstOffset = calendar[Calendar.DST_OFFSET]
        // The offsets were read before timeInMillis is set, so they are those in effect at the
        // time of the call, not at currentTime.
        calendar.timeInMillis = currentTime
        calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset))
        return DateFormat.format("yyyy'-'MM'-'dd'T'kk':'mm':'ss'Z'", calendar).toString()
    }

    /**
     * 获取UTC时间
     * @return String
     */
    fun GetUTCTimeWindows(): String {
        val calendar: Calendar = Calendar.getInstance(Locale.CHINA)
        val zoneOffset: Int = calendar.get(Calendar.ZONE_OFFSET)
        val dstOffset: Int = calendar.get(Calendar.DST_OFFSET)
        calendar.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset))
        // Applies the same shift as GetUTCTime, but separates the time fields with underscores
        // instead of colons.
        val timestamp = DateFormat.format("yyyy'-'MM'-'dd'T'kk'_'mm'_'ss'Z'", calendar).toString()
        return timestamp
    }

    fun getCurrentTime(date: Long): String {
        // Formats the given epoch milliseconds, not the clock, in the default zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return format.format(Date(date))
    }
}
