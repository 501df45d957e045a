/*
 * Counts whole seconds from start using elapsedRealtime. A start time of zero means not started,
 * and 2,999 ms reads as 2.
 */
package com.ralravo.project.tx_common_util.task

import android.os.SystemClock

/**
 * 计时器：start 起算，reset 归零
 */
class Stopwatch {
    private var startAt = 0L

    fun start() {
        startAt = SystemClock.elapsedRealtime()
    }

    fun reset() {
        startAt = 0L
    }

    /** 已走过的秒数；未开始时为 0 */
    fun getElapsedSeconds(): Long = if (startAt == 0L) 0L else (SystemClock.elapsedRealtime() - startAt) / 1000
}
