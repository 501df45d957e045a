/*
 * Forwards each call to TimeUtils. The instance field exposes this object, so Java can call
 * DateTimeUtils.instance.formatDateTime.
 */
package com.ralravo.project.tx_common_util.time

import com.ralravo.project.tx_watercamerax.util.TimeUtils

/**
 * 时间工具：与水印相机的 TimeUtils 是同一套，照它来做
 */
object DateTimeUtils {
    @JvmField val instance = this

    fun formatDateTime(date: Long): String = TimeUtils.formatDateTime(date)

    /** 录音时长 mm:ss */
    fun formatMinutesSeconds(times: Long): String = TimeUtils.formatDuration(times)

    /** yyyyMMddHHmmss，用作文件名 */
    fun getCompactTimestamp(): String = TimeUtils.getCurrentTimeNoArg()

    fun getUtcTimeWindows(): String = TimeUtils.getUtcTimeWindows()
}
