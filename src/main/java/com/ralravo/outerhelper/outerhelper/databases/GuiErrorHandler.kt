/*
 * A coroutine exception handler that logs failures under TraceRecorder's tag; its context key is
 * whatever the constructor receives.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/** 轨迹计时协程出错时记入日志，不影响记录本身 */
class GuiErrorHandler(override val key: CoroutineContext.Key<*>) : CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e(TraceRecorder.TAG, "轨迹计时出错", exception)
    }
}
