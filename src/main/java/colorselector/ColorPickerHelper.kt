/*
 * Shows a dialog pre-filled with a color string. On confirm, the trimmed text is checked with
 * Color.parseColor. Only text that parses is passed to the registered callback; otherwise a short
 * toast appears and no callback is made.
 */
package colorselector

import android.app.Activity
import android.graphics.Color
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

/**
 * 颜色选择：输入 #AARRGGBB 或 #RRGGBB，确定后回调新颜色
 */
class ColorPickerHelper(private val activity: Activity) {
    interface OnColorChangedCallBack {
        fun onColorChanged(color: String)
    }

    private var callBack: OnColorChangedCallBack? = null

    fun setOnColorChangedCallBack(callBack: OnColorChangedCallBack) { this.callBack = callBack }

    fun show(color: String) {
        val edit = EditText(activity).apply { setText(color) }
        AlertDialog.Builder(activity).setTitle("颜色").setView(edit)
            .setPositiveButton("确定") { _, _ ->
                val value = edit.text.toString().trim()
                try {
                    // This call only validates the text. Unparseable text throws
                    // IllegalArgumentException, which skips the callback. If no callback is set, a
                    // valid value is simply dropped.
                    Color.parseColor(value)
                    callBack?.onColorChanged(value)
                } catch (e: IllegalArgumentException) {
                    Toast.makeText(activity, "颜色格式不正确", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null).show()
    }
}
