/*
 * Seeds markers and a polygon folder into the database, exports the whole project as KMZ, opens
 * the zip's doc.kml and parses it with the JDK DOM parser to check placemarks, coordinates, styles
 * and colours. A second test packs icons of the same file name from two folders and checks that
 * each href inside doc.kml points to its own zip entry with the right content.
 */
package com.ralravo.outerhelper.datamgr

import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.databases.ExportKml
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

/** The whole project exported as KMZ holds one placemark per feature and one style per folder. */
@RunWith(RobolectricTestRunner::class)
class KmzExportTest {
    @Test
    fun projectKmzHoldsPlacemarksAndStyles() {
        val app = RuntimeEnvironment.getApplication()
        val db = DataBasesTools.getDataBase(app)
        // Two markers in folder 井; the altitude "5" is expected back as 5.0.
        for (i in 1..2) db.saveMarker(MarkerBean("井$i", "", FeatureType.Marker, "井", true, "", "", 15, "", "#FFFFFF",
            "m$i", "116.$i,39.$i", "5", 0f, false, ""))
        db.saveDirInfo(DirInfoBean("地块", "", "地块", true, FeatureType.Polygon, "", 15, "", "#FFFFFF", "#ff0000", "#8000ff00", 4, "", false))
        db.insertPolygon(PolygonBean("一号地", "", FeatureType.Polygon, "地块", true, 15, "", "#FFFFFF", "#ff0000", "#8000ff00", 4, "",
            "p1", "", "", false, ""))
        // Three vertices of polygon p1.
        db.saveGuiPointInfoTransaction(listOf(GuiPointBean("p1", 116.0, 39.0, 0.0, 0f, 0f, 0), GuiPointBean("p1", 116.1, 39.0, 0.0, 0f, 0f, 0),
            GuiPointBean("p1", 116.1, 39.1, 0.0, 0f, 0f, 0)))

        val path = ExportKml.exportKmz(app, false, false, false, false, "", false, "", "", "", FeatureType.Marker)
        // The KMZ is a zip whose doc.kml holds the KML document.
        val doc = ZipFile(path).use { z -> DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(z.getInputStream(z.getEntry("doc.kml"))) }
        val marks = doc.getElementsByTagName("Placemark")
        // Two markers plus one polygon give three placemarks.
        assertEquals(3, marks.length)
        assertEquals("116.1,39.1,5.0", doc.getElementsByTagName("Point").item(0).textContent.trim())
        // The ring repeats its first vertex at the end, so three stored points give four
        // coordinates.
        assertEquals("116.0,39.0,0.0 116.1,39.0,0.0 116.1,39.1,0.0 116.0,39.0,0.0", doc.getElementsByTagName("LinearRing").item(0).textContent.trim())
        val styles = doc.getElementsByTagName("Style")
        // Style ids are type_folder, one per folder, with the marker folder first.
        assertEquals(listOf("Marker_井", "Polygon_地块"), (0 until styles.length).map { styles.item(it).attributes.getNamedItem("id").nodeValue })
        assertEquals("ff0000ff", (doc.getElementsByTagName("LineStyle").item(0) as org.w3c.dom.Element).getElementsByTagName("color").item(0).textContent) // #ff0000 as KML aabbggrr
        // #8000ff00 read as aarrggbb is a=80, r=00, g=ff, b=00; written as aabbggrr that is again
        // 8000ff00, since red and blue are both 00.
        assertEquals("8000ff00", (doc.getElementsByTagName("PolyStyle").item(0) as org.w3c.dom.Element).getElementsByTagName("color").item(0).textContent)
    }

    @Test
    fun iconsOfTheSameNameFromTwoFoldersAreBothPacked() {
        val app = RuntimeEnvironment.getApplication()
        val db = DataBasesTools.getDataBase(app)
        for ((i, dir) in listOf("井", "泉").withIndex()) {
            // Both icons are called icon.png but sit in different folders and hold different text,
            // icon0 and icon1.
            val icon = java.io.File(app.cacheDir, "icons$i/icon.png").apply { parentFile!!.mkdirs(); writeText("icon$i") }
            db.saveDirInfo(DirInfoBean(dir, "", dir, true, FeatureType.Marker, icon.path, 15, "", "#FFFFFF", "", "", 1, "", false))
            db.saveMarker(MarkerBean(dir + "1", "", FeatureType.Marker, dir, true, icon.path, "", 15, "", "#FFFFFF", "k$i", "116.$i,39.$i", "0", 0f, false, ""))
        }
        val path = ExportKml.exportKmz(app, false, false, false, false, "", false, "", "", "", FeatureType.Marker)
        val doc = ZipFile(path).use { z -> DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(z.getInputStream(z.getEntry("doc.kml"))) }
        // Collects the text of every href in doc.kml, in document order.
        val hrefs = doc.getElementsByTagName("href").let { h -> (0 until h.length).map { h.item(it).textContent.trim() } }
        // Each href must open a zip entry whose text is the matching icon's, so neither icon
        // replaced the other when packed.
        assertEquals(listOf("icon0", "icon1"), ZipFile(path).use { z -> hrefs.map { z.getInputStream(z.getEntry(it)).reader().readText() } })
    }
}

