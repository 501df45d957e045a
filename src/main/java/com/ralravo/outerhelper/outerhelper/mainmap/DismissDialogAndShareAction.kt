package com.ralravo.outerhelper.outerhelper.mainmap

import androidx.appcompat.app.AlertDialog
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import java.io.File

class DismissDialogAndShareAction(private val dialog: AlertDialog, private val model: MainModel, private val file: File) {
    fun run() {
        // Only proceed while the dialog is still visible and the activity alive
        if (dialog.isShowing && !model.activity.isDestroyed) {
            dialog.dismiss()
            // If the dialog was already closed or the activity destroyed, the file is never
            // shared.
            ExportKml.shareFile(model.activity, file.path)
        }
    }
}
