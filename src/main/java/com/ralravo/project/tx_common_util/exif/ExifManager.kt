/*
 * Moves a GPS position between a JPEG's EXIF tags and ExifInfoBean. readExif copies the raw tag
 * strings and uses empty strings for missing tags. writeExif opens the file, sets position and
 * altitude, then saves.
 */
package com.ralravo.project.tx_common_util.exif

import androidx.exifinterface.media.ExifInterface
import com.ralravo.project.tx_common_util.beans.ExifInfoBean

/**
 * 读写 JPEG 的 GPS 位置
 */
object ExifManager {
    fun readExif(path: String): ExifInfoBean {
        val exif = ExifInterface(path)
        return ExifInfoBean(
            exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) ?: "",
            exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) ?: "",
            exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) ?: ""
        )
    }

    /** 有理数串原样写入；十进制度换成度分秒并带上南北、东西 */
    fun writeExif(path: String, info: ExifInfoBean) {
        val exif = ExifInterface(path)
        val lat = info.latitude.toDoubleOrNull()
        val lon = info.longitude.toDoubleOrNull()
        // When both values parse as decimal degrees, setLatLong converts them and writes the
        // hemisphere references. Otherwise a non-empty latitude is written unchanged as text,
        // together with the longitude.
        if (lat != null && lon != null) {
            exif.setLatLong(lat, lon)
        } else if (info.latitude.isNotEmpty()) {
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, info.latitude)
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, info.longitude)
        }
        // An altitude that does not parse as a number is not written.
        info.altitude.toDoubleOrNull()?.let { exif.setAltitude(it) }
        exif.saveAttributes()
    }
}
