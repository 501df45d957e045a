package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d
import java.util.ArrayList
import web_api.PathPlan_Api

/**
 * Replaces the last segment with the planned route from ([x], [y]) to [end],
 * or with a straight line when no route is available.
 */
class PathPlanReplaceLastCallback(private val x: Double, private val y: Double, private val end: LSJPoint3d) : PathPlan_Api.PathPlanDetailCallback {
    /**
     * Per-route details are ignored; only the polylines given to finish matter.
     */
    override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {

    }

    override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
        val line = if (polylineArray.isNotEmpty()) {
            DrawLayerManager.pointArrayOf(polylineArray)
        } else {
            arrayOf(LSJPoint3d(x, y, 0.0), end)
        }
        // The last segment is taken to sit at size - 1, so the segment count does not change here.
        DrawLayerManager.pathPlanPolygon[DrawLayerManager.pathPlanPolygon.size - 1] = line
        "当前的polygon线段数量是=${line.size}"
        DrawLayerManager.refreshDrawState()
    }

    /**
     * A failed request draws the same straight line as an empty result.
     */
    override fun error(e: Exception) {
        val line = arrayOf(LSJPoint3d(x, y, 0.0), end)
        DrawLayerManager.pathPlanPolygon[DrawLayerManager.pathPlanPolygon.size - 1] = line
        DrawLayerManager.refreshDrawState()
    }

}
