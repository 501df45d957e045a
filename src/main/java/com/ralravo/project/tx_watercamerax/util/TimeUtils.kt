/*
 * Produces timestamp strings and mm:ss durations from epoch milliseconds or the current clock. The
 * UTC variants take a local Calendar, subtract its zone and daylight-saving offsets so that its
 * fields show UTC wall-clock time, and then format it with a literal Z. The other methods format
 * in the default time zone. There is no shared state.
 */
package com.ralravo.project.tx_watercamerax.util

import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    //当前时间
    @JvmStatic
    fun getCurrentTimeNoArg(): String {
        // Gives 14 digits with no separators. For example, 8 May 2021 at 14:03:09 local time gives
        // 20210508140309.
        return SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())
    }

    fun getUtcTime(): String {
        // The offsets here are read for the current moment. In UTC+8 with no daylight saving, a
        // local 20:00 becomes 12:00 before it is formatted.
        var c = Calendar.getInstance(Locale.CHINA);
        c.add(
            Calendar.MILLISECOND, -(c.get(Calendar.ZONE_OFFSET)
                    + c.get(Calendar.DST_OFFSET))
        )
        return DateFormat.format("yyyy'-'MM'-'dd'T'kk':'mm':'ss'Z'", c).toString();
    }

    fun formatUtcTime(time: Long): String {
        var c = Calendar.getInstance(Locale.CHINA);
        c.setTimeInMillis(time);
        // Both offsets are read for time, after the calendar moved to it, so any DST shift is
        // that of time, not of now.
        val zoneOffset = c.get(Calendar.ZONE_OFFSET);
        val DST_OFFSET = c.get(Calendar.DST_OFFSET);
        c.add(Calendar.MILLISECOND, -(zoneOffset + DST_OFFSET))
        return DateFormat.format("yyyy'-'MM'-'dd'T'kk':'mm':'ss'Z'", c).toString();
    }

    fun getUtcTimeWindows(): String {
        var c = Calendar.getInstance(Locale.CHINA);
        c.add(
            Calendar.MILLISECOND, -(c.get(Calendar.ZONE_OFFSET)
                    + c.get(Calendar.DST_OFFSET))
        )
        // This is the same as getUtcTime, but the time part uses underscores instead of colons, so
        // the result contains no colon.
        return DateFormat.format("yyyy'-'MM'-'dd'T'kk'_'mm'_'ss'Z'", c).toString();
    }

    fun formatDateTime(date: Long): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(date))
    }

    //计算秒数
    fun formatDuration(times: Long): String {
        // Minutes are never wrapped into hours. For example, 125000 ms gives 2 minutes and 5
        // seconds, so "02:05", and 3720000 ms gives "62:00".
        val time = times.toInt()
        val minute: Int
        val second: Int
        minute = time / 1000 / 60
        second = time / 1000 % 60
        // Only values below 10 get a leading zero. For example, 600000 ms gives "10:00".
        return if (minute < 10) {
            if (second < 10) {
                "0$minute:0$second"
            } else "0$minute:$second"
        } else {
            if (second < 10) {
                "$minute:0$second"
            } else "$minute:$second"
        }
    }
}
