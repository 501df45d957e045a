/*
 * Overwrites the final entry of pathPlanPolygon with a route-planning result from start to (x, y).
 * pathPlanLine is never touched here; only the stored polygon changes before refreshDrawState
 * runs. Both an empty route and an error produce a straight two-point line.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d
import java.util.ArrayList
import web_api.PathPlan_Api

/**
 * Replaces the last segment with the planned route from [start] to ([x], [y]),
 * or with a straight line when no route is available.
 */
class PathPlanReplaceLastFixedCallback(
    private val start: LSJPoint3d,
    private val x: Double,
    private val y: Double
) : PathPlan_Api.PathPlanDetailCallback {
    override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {

    }

    override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
        // Fallback example: start (3, 3, 1) with x 6 and y 7 gives [(3, 3, 1), (6, 7, 0)].
        val line = if (polylineArray.isNotEmpty()) {
            DrawLayerManager.pointArrayOf(polylineArray)
        } else {
            arrayOf(start, LSJPoint3d(x, y, 0.0))
        }
        // The slot is size - 1, so pathPlanPolygon must hold at least one segment. If it is empty,
        // the index is -1.
        DrawLayerManager.pathPlanPolygon[DrawLayerManager.pathPlanPolygon.size - 1] = line
        "当前的polygon线段数量是=${line.size}"
        DrawLayerManager.refreshDrawState()

    }

    /**
     * A failed request ends the segment with the same straight line, writing to the last slot.
     */
    override fun error(e: Exception) {
        val line = arrayOf(start, LSJPoint3d(x, y, 0.0))
        DrawLayerManager.pathPlanPolygon[DrawLayerManager.pathPlanPolygon.size - 1] = line
        "当前的polygon线段数量是=${line.size}"
        DrawLayerManager.refreshDrawState()
    }
}
