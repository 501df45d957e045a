/*
 * Handles one location fix while a trace is recorded, and does nothing when no trace is being
 * recorded. It updates the shared statistics in TraceRecorder: length, speeds, bearing, altitude
 * gain and loss, and chart data. It saves the fix as a GuiPointBean under recordGuid and appends
 * it to recordedPoints. When the screen is showing, the recorded line geometry is reset from all
 * recorded points and the map is refreshed.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import android.location.Location
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.KeyAndValue
import databases.DataBasesTools
import kotlinx.coroutines.CoroutineScope

/**
 * 记录轨迹时收到的一个定位点：累计长度、速度与海拔统计，存为轨迹点，延长地图上正在记录的线。
 * isResume 为 false（界面在后台）时只记录不重画；geoGuiList 不为空时点也加入其中。
 */
class LonlatChangeTask(
    private val context: Context,
    private val location: Location,
    private val isResume: Boolean,
    private val geoGuiList: ArrayList<GuiPointBean>?,
    private val map: LSJMap2D,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val recorder = TraceRecorder
        val gui = recorder.recordingGui ?: return
        val point = LSJPoint3d(location.longitude, location.latitude, location.altitude)
        val last = recorder.lastLsjPoint
        // The first fix has no previous point, so it adds no length. Arguments go as y then x,
        // that is latitude before longitude.
        if (last != null) {
            recorder.length += recorder.getDistance(last.y, last.x, point.y, point.x).toFloat()
        }
        recorder.currentSpeed = location.speed
        if (location.speed > recorder.maxSpeed) recorder.maxSpeed = location.speed
        recorder.locationBear = location.bearing
        // 海拔：第一个点起算，之后累计上升与下降
        val altitude = location.altitude.toFloat()
        // recordedPoints is appended only further down, so the size here counts earlier fixes.
        // With at most one earlier fix, min and max reset to this altitude and no gain or loss is
        // counted.
        if (recorder.recordedPoints.getSize() <= 1) {
            recorder.minAltitude = altitude
            recorder.maxAltitude = altitude
        } else if (altitude > recorder.lastAltitude) {
            recorder.totalUpAltitude += altitude - recorder.lastAltitude
        } else {
            recorder.totalDownAltitude += recorder.lastAltitude - altitude
        }
        recorder.minAltitude = minOf(recorder.minAltitude, altitude)
        recorder.maxAltitude = maxOf(recorder.maxAltitude, altitude)
        recorder.lastAltitude = altitude
        // The chart entry pairs the formatted length so far with this altitude; it is skipped when
        // chartMap is null.
        recorder.chartMap?.add(KeyAndValue(recorder.getFormatGeoGuiLength(), location.altitude))

        val bean = GuiPointBean(recorder.recordGuid, point.x, point.y, point.z, location.speed, location.accuracy, location.time)
        DataBasesTools.getInstance(context).saveGuiPointInfo(bean)
        geoGuiList?.add(bean)
        recorder.recordedPoints.add(point)
        recorder.lastLsjPoint = point
        // The whole point list is set as part 0 on every fix, so after time in the background the
        // line catches up in one redraw.
        if (isResume) {
            val points = recorder.recordedPoints
            (gui.geometry as LSJGeoPolyline3D).setPart(0, Array(points.getSize()) { points.getAt(it) })
            map.refresh()
        }
    }
}
