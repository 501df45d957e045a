/*
 * A chainable wrapper over AlertDialog.Builder. Each setter applies its value to the builder and
 * returns the wrapper, and show builds and displays the dialog.
 */
package com.ralravo.project.tx_common_util.widget

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * 确认对话框：一段提示，一个确定按钮和取消
 */
class MessageDialog(context: Context?) {
    /**
     * A null context throws here. A Cancel button with no listener is preset, so the dialog can be
     * dismissed even if setCancelButton is never called.
     */
    private val builder = AlertDialog.Builder(context!!).setNegativeButton("取消", null)

    fun setMessage(message: String): MessageDialog {
        builder.setMessage(message)
        return this
    }

    fun setOkButton(text: String, listener: DialogInterface.OnClickListener): MessageDialog {
        builder.setPositiveButton(text, listener)
        return this
    }

    fun setTitleText(title: String): MessageDialog {
        builder.setTitle(title)
        return this
    }

    /**
     * Replaces the preset Cancel button.
     */
    fun setCancelButton(text: String, listener: DialogInterface.OnClickListener): MessageDialog {
        builder.setNegativeButton(text, listener)
        return this
    }

    fun show(): AlertDialog = builder.show()

    companion object {
        @JvmStatic
        fun create(context: Context) = MessageDialog(context)
    }
}
