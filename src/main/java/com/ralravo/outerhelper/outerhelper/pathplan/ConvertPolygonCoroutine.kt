/*
 * Builds the working polygon geometry with the path-plan outline and fill style, then either
 * attaches it to a given feature or creates a new polygon feature on the draw layer. A refresh is
 * requested in every case.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJSimpleLineStyle3D
import com.SolneVia.Globe.LSJSimplePolygonStyle3D

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.convertPolygonCoroutine(feature: LSJFeature?) {
    val geometry = workPolygonOf()
    geometry.style = LSJSimplePolygonStyle3D().apply {
        outlineStyle = LSJSimpleLineStyle3D().apply {
            lineWidth = pathPlanLineWidth
            lineColor = pathPlanLineColor
        }
        fillColor = pathInnerFillColor
    }
    // An existing feature only has its geometry swapped. A new feature is created only when
    // drawType is the polygon type and drawLayer is non-null.
    if (feature != null) {
        feature.geometry = geometry
    } else {
        if (drawType == DrawLayerType.DrawLayerPolygon) {
            val polygonFeature = LSJFeature()
            polygonFeature.customID = pathPlanPolygonId
            polygonFeature.geometry = geometry
            drawLayer?.let {
                //先移除节点要素，添加面后再加回节点
                removeFeatureByList(it, nodeList)
                it.addFeature(polygonFeature)
                // Looks up the polygon just added by its custom ID, converted to Int, so that its
                // visibility follows isPathPlan.
                val first = it.getFeatureByCustomID(pathPlanPolygonId.toInt())
                first?.isVisible = isPathPlan
                addFeatureByList(it, nodeList)
            }
        }
    }
    // Runs even when no feature was changed, for example when feature is null and the draw type is
    // not polygon.
    refreshCallback?.refresh()
}
