package com.ralravo.project.tx_common_util.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 时间格式化
 */
object DateTimeUtils {
    /** 毫秒时间戳转 "yyyy-MM-dd HH:mm:ss" */
    fun formatDateTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(time))
}
