/*
 * Reports clear progress to the callback as a one-based count, so index 0 reports 1.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

internal fun clearFeatureProgress(callback: FeatureDeleteCallback, progress: Int) {
    callback.onProgress(progress + 1)
}
