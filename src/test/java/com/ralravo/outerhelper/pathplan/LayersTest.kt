package com.ralravo.outerhelper.pathplan

import android.app.Activity
import com.SolneVia.Globe.EnumFieldType
import com.SolneVia.Globe.LSJDataStorageUtility
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJFeatures
import com.SolneVia.Globe.LSJFieldDefn
import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint3d
import com.SolneVia.Globe.LSJVariant
import com.ralravo.outerhelper.outerhelper.enums.LayerType
import com.ralravo.outerhelper.outerhelper.pathplan.addLayerByPathList
import com.ralravo.outerhelper.outerhelper.pathplan.getIndexList
import com.ralravo.outerhelper.outerhelper.pathplan.setLayerOpaqueByIndex
import databases.DataBasesTools
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The layer list the manager shows, the opacity kept with it, the files a batch refuses by name. */
@RunWith(RobolectricTestRunner::class)
class LayersTest {
    private lateinit var activity: Activity

    @Before fun up() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataBasesTools.initDataBase(activity)
    }

    private fun map(): LSJMap2D {
        val control = LSJMap2DControl(activity)
        activity.setContentView(control)
        ShadowLooper.idleMainLooper()
        return control.map2D
    }

    @Test
    fun theListIsTopFirstAndABatchRefusesByNameWhatItCannotAdd() {
        val shp = parcels()
        val map = map()
        val raster = File(DataBasesTools.getMapDirectory(), "底图.mbtiles").apply { createNewFile() }.path
        assertEquals("", map.addLayerByPathList(activity, listOf(shp, raster)))
        // the manager lists the layers top first: the raster added last lies on top
        val items = map.layers.getIndexList()
        assertEquals(listOf(raster to LayerType.Offline, shp to LayerType.Vector), items.map { it.path to it.layerType })
        val item = items[1]

        // the manager's opacity bar at 40
        map.setLayerOpaqueByIndex(item.id, 40 / 100.0f)
        assertEquals(0.4f, map.layers.GetLayerByName(shp).opaque, 1e-6f)
        assertEquals(0.4f, map.layers.getIndexList()[1].opaque, 1e-6f)

        // a text file named .shp and the same file again are refused by name; the rest of the batch goes on
        val text = File(DataBasesTools.getMapDirectory(), "说明.shp").apply { writeText("不是 shapefile") }.path
        val kml = File(DataBasesTools.getMapDirectory(), "路线.kml").apply { writeText("<kml><Document></Document></kml>") }.path
        assertEquals("说明/地块/", map.addLayerByPathList(activity, listOf(text, shp, kml)))
        assertEquals(listOf(kml, raster, shp), map.layers.getIndexList().map { it.path })
        assertEquals(listOf(kml, raster, shp), DataBasesTools.queryAllLayerItems().map { it.path })
    }
}

/** two parcels with a name and a use column, written as SHP into the map directory (also used by the map panel test) */
internal fun parcels(): String {
    val features = LSJFeatures()
    for (i in 0..1) {
        val feature = LSJFeature()
        feature.geometry = LSJGeoPolygon3D().apply {
            setPart(0, arrayOf(LSJPoint3d(116.0 + i, 39.0, 0.0), LSJPoint3d(116.5 + i, 39.0, 0.0), LSJPoint3d(116.5 + i, 39.5, 0.0)))
        }
        for ((name, value) in listOf("Name" to "地块$i", "用途" to "耕地")) {
            feature.addField(LSJFieldDefn(name, 255, 0, EnumFieldType.Text, "", true))
            feature.setValue(name, LSJVariant().apply { setString(value) })
        }
        features.Add(feature)
    }
    val shp = File(DataBasesTools.getMapDirectory(), "地块.shp").path
    LSJDataStorageUtility.saveFeatures(features, shp, "4326", 4)
    return shp
}
