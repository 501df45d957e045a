/*
 * Tells the callback a clear has started, passing the fragment's current feature count as the
 * expected total.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

class ClearFeatureCountTask(private val callback: FeatureDeleteCallback, private val fragment:MarkerManagerFragment) {
    operator fun invoke() {
        callback.onStart(fragment.featureList.size)
    }
}
