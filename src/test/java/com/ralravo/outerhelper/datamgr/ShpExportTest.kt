/*
 * Checks that the shapefile export writes a folder's markers and a project's attachment list into
 * a zip. Each test first seeds the app database through DataBasesTools with folder rows and then
 * features. It then calls ShpExporter.exportMulitFeatureToShpFile with a Caller activity, which
 * fails the test if any error-list callback fires. The first test unpacks the zip and reads the
 * single .shp back with LSJDataStorageUtility. The second reads the attachment CSV straight out of
 * the zip.
 */
package com.ralravo.outerhelper.datamgr

import com.SolneVia.Globe.LSJDataStorageUtility
import com.SolneVia.Globe.LSJGeoMarker
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.interfaces.ErrorCallBackData
import com.ralravo.outerhelper.outerhelper.databases.ShpExporter
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.zeroturnaround.zip.ZipUtil
import java.io.File
import java.util.zip.ZipFile

/** A folder exported as a SHP zip reads back with its points and their Name / Dir_Name fields. */
@RunWith(RobolectricTestRunner::class)
class ShpExportTest {
    /** the export's caller hears of out-of-range coordinates, as the data manager screen does */
    class Caller : android.app.Activity(), ErrorCallBackData {
        /**
         * Each callback throws, so if the export reports any marker, line or polygon as out of
         * range, the test fails at once; every coordinate seeded here is in range.
         */
        override fun errorMarkerListBack(errorList: ArrayList<MarkerBean>) = throw AssertionError()
        override fun errorPolylineListBack(errorList: ArrayList<PolylineBean>) = throw AssertionError()
        override fun errorPolygonListBack(errorList: ArrayList<PolygonBean>) = throw AssertionError()
    }

    @Test
    fun folderShpZipKeepsGeometryAndFields() {
        val app = RuntimeEnvironment.getApplication()
        val db = DataBasesTools.getDataBase(app)
        // The folder row is saved before the markers, which name it as their folder "井".
        db.saveDirInfo(DirInfoBean("井", "", "井", true, FeatureType.Marker, "", 15, "", "#FFFFFF", "", "", 1, "", false))
        // The loop gives two markers: 井1 with guid m1 at "116.1,39.1" and 井2 with guid m2 at
        // "116.2,39.2".
        for (i in 1..2) db.saveMarker(MarkerBean("井$i", "", FeatureType.Marker, "井", true, "", "", 15, "", "#FFFFFF",
            "m$i", "116.$i,39.$i", "0", 0f, false, ""))

        // The returned value is used as a file path to the zip. The activity passed in has gone
        // through Robolectric's setup, so it is created, started and resumed.
        val zip = ShpExporter.exportMulitFeatureToShpFile(org.robolectric.Robolectric.buildActivity(Caller::class.java).setup().get(), false, false, false, false, "", true, "井", FeatureType.Marker, "4326", 4)
        // mkdirs makes sure the unpack target exists under the app cache directory.
        val out = File(app.cacheDir, "shp").apply { mkdirs() }
        ZipUtil.unpack(File(zip), out)
        // single throws unless the unpacked tree holds exactly one .shp file, so the folder export
        // must come out as one layer.
        val shp = out.walkTopDown().single { it.name.endsWith(".shp") }
        val back = LSJDataStorageUtility.loadFeatures(shp.path)
        assertEquals(2, back.GetCount())
        // Index 1 is expected to be 井2, so features must read back in the order they were saved.
        val second = back.GetAt(1)
        assertEquals(116.2, (second.geometry as LSJGeoMarker).x, 1e-9)
        assertEquals(39.2, (second.geometry as LSJGeoMarker).y, 1e-9)
        // Name carries the marker's own name and Dir_Name carries its folder's name.
        assertEquals("井2", second.getValue("Name").getString())
        assertEquals("井", second.getValue("Dir_Name").getString())
    }

    @Test
    fun projectShpZipListsEachAttachmentOnce() {
        val app = RuntimeEnvironment.getApplication()
        val db = DataBasesTools.getDataBase(app)
        db.saveDirInfo(DirInfoBean("井", "", "井", true, FeatureType.Marker, "", 15, "", "#FFFFFF", "", "", 1, "", false))
        db.saveDirInfo(DirInfoBean("路", "", "路", true, FeatureType.Polyline, "", 15, "", "#FFFFFF", "#ff0000", "", 3, "", false))
        // The marker gets the attachment path "/sd/a.jpg"; the polyline below gets "/sd/b.jpg".
        db.saveMarker(MarkerBean("井1", "", FeatureType.Marker, "井", true, "", "/sd/a.jpg", 15, "", "#FFFFFF",
            "m1", "116.1,39.1", "0", 0f, false, ""))
        db.insertPolyline(PolylineBean("路1", "", FeatureType.Polyline, "路", true, 15, "", "#FFFFFF", "#ff0000", 3, "", "l1", "", "/sd/b.jpg", false, ""), true)
        // Two guide points keyed by the guid "l1" give the polyline its geometry.
        db.saveGuiPointInfoTransaction(listOf(GuiPointBean("l1", 116.0, 39.0, 0.0, 0f, 0f, 0), GuiPointBean("l1", 116.1, 39.0, 0.0, 0f, 0f, 0)))

        // attachments, one folder per feature name, every folder of the project
        val zip = ShpExporter.exportMulitFeatureToShpFile(org.robolectric.Robolectric.buildActivity(Caller::class.java).setup().get(), true, false, true, false, "", true, "", FeatureType.Marker, "4326", 4)
        // Exactly one entry must end with the CSV name, and use closes the ZipFile after its text
        // is read.
        val csv = ZipFile(zip).use { z -> z.entries().toList().single { it.name.endsWith("附件说明.csv") }.let { z.getInputStream(it).reader().readText() } }
        assertEquals(listOf("名称,附件", "井1,assest/井1/a.jpg", "路1,assest/路1/b.jpg"), csv.lines().filter { it.isNotEmpty() })
    }
}
