/*
 * Fills the segment that ends at end, at slot index - 1, from a route-planning reply. The route
 * runs from (x, y) at height 0 to end. With no route, or on error, it is a straight line between
 * those two points. Both pathPlanLine and pathPlanPolygon get the points, and then
 * refreshDrawState runs.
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
class PathPlanPrevIndexCallback(
    private val x: Double,
    private val y: Double,
    private val end: LSJPoint3d,
    private val index: Int
) : PathPlan_Api.PathPlanDetailCallback {
    override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {

    }

    override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
        // With an empty list the line is [(x, y, 0), end]. For example, x 2, y 3 and end (8, 9, 4)
        // give [(2, 3, 0), (8, 9, 4)].
        val line = if (polylineArray.isNotEmpty()) {
            DrawLayerManager.pointArrayOf(polylineArray)
        } else {
            arrayOf(LSJPoint3d(x, y, 0.0), end)
        }
        // The written slot is one before index, so index 3 writes slot 2. index must be at least
        // 1, since 0 would give slot -1.
        DrawLayerManager.pathPlanLine?.setPart(index - 1, line)
        DrawLayerManager.pathPlanPolygon[index - 1] = line
        "当前的polygon线段数量是=${line.size}"
        DrawLayerManager.refreshDrawState()
    }

    /**
     * Errors are not reported. The segment falls back to the straight line from (x, y) to end.
     */
    override fun error(e: Exception) {
        val line = arrayOf(LSJPoint3d(x, y, 0.0), end)
        DrawLayerManager.pathPlanLine?.setPart(index - 1, line)
        DrawLayerManager.pathPlanPolygon[index - 1] = line
        DrawLayerManager.refreshDrawState()
    }

}
