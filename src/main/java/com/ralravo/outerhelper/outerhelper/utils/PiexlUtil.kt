/*
 * Converts a length to display text. getDpCmLength scales it by the screen's horizontal pixels per
 * centimetre, and meterLengthText picks a kilometre or metre resource string and a decimal count.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.content.Context
import com.ralravo.outerhelper.outerhelper.R
import java.util.Locale

object PiexlUtil {
    /**
     * 申明直线字符串函数
     * @param context 上下文
     * @param pStringResId 单位
     * @param pFormat 格式类型
     * @param pValue 需要格式化的数字
     * @return 文本
     */
    private fun getScaleString(
        context: Context,
        pStringResId: Int,
        pFormat: String,
        pValue: Double
    ): String {
        // Numbers are formatted with the device locale, so the decimal separator may be a comma.
        return context.resources.getString(
            pStringResId,
            String.format(Locale.getDefault(), pFormat, pValue)
        )
    }

    /**
     * 格式化成显示文本
     *
     * @param meters
     * @return 格式化完的文本
     */
    private fun meterLengthText(context: Context, meters: Double): String {
        // Thresholds: 6000 gives "6" km, 1234 gives "1.2" km, 45 gives "45" m, and 12.5 gives
        // "12.50" m.
        return if (meters >= 5000.0) {
            getScaleString(context, R.string.format_distance_kilometers, "%.0f", meters / 1000)
        } else if (meters >= 200.0) {
            getScaleString(context, R.string.format_distance_kilometers, "%.1f", meters / 1000)
        } else if (meters >= 20.0) {
            getScaleString(context, R.string.format_distance_meters, "%.0f", meters)
        } else {
            getScaleString(context, R.string.format_distance_meters, "%.2f", meters)
        }
    }

    fun getDpCmLength(context: Context, piexlLen: Double): String {
        val dpi = context.resources.displayMetrics.xdpi / 2.54 // 1 cm = 1/2.54 inch
        // Truncates pixels per centimetre. For example, xdpi 254 gives 100, so a piexlLen of 3
        // yields 300 and the text "0.3" in kilometres.
        val dpi_cm = dpi.toInt()
        val res = dpi_cm * piexlLen
        return meterLengthText(context, res)
    }
}
