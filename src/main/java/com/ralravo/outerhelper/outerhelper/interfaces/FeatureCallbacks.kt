/*
 * Callback contracts that report progress and failures. ErrorCallBackData takes three separate
 * lists of markers, polylines and polygons, one call per kind. FeatureDeleteCallback gets a total
 * at start, progress updates, and then either a finish or a failure call.
 */
package com.ralravo.outerhelper.outerhelper.interfaces

import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean

/** 导出时坐标超出范围的要素 */
interface ErrorCallBackData {
    fun errorMarkerListBack(errorList: ArrayList<MarkerBean>)
    fun errorPolylineListBack(errorList: ArrayList<PolylineBean>)
    fun errorPolygonListBack(errorList: ArrayList<PolygonBean>)
}

/** 批量删除要素的进度 */
interface FeatureDeleteCallback {
    fun onStart(total: Int)
    fun onProgress(progress: Int)
    fun onFinish()
    fun onFailure()
}
