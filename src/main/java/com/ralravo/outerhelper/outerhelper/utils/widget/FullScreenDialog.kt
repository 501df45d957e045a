/*
 * Resizes the window to fill its parent in both directions each time the dialog is shown; a null
 * context fails at construction.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup

/**
 * 全屏对话框：窗口铺满屏幕
 */
class FullScreenDialog(context: Context?, themeResId: Int) : Dialog(context!!, themeResId) {
    override fun show() {
        super.show()
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
