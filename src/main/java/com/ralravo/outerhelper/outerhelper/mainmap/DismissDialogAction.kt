/*
 * Closes the given dialog when run, but only if it is still showing.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import androidx.appcompat.app.AlertDialog

class DismissDialogAction(private val dialog: AlertDialog,
                             private val model: MainModel) {
    fun run() {
        // Skips the dismiss once the model's activity is destroyed.
        if (dialog.isShowing && !model.activity.isDestroyed) {
            dialog.dismiss()
        }
    }
}
