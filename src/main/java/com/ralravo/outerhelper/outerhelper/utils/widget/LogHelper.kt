/*
 * Static entry point that hands the context and event unchanged to LogUtil.addLog.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget

import android.content.Context
import com.ralravo.project.txlogger.LogEvent

/**
 * 操作日志：记下界面事件（由 LogUtil 写入）
 */
object LogHelper {
    @JvmStatic
    fun addLog(context: Context, event: LogEvent) {
        LogUtil.addLog(context, event)
    }
}
