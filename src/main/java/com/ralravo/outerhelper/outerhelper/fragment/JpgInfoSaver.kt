/*
 * Fills in empty GPS fields in an existing file's EXIF with the database's current point, then
 * writes the EXIF back. Only paths ending in lowercase ".jpg" are handled, and an IOException is
 * printed and swallowed.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import databases.DataBasesTools
import com.ralravo.project.tx_common_util.exif.ExifManager
import java.io.File
import java.io.IOException

/**
 * @Description   : 保存JPEG图片的信息到图片本身
 */
internal class JpgInfoSaver(
        private val path: String
) {

    suspend fun run() {
        try {
            if (File(path).exists() && path.endsWith(".jpg")) {
                val mExtract = ExifManager.readExif(path)
                // Only longitude is checked, so latitude and altitude are overwritten together
                // with it.
                if (mExtract.longitude == "") {
                    mExtract.longitude = DataBasesTools.getCurrentPoint().x.toString()
                    mExtract.latitude = DataBasesTools.getCurrentPoint().y.toString()
                    mExtract.altitude = DataBasesTools.getCurrentPoint().z.toString()
                }
                ExifManager.writeExif(path, mExtract)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
