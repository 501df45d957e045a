/*
 * Updates TraceRecorder.avdSpeed once a second, as length divided by elapsed seconds. It registers
 * its own Stopwatch in TraceRecorder.stopWatch and stops once another watch replaces it or
 * recordingGui becomes null.
 */
package com.ralravo.outerhelper.outerhelper.databases

import com.ralravo.project.tx_common_util.task.Stopwatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * 轨迹计时：记录期间每秒一次，由累计长度与用时算平均速度（米/秒）；停止记录（stopWatch 被换掉）即结束。
 */
class GuiTimerJob : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val watch = Stopwatch()
        watch.start()
        TraceRecorder.stopWatch = watch
        while (TraceRecorder.stopWatch === watch && TraceRecorder.recordingGui != null) {
            delay(1000)
            val seconds = watch.getElapsedSeconds()
            if (seconds > 0) TraceRecorder.avdSpeed = TraceRecorder.length / seconds
        }
    }
}
