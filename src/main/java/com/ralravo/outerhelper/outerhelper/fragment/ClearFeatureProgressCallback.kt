/*
 * Reports one-based progress to the delete callback, so loop index 0 is passed on as 1 and index 4
 * as 5.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

internal class ClearFeatureProgressCallback(
        private val callback: FeatureDeleteCallback,
        private val index: Int
) {

    suspend fun run() {
        callback.onProgress(index + 1)
    }
}
