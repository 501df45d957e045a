package com.ralravo.project.txdistancecamera

import com.hjq.permissions.i_2

/**
 * Permission callback that ignores the result.
 */
internal object NoOpPermissionCallback : i_2 {
    /**
     * Empty body, so every result is ignored, including do-not-ask-again denials.
     */
    override fun b(permissions: MutableList<String>, doNotAskAgain: Boolean) {
    }
}
