/*
 * Handles the result of an XXPermissions request. It runs the supplied callback only when every
 * requested permission is granted; otherwise it shows a toast or opens the settings page.
 */
package com.ralravo.project.tx_watercamerax.water_activity

import android.Manifest
import android.widget.Toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class PermissionCallback(private val activity: WaterActivity, private val callback: () -> Unit) : OnPermissionCallback {
    override fun onDenied(permissions: List<String>, never: Boolean) {
        // A true never means permanent denial, so the user is sent to the app's permission
        // settings instead.
        if (never) {
            XXPermissions.startPermissionActivity(activity, permissions)
        } else {
            Toast.makeText(activity, "拍照出错啦", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onGranted(permissions: List<String>, all: Boolean) {
        // Background location is requested separately after fine location is granted, and its
        // result is ignored.
        if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            XXPermissions.with(activity).permission(Manifest.permission.ACCESS_BACKGROUND_LOCATION).request { _, _ -> }
        }
        if (!all) {
            Toast.makeText(activity, "权限申请未完成", Toast.LENGTH_SHORT).show()
            return
        }
        callback?.invoke()
    }
}
