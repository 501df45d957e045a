/*
 * A suspend function object that reads every GeoGui polyline of the current project. Each one is
 * converted, together with its stored track points, into a feature on layer. The map is refreshed
 * once, after all features are added.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import com.SolneVia.Globe.LSJLayer
import com.SolneVia.Globe.LSJMap2D
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.pathplan.FeatureConverter
import databases.DataBasesTools
import kotlinx.coroutines.CoroutineScope

/** 把当前工程里存着的轨迹按其轨迹点画到 layer 上 */
class GeoGuiLoader(
    private val context: Context,
    private val map: LSJMap2D,
    private val layer: LSJLayer,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val db = DataBasesTools.getInstance(context)
        db.queryPolyline("", "", FeatureType.GeoGui, true).forEach {
            layer.addFeature(FeatureConverter.polylineToFeature(it, db.queryGuiPoint(it.guid)))
        }
        map.refresh()
    }
}
