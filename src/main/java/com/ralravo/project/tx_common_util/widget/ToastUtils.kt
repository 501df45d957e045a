/*
 * Posts toasts to the main looper so any thread can show one. It uses the application context so
 * the toast does not hold the caller's context.
 */
package com.ralravo.project.tx_common_util.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.Toast

/**
 * Toast 工具类，可在任意线程调用
 */
object ToastUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 显示 duration 毫秒长的提示 */
    @JvmStatic
    fun showToast(context: Context, message: String, duration: Long) {
        // Toast offers only two lengths. A duration above 2000 ms picks the long one, so 2000
        // gives short and 2001 gives long.
        mainHandler.post {
            Toast.makeText(context.applicationContext, message,
                if (duration > 2000L) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    /** 与 showToast 相同，供后台线程调用 */
    @JvmStatic
    fun showDelayedToast(context: Context, message: String, duration: Long) = showToast(context, message, duration)

    /** 光标移到末尾 */
    @JvmStatic
    fun moveCursorToEnd(editText: EditText) {
        // Places the cursor after the last character.
        editText.setSelection(editText.text.length)
    }
}
