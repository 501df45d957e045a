/*
 * Debounces clicks with one shared timestamp. Every call records its time, so even a rejected
 * click restarts the 500 ms window.
 */
package com.ralravo.project.tx_common_util.interaction

/**
 * 防止快速重复点击
 */
object ClickUtils {
    private const val MIN_DELAY = 500L
    private var lastClickTime = 0L

    /** 距上次点击不足 500 ms 时返回 true */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        val fast = now - lastClickTime < MIN_DELAY
        lastClickTime = now
        return fast
    }
}
