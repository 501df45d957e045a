/*
 * Calls the callback's onStart with zero as the total item count.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

class DeleteParentDirCountTask(private val callback: FeatureDeleteCallback) {
    operator fun invoke() {
        callback.onStart(0)
    }
}
