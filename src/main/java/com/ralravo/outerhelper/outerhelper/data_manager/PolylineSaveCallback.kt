/*
 * When invoked with two limit flags, exports the polyline layer of the given MarkerViewActivity
 * through ExportHelper, so it fits anywhere a (Boolean, Boolean) -> Unit callback is expected.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.ralravo.outerhelper.outerhelper.databases.ExportHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import java.io.File

class PolylineSaveCallback(private val activity: MarkerViewActivity) : (Boolean, Boolean) -> Unit {
    override fun invoke(
        isFeauteLimit: Boolean,
        isFileSizeLimit: Boolean
    ) { savePolylineFeature(isFeauteLimit, isFileSizeLimit) }

    private fun savePolylineFeature(
        isFeauteLimit: Boolean,
        isFileSizeLimit: Boolean
    ) {
        // The layer name is polylineBean.parentDir's file name without its last extension.
        ExportHelper.exportFiles(activity, activity, true, File(activity.polylineBean.parentDir).nameWithoutExtension,
            FeatureType.Polyline, isFeauteLimit, isFileSizeLimit)
    }
}
