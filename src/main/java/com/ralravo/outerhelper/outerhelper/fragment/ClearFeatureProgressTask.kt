/*
 * Reports progress to the callback as a one-based count, so index 0 is reported as 1.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

class ClearFeatureProgressTask(private val callback: FeatureDeleteCallback,private val index:Int) {
    operator fun invoke() {
        callback.onProgress(index + 1)
    }
}
