/*
 * Posts an empty message with code what to the handler 2000 ms after start and again 2000 ms after
 * every focus callback, so whatever the handler does with that message repeats on a fixed cycle.
 */
package com.ralravo.project.txdistancecamera

import android.hardware.Camera
import android.os.Handler

/**
 * 定时对焦：对焦结束后隔一段时间再给 handler 发对焦消息。
 */
@Suppress("DEPRECATION")
class AutoFocusTask : Camera.AutoFocusCallback {
    private var handler: Handler? = null
    private var what = 0

    fun start(handler: Handler, what: Int) {
        this.handler = handler
        this.what = what
        handler.sendEmptyMessageDelayed(what, INTERVAL)
    }

    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        // Reposts whether focus succeeded or not. Before start the handler is null and nothing is
        // sent.
        handler?.sendEmptyMessageDelayed(what, INTERVAL)
    }

    companion object {
        private const val INTERVAL = 2000L
    }
}
