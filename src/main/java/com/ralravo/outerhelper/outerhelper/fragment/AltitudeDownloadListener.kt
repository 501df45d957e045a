/*
 * Handles a finished height-data download: a valid altitude fills the fragment's altitude field
 * and marker, -1 shows a two-second failure toast, and the dialog closes in both cases.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import androidx.appcompat.app.AlertDialog
import com.ralravo.outerhelper.outerhelper.utils.HgtUtils
import com.ralravo.project.tx_common_util.widget.ToastUtils

/**
 * 高程数据下载监听器
 */
class AltitudeDownloadListener(private val fragment: FeatureInfoFragment) : HgtUtils.HgtDownloadListener {
    override fun onDownloadSuccess(hgtAltitude: Int, dialog: AlertDialog) {
        if (hgtAltitude != -1) {
            val altText = hgtAltitude.toString()
            fragment.feature_edit_alt?.setText(altText)
            // Moves the cursor to the end of the new text.
            fragment.feature_edit_alt?.setSelection(altText.length)
            fragment.markerBean.altitude = altText
        } else {
            ToastUtils.showDelayedToast(
                fragment.activity!!, "海拔信息获取失败,请重试",
                2000
            )
        }
        dialog.dismiss()
    }
}
