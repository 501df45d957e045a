/*
 * Writes a route-planning result into the shared state in DrawLayerManager. finish stores the
 * planned points, or a two-point straight line from start to (x, y) when the route list is empty.
 * error stores that same straight line. Either way, the segment at index is written to
 * pathPlanLine and pathPlanPolygon, and then refreshDrawState runs.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d
import java.util.ArrayList
import web_api.PathPlan_Api

/**
 * Fills the segment at [index] with the planned route from [start] to ([x], [y]),
 * or with a straight line when no route is available.
 */
class PathPlanInsertCallback(private val start: LSJPoint3d, private val x: Double, private val y: Double, private val index: Int) : PathPlan_Api.PathPlanDetailCallback {
    override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) {

    }

    override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) {
        // An empty result falls back to a straight line. For example, start (1, 2, 5) with x 3 and
        // y 4 gives [(1, 2, 5), (3, 4, 0)], because the end point gets height 0.
        val line = if (polylineArray.isNotEmpty()) {
            DrawLayerManager.pointArrayOf(polylineArray)
        } else {
            arrayOf(start, LSJPoint3d(x, y, 0.0))
        }
        // The safe call skips the line update when pathPlanLine is null, but pathPlanPolygon is
        // still written.
        DrawLayerManager.pathPlanLine?.setPart(index, line)
        DrawLayerManager.pathPlanPolygon[index] = line
        "当前的polygon线段数量是=${line.size}"
        DrawLayerManager.refreshDrawState()
    }

    /**
     * The exception is ignored, so a failed request draws the same straight line as an empty
     * result.
     */
    override fun error(e: Exception) {
        val line = arrayOf(start, LSJPoint3d(x, y, 0.0))
        DrawLayerManager.pathPlanLine?.setPart(index, line)
        DrawLayerManager.pathPlanPolygon[index] = line
        DrawLayerManager.refreshDrawState()
    }

}
