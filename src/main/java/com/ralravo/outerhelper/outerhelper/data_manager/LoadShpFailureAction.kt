/*
 * Dismisses the wait dialog, if any, and shows a long toast chosen from the exception message.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import android.widget.Toast
import androidx.appcompat.app.AlertDialog

fun loadShpFailureAction(waitDialog: AlertDialog?, exceptionMessage: String, activity: DataManagerActivity) {
    waitDialog?.dismiss()
    // The check is case-sensitive: only messages containing "geometry" get the unsupported-type
    // notice.
    if (!exceptionMessage.contains("geometry"))
        Toast.makeText(
            activity,
            "请检查shp文件是否损坏或存在乱码",
            Toast.LENGTH_LONG
        ).show()
    else
        Toast.makeText(
            activity,
            "当前要素类型还不支持",
            Toast.LENGTH_LONG
        ).show()
}
