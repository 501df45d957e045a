/*
 * Applies a route-planning reply to slot index - 1. The planned polylines, or a straight line from
 * (x, y, 0) to end when there are none or the request fails, replace that slot in pathPlanLine and
 * pathPlanPolygon. refreshDrawState follows.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d
import java.util.ArrayList
import web_api.PathPlan_Api

/**
 * Fills the segment before [index] with the planned route from ([x], [y]) to [end],
 * or with a straight line when no route is available.
 */
class PathPlanPrevIndexCopyCallback(
    private val x: Double,
    private val y: Double,
    private val end: LSJPoint3d,
    private val index: Int
) : PathPlan_Api.PathPlanDetailCallback {
    override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {

    }

    override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
        // An empty route gives two points. For example, x 1, y 1 and end (4, 5, 2) give [(1, 1,
        // 0), (4, 5, 2)].
        val line = if (polylineArray.isNotEmpty()) {
            DrawLayerManager.pointArrayOf(polylineArray)
        } else {
            arrayOf(LSJPoint3d(x, y, 0.0), end)
        }
        // The offset is one: index 1 updates slot 0. Because of this, index 0 is not a valid
        // input.
        DrawLayerManager.pathPlanLine?.setPart(index - 1, line)
        DrawLayerManager.pathPlanPolygon[index - 1] = line
        "当前的polygon线段数量是=${line.size}"
        DrawLayerManager.refreshDrawState()
    }

    /**
     * The error path ignores e and stores the straight-line fallback.
     */
    override fun error(e: Exception) {
        val line = arrayOf(LSJPoint3d(x, y, 0.0), end)
        DrawLayerManager.pathPlanLine?.setPart(index - 1, line)
        DrawLayerManager.pathPlanPolygon[index - 1] = line
        DrawLayerManager.refreshDrawState()
    }

}
