/*
 * Callback interface that hands its implementer a geometry and a flag saying whether it is a
 * polyline.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJGeometry

/**
 * 计算线面积回调
 */
interface ComputeInfoCallback {
    fun onComputeInfo(geometry: LSJGeometry, isPolyline: Boolean)
}
