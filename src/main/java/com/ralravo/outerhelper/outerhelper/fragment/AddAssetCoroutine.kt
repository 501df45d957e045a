/*
 * Fills in missing GPS coordinates in a JPEG's EXIF data from the current point stored by
 * DataBasesTools, then writes the EXIF back.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import com.ralravo.project.tx_common_util.beans.ExifInfoBean
import com.ralravo.project.tx_common_util.exif.ExifManager
import databases.DataBasesTools
import java.io.File
import java.io.IOException

//jpg图片没有位置信息时写入当前位置
fun addAssetCoroutine(pathFile: String) {
    try {
        val file = File(pathFile)
        // The extension test is case-sensitive, so a file name ending in ".JPG" is skipped.
        if (file.exists() && pathFile.endsWith(".jpg")) {
            val asset: ExifInfoBean =
                ExifManager.readExif(pathFile)
            if (asset.longitude == "") {
                asset.longitude = DataBasesTools.getCurrentPoint().x.toString()
                asset.latitude = DataBasesTools.getCurrentPoint().y.toString()
                asset.altitude = DataBasesTools.getCurrentPoint().z.toString()
            }
            // This runs even when longitude was already set, and rewrites the unchanged values.
            ExifManager.writeExif(pathFile, asset)
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
}
