/*
 * When invoked with two limit flags, exports the marker layer of the given MarkerViewActivity
 * through ExportHelper, so it fits anywhere a (Boolean, Boolean) -> Unit callback is expected.
 */
package com.ralravo.outerhelper.outerhelper.data_manager

import com.ralravo.outerhelper.outerhelper.databases.ExportHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import java.io.File

class MarkerSaveCallback(private val activity: MarkerViewActivity) : (Boolean, Boolean) -> Unit {
    override fun invoke(
        isFeauteLimit: Boolean,
        isFileSizeLimit: Boolean
    ) { saveMarkerFeature(isFeauteLimit, isFileSizeLimit)
    }
    private fun saveMarkerFeature(
        isFeauteLimit: Boolean,
        isFileSizeLimit: Boolean
    ) {
        // The layer name is the base name of parentDir without its last extension, for example
        // "/data/poi.shp" gives "poi".
        ExportHelper.exportFiles(activity, activity, true, File(activity.markerBean.parentDir).nameWithoutExtension,
            FeatureType.Marker, isFeauteLimit, isFileSizeLimit)
    }
}
