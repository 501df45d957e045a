/*
 * Starts a clear by passing the fragment's current feature count to the callback's onStart.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

internal fun clearFeatureCount(callback: FeatureDeleteCallback, fragment: GeoGuiManagerFragment) {
    callback.onStart(fragment.featureList.size)
}
