/*
 * Gives a JPEG on disk GPS EXIF data: it reads the existing tags, fills in missing coordinates
 * from the current database point, and writes the tags back.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.utils.widget.CompressUtil
import com.ralravo.project.tx_common_util.exif.ExifManager
import java.io.File
import java.io.IOException

class AssetAltitudeUpdater(private val path: String) {
    suspend fun update() {
        try {
            // Anything other than an existing path ending in lowercase .jpg is left untouched.
            if (File(path).exists() && path.endsWith(".jpg")) {
                // 读取GPS信息
                val exifTool = ExifManager
                val mapJson = exifTool.readExif(path)

                // Longitude alone decides: empty or 0.0 counts as missing, and then latitude and
                // altitude are replaced too.
                if (mapJson.longitude == "" || mapJson.longitude == "0.0") {
                    // 获取经度
                    val lon: String? = CompressUtil.covertLongToDMS(
                            DataBasesTools.getCurrentPoint().x
                    )
                    mapJson.longitude = lon ?: ""
                    // 获取纬度
                    val lat: String? = CompressUtil.covertLatToDMS(
                            DataBasesTools.getCurrentPoint().y
                    )
                    mapJson.latitude = lat ?: ""
                    // 获取高程
                    val alt: String = DataBasesTools.getCurrentPoint().z.toString()
                    mapJson.altitude = alt
                }


                exifTool.writeExif(path, mapJson)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
