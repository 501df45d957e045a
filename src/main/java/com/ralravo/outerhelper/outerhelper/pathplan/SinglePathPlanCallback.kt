/*
 * Callback for one path-plan request that stores the segment for position index. On success the
 * planned points, or a straight segment from (x, y) to endPoint if the result is empty, are added
 * to the plan line and written into pathPlanPolygon. On error only the straight segment is written
 * to the polygon, and the line is left unchanged. Both paths end by calling planPolygonClosingOf
 * with closeX, closeY, closing, endPoint and index.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d

import web_api.PathPlan_Api

internal class SinglePathPlanCallback(
    private val index : Int,
    private val x : Double,
    private val y : Double,
    private val endPoint : LSJPoint3d,

    private val closeX : Double,
    private val closeY : Double,
    private val closing : Boolean,
) : PathPlan_Api.PathPlanDetailCallback {
    override fun detailInfo(polylineDetailList: java.util.ArrayList<PathPlan_Api.PathPlanDetailBean>) {
    }

    override fun error(e: java.lang.Exception) {
        val array = arrayOf(
            LSJPoint3d(x, y, 0.0),
            endPoint
        )
        // When the sizes match, index is assumed to exist and is overwritten. Otherwise the
        // overwrite is tried and a failure appends instead.
        if (nodeList.size == pathPlanPolygon.size){
            pathPlanPolygon[index] = array
        }else {
            //索引越界时改为追加
            try {
                pathPlanPolygon[index] = array
            } catch (e : IndexOutOfBoundsException){
                // With two entries and index 4, the set throws and the segment lands at position
                // 2, not 4.
                pathPlanPolygon.add(array)
            }
        }
        "规划失败" + index
        planPolygonClosingOf(
            closeX, closeY, closing, endPoint, index
        )
    }

    override fun finish(polylineArray: java.util.ArrayList<LSJGeoPolyline3D>) {
        "当前路径规划顺序是" + index
        val pointArray = if (polylineArray.isNotEmpty()) {

            polylineArray.pointArrayOf()
        } else {
            arrayOf(
                LSJPoint3d(x, y, 0.0),
                endPoint
            )
        }
        //增加线细节
        pathPlanLineOf()?.addPart(pointArray)

        //增加面细节
        if (nodeList.size == pathPlanPolygon.size){
            pathPlanPolygon[index] = pointArray
        }else {
            //索引越界时改为追加
            try {
                // Same rule as on error: overwrite when index exists, otherwise append at the end.
                pathPlanPolygon[index] = pointArray
            } catch (e : IndexOutOfBoundsException){
                pathPlanPolygon.add(pointArray)
            }
        }
        "规划成功，点数：" + pointArray.size
        // Runs only after the polygon entry is stored, so the closing step sees this segment.
        planPolygonClosingOf(
            closeX, closeY, closing, endPoint, index
        )

    }
}
