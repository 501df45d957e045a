/*
 * Passes a LogEvent to the LogManager instance obtained for the given context, which records it.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget

import android.content.Context
import com.ralravo.project.txlogger.LogEvent
import com.ralravo.project.txlogger.crash.LogManager

object LogUtil {

    fun addLog(context: Context, eventMap: LogEvent) {
        val logService = LogManager.getInstance(context)
        logService.addEvent(eventMap)
    }

}
