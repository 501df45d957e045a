/*
 * Shows a long toast with the check_service_toast string, taking context and resources from the
 * model's activity.
 */
package com.ralravo.outerhelper.outerhelper.mainmap

import android.widget.Toast
import com.ralravo.outerhelper.outerhelper.R

class CheckServiceToast(private val model: MainModel) {
    fun run() {
        Toast.makeText(
            model.activity,
            model.activity.resources.getString(R.string.check_service_toast),
            Toast.LENGTH_LONG
        ).show()
    }
}
