/*
 * Requests a route between two points from the Gaode direction service and turns it into one
 * polyline and one detail entry per step. PathPlan builds the URL from the mode's path segment,
 * then runs request either on an IO coroutine or on the caller's thread. The callbacks run on
 * whichever thread ran request. currentPlanMode is shared state that callers read and set;
 * PathPlan itself uses the mode passed to it.
 */
package web_api

import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJPoint3d
import com.google.gson.Gson
import com.ralravo.project.txhttputil.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 路径规划：起点到终点的步行/骑行/驾车路线，每一步一条线
 */
object PathPlan_Api {
    private const val Gaode_Direction_Url = "https://restapi.amap.com/v3/direction/"

    enum class PathPlanSource { Gaode }

    enum class PathPlanMode(val path: String) {
        Walking("walking"), Riding("bicycling"), Driving("driving")
    }

    interface PathPlanDetailCallback {
        fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>)
        fun detailInfo(polylineDetailList: ArrayList<PathPlanDetailBean>)
        fun error(e: Exception)
    }

    /** 一步：说明、道路、距离(米)、时间(秒) */
    data class PathPlanDetailBean(val instruction: String, val road: String, val distance: Double, val duration: Double)

    private class Step(val instruction: String?, val road: String?, val distance: String?, val duration: String?, val polyline: String?)
    private class Path(val steps: List<Step>?)
    private class Route(val paths: List<Path>?)
    private class Reply(val status: String?, val info: String?, val route: Route?)

    //当前规划方式，定位设置中选择
    private var currentPlanMode = PathPlanMode.Walking

    fun getCurrentPlanMode() = currentPlanMode

    fun setCurrentPlanMode(mode: PathPlanMode) {
        currentPlanMode = mode
    }

    /**
     * isAsync为true时在IO线程请求并回调，否则在调用线程完成
     */
    fun PathPlan(
        source: PathPlanSource, mode: PathPlanMode,
        x1: Double, y1: Double, x2: Double, y2: Double,
        callback: PathPlanDetailCallback, isAsync: Boolean
    ) {
        // x1,y1 become the origin and x2,y2 the destination, each written x first, for example
        // origin=116.3,39.9.
        val url = Gaode_Direction_Url + mode.path + "?key=YOUR_AMAP_KEY&origin=$x1,$y1&destination=$x2,$y2"
        if (isAsync) {
            CoroutineScope(Dispatchers.IO).launch { request(url, callback) }
        } else {
            request(url, callback)
        }
    }

    private fun request(url: String, callback: PathPlanDetailCallback) {
        val lines = ArrayList<LSJGeoPolyline3D>()
        val details = ArrayList<PathPlanDetailBean>()
        try {
            val reply = Gson().fromJson(HttpClient.getString(url), Reply::class.java)
            val steps = reply.route?.paths?.firstOrNull()?.steps
            // The reply counts as failed unless status is "1" and the first path has steps; in
            // that case info becomes the error message.
            if (reply.status != "1" || steps == null) throw Exception(reply.info ?: "path plan failed")
            steps.forEach { step ->
                lines.add(LSJGeoPolyline3D().apply {
                    // A step polyline such as "116.1,39.9;116.2,39.8" becomes two points, with
                    // longitude as x, latitude as y and z set to 0. A missing or malformed
                    // polyline throws, so the whole request reports error and gives no partial
                    // result.
                    addPart(step.polyline.orEmpty().split(";").map {
                        val lonLat = it.split(",")
                        LSJPoint3d(lonLat[0].toDouble(), lonLat[1].toDouble(), 0.0)
                    }.toTypedArray())
                })
                details.add(PathPlanDetailBean(step.instruction.orEmpty(), step.road.orEmpty(),
                    step.distance?.toDoubleOrNull() ?: 0.0, step.duration?.toDoubleOrNull() ?: 0.0))
            }
        } catch (e: Exception) {
            callback.error(e)
            return
        }
        // detailInfo is called before finish, and neither one is called after error.
        callback.detailInfo(details)
        callback.finish(lines)
    }
}
