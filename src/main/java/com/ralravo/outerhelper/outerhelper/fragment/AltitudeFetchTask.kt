/*
 * Applies a looked-up altitude to the fragment when run is called. A value other than -1 fills the
 * altitude field and marker. Otherwise it either offers a height-data download, whose listener
 * fills them later, or falls back to zero.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import androidx.appcompat.app.AlertDialog
import com.ralravo.outerhelper.outerhelper.utils.HgtUtils

/**
 * 协程任务 - 高程
 */
class AltitudeFetchTask(private val showDialog: Boolean, private val dialog: AlertDialog, private val altitude: Int, private val fragment: FeatureInfoFragment, private val latitude: Double, private val longitude: Double) {
    suspend fun run() {
        // The progress dialog is closed first, so the download dialog below does not open on top
        // of it.
        if (showDialog) dialog.dismiss()
        if (altitude != -1) {
            val altText = altitude.toString()
            fragment.feature_edit_alt?.setText(altText)
            fragment.feature_edit_alt?.setSelection(altText.length)
            fragment.markerBean.altitude = altText
        } else if (showDialog) {
            HgtUtils.showHgtDownloadDialog(
                fragment.requireActivity(), longitude, latitude,
                AltitudeDownloadListener(
                    fragment
                )
            )
        } else {
            fragment.feature_edit_alt?.setText("0")
            fragment.feature_edit_alt?.setSelection(1)
            fragment.markerBean.altitude = "0.0"
        }
    }
}
