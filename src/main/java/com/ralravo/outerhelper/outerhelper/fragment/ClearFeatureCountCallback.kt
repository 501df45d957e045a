/*
 * Starts a clear operation by reporting the fragment's current feature count to the delete
 * callback as the total.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

internal class ClearFeatureCountCallback(
        private val callback: FeatureDeleteCallback,
        private val fragment: PolygonManagerFragment
) {

    suspend fun run() {
        callback.onStart(fragment.featureList.size)
    }
}
