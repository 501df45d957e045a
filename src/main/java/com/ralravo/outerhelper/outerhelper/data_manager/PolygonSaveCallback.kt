/*
 * When invoked with two limit flags, exports the polygon layer of the given MarkerViewActivity
 * through ExportHelper, so it fits anywhere a (Boolean, Boolean) -> Unit callback is expected.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.ralravo.outerhelper.outerhelper.databases.ExportHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import java.io.File

class PolygonSaveCallback(private val activity: MarkerViewActivity) : (Boolean, Boolean) -> Unit {
    override fun invoke(
        isFeauteLimit: Boolean,
        isFileSizeLimit: Boolean
    ) { savePolygonFeature(isFeauteLimit, isFileSizeLimit) }

    private fun savePolygonFeature(
        isFeauteLimit: Boolean,
        isFileSizeLimit: Boolean
    ) {
        // The layer name is polygonBean.parentDir's file name without its last extension.
        ExportHelper.exportFiles(activity, activity, true, File(activity.polygonBean.parentDir).nameWithoutExtension,
            FeatureType.Polygon, isFeauteLimit, isFileSizeLimit)
    }
}
