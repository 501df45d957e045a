/*
 * Callback for a path-plan request that fills a gap at a given position in the route. Both
 * outcomes insert a segment at index into the plan line and into pathPlanPolygon. They then
 * refresh the draw state when closing is set and pass x1, y1, x2, y2, closing, index, endPoint and
 * previousPoint to insertPathPlanSegmentOf. On error the segment is the straight pair startPoint
 * to endPoint. On success it is the planned polyline's points.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d

import web_api.PathPlan_Api

internal class InsertPathPlanCallback(
    //注意开始点与结束点的命名
    private val startX : Double,
    private val startY : Double,
    private val endPoint: LSJPoint3d,
    private val index : Int,
    //是否封闭的状态下插入点
        private val closing : Boolean,
        private val x1 : Double,
        private val y1 : Double,
        private val x2 : Double,
        private val y2 : Double,
        private val previousPoint : LSJPoint3d,
        private val startPoint: LSJPoint3d,
) : PathPlan_Api.PathPlanDetailCallback {
    /**
     * Left empty, so detail beans are ignored and only error and finish change state.
     */
    override fun detailInfo(polylineDetailList: java.util.ArrayList<PathPlan_Api.PathPlanDetailBean>) {
    }

    override fun error(e: java.lang.Exception) {
        val array = arrayOf(startPoint, endPoint)
        pathPlanLineOf()?.insertPart(index,array)
        pathPlanPolygon.add(index,array)
        if (closing) {
            refreshDrawStateOf()
        }
        insertPathPlanSegmentOf(
            x1,
            y1,
            x2,
            y2,
            closing,
            index,
            endPoint,
            previousPoint
        )
    }

    override fun finish(polylineArray: java.util.ArrayList<LSJGeoPolyline3D>) {
        // An empty result falls back to a straight segment built from startX and startY at z 0.
        // This point can differ from startPoint, which error uses.
        val array = if (polylineArray.isNotEmpty()) polylineArray.pointArrayOf() else arrayOf(
            LSJPoint3d(startX, startY, 0.0), endPoint
        )
        pathPlanLineOf()?.insertPart(index,array)
        pathPlanPolygon.add(index,array)
        "当前的polygon线段数量是=${array.size}，规划成功"
        if (closing) {
            refreshDrawStateOf()

        }
        insertPathPlanSegmentOf(
            x1,
            y1,
            x2,
            y2,
            closing,
            index,
            endPoint,
            previousPoint
        )

    }

}
