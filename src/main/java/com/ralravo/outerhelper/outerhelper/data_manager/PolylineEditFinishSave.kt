/*
 * Closes the save progress dialog, then reports the BooleanRef's current value to the save
 * callback.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * 关闭保存进度对话框，并把保存结果交给回调
 */
internal fun PolylineEditActivity.finishSave(
    dialog: AlertDialog,
    callback: PolylineEditActivity.SaveCallback,
    result: Ref.BooleanRef,
) {
    // A failed dismiss is only logged, so the callback still runs.
    try {
        dialog.dismiss()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    callback.saveFinish(result.element)
}
