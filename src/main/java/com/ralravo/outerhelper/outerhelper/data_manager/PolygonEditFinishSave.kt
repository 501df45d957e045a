/*
 * Dismisses the save dialog, then hands the boolean outcome held in the reference to the save
 * callback.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

fun finishSave(dialog: AlertDialog,
                        callback: PolygonEditActivity.SaveCallback,
                        result: Ref.BooleanRef) {
    try {
        dialog.dismiss()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    callback.saveFinish(result.element)
}
