/*
 * Tells the delete callback that an operation starts with a total of zero.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

internal class DeleteParentDirCountReset(
        private val callback: FeatureDeleteCallback
) {

    suspend fun run() {
        callback.onStart(0)
    }
}
