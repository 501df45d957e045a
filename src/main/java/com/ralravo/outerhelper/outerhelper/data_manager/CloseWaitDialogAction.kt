package com.ralravo.outerhelper.outerhelper.data_manager

import androidx.appcompat.app.AlertDialog

/**
 * Closes the wait dialog for closeWaitDialog.
 */
fun closeWaitDialogAction(dialog: AlertDialog) {
    // Dismisses whatever dialog it is given. The parameter is non-null, so callers must pass a
    // dialog that was actually created.
    dialog.dismiss()
}
