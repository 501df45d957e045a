package com.ralravo.project.txdistancecamera

import com.hjq.permissions.OnPermissionCallback

/**
 * Permission callback that ignores the result.
 */
internal object NoOpPermissionCallback : OnPermissionCallback {
    /**
     * Empty body, so every result is ignored, including do-not-ask-again denials.
     */
    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
    }
}
