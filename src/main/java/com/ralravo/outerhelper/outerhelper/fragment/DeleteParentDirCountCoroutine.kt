/*
 * Signals the start of a parent-directory delete with a count of zero.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.outerhelper.outerhelper.interfaces.FeatureDeleteCallback

internal fun deleteParentDirCount(callback: FeatureDeleteCallback) {
    callback.onStart(0)
}
