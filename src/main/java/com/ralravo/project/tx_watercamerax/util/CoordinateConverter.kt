package com.ralravo.project.tx_watercamerax.util

import com.SolneVia.Globe.LSJPoint2d

/**
 * 坐标转换: GCJ-02 (AMap fixes) back to WGS-84, as x = longitude, y = latitude.
 */
object CoordinateConverter {
    fun convert(longitude: Double, latitude: Double): LSJPoint2d {
        val wgs = WaterUtils2.toWgs84(latitude, longitude)
        return LSJPoint2d(wgs[1], wgs[0])
    }
}
