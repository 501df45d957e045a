package com.ralravo.outerhelper.outerhelper.utils.widget

import android.content.Context
import android.util.Log
import com.ralravo.project.txlogger.LogEvent

/**
 * 操作日志：记下界面事件
 */
object LogHelper {
    @JvmStatic
    fun addLog(context: Context, event: LogEvent) {
        Log.i("OperationLog", "${context.javaClass.simpleName}: ${event.name}")
    }
}
