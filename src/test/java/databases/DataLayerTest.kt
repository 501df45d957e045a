/*
 * Checks the project database layer under Robolectric: folders of marker, polyline and polygon
 * features, each with a data table and a column-index table made through TableAndColumnHelper,
 * plus the features saved into them and their custom attribute values. Helpers build a folder with
 * two custom columns, write and read attributes by guid, and make feature beans with fixed
 * styling. The tests cover a round trip for every feature type, renaming and deleting a folder
 * with its features, and using a column's value as the feature name. The last test switches to a
 * new project and reads it back from the stored project list.
 */
package databases

import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.enums.FeatureType.Marker
import com.ralravo.outerhelper.outerhelper.enums.FeatureType.Polygon
import com.ralravo.outerhelper.outerhelper.enums.FeatureType.Polyline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.content.ContextWrapper

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * getDataBase returns the current project's database; the project test shows it follows
     * updateProject.
     */
    private val db = DataBasesTools.getDataBase(ctx)
    private val h = TableAndColumnHelper

    /** A folder of one type with the data and index tables CustomColumnFragment creates, and two columns */
    private fun folder(name: String, type: FeatureType): DirIndexBean {
        // The table name is built from the folder name's hash as an unsigned number followed by
        // the type's ordinal, so one name under two types gets two tables; the index table adds
        // _index.
        val t = "W_" + name.hashCode().toUInt() + type.ordinal
        val dir = DirIndexBean(name, "存放未分类数据", type, t, t + "_index")
        h.saveDirIndexInfo(ctx, dir, db)
        db.saveDirInfo(DirInfoBean(name, "", name, true, type, "", 15, "", "#FFFFFF", "#fea208", "#2033cc66", 3, "", false))
        // A_0 is TEXT and A_1 is DOUBLE, added in this order; the column listing in the first test
        // asserts that order, and addNewColumn must return true for each.
        assertTrue(h.addNewColumn(ctx, "A_0", "编号", t, t + "_index", "TEXT", "", 0, db))
        assertTrue(h.addNewColumn(ctx, "A_1", "深度", t, t + "_index", "DOUBLE", "", 1, db))
        return dir
    }

    /**
     * Reads the index rows for the column codes and display names, then the data row for guid,
     * returning a map from display name to value as text.
     */
    private fun attrs(dir: DirIndexBean, guid: String): Map<String, String> =
        h.getColumnDataInfo(ctx, dir.customInfoName, guid, h.getColumnIndexInfo(ctx, dir.customColumn, "", db), db)

    /**
     * Writes both columns for one guid in a single call; a Double such as 2.5 reads back as the
     * text 2.5.
     */
    private fun save(dir: DirIndexBean, guid: String, code: String, depth: Double) =
        h.setColumnInfoBatch(ctx, dir.customInfoName, hashMapOf("A_0" to code, "A_1" to depth), guid, db)

    private fun marker(dir: String, guid: String) =
        MarkerBean("井1", "备注", Marker, dir, true, "", "", 15, "", "#FFFFFF", guid, "116.1,39.2,50", "50", 0f, false, "")
    private fun line(dir: String, guid: String) =
        PolylineBean("管线", "", Polyline, dir, true, 15, "", "#FFFFFF", "#fea208", 3, "", guid, "", "", false, "")

    @Test
    fun featuresOfEachTypeKeepTheirColumnsAndAttributes() {
        val points = folder("检查井", Marker); val lines = folder("管线", Polyline); val gons = folder("地块", Polygon)
        assertEquals(listOf("编号", "深度"), h.getColumnIndexInfo(ctx, points.customColumn, "", db).map { it.name })
        // The data table holds guid plus one column per code, in the order the columns were
        // created.
        assertEquals(listOf("guid", "A_0", "A_1"), h.getColumnInfo(ctx, points.customInfoName, db).keys.toList())

        db.saveMarker(marker("检查井", "m1"))
        db.insertPolyline(line("管线", "l1"), true)
        // A polyline's vertices are stored apart from the line and are found by the line's guid.
        db.saveGuiPointInfoTransaction(listOf(GuiPointBean("l1", 116.0, 39.0, 1.0, 0f, 0f, 0), GuiPointBean("l1", 116.1, 39.1, 2.0, 0f, 0f, 0)))
        db.insertPolygon(PolygonBean("地块", "", Polygon, "地块", true, 15, "", "#FFFFFF", "#fea208", "#2033cc66", 3, "", "g1", "", "", false, ""))
        save(points, "m1", "J-01", 2.5); save(lines, "l1", "L-07", 1.2); save(gons, "g1", "D-3", 0.0)

        val m = db.queryMarker("检查井", "", Marker, false).single()
        assertEquals(listOf("井1", "116.1,39.2,50", "50", "#FFFFFF"), listOf(m.name, m.lonlat, m.altitude, m.textColor))
        assertEquals(mapOf("编号" to "J-01", "深度" to "2.5"), attrs(points, "m1"))
        assertEquals("管线", db.queryPolyline("", "l1", Polyline, false).single().parentDir)
        assertEquals(listOf(116.0, 116.1), db.queryGuiPoint("l1").map { it.lontitude })
        assertEquals("L-07", attrs(lines, "l1")["编号"])
        assertEquals("#2033cc66", db.queryPolygon("地块", "", Polygon, false).single().innerColor)
        assertEquals("D-3", attrs(gons, "g1")["编号"])
        assertEquals(0, db.getLineCount("", false))
        db.insertPolyline(line("管线", "l0"), true)
        // l1 was inserted before l0 but comes second, so with these arguments the rows come back
        // in descending rowid.
        assertEquals(listOf("l0", "l1"), db.queryLineLimit("管线", false, true, "rowid", 0, 500).map { it.guid })
        assertTrue(db.queryLineLimit("管线", true, false, "rowid", 0, 500).isEmpty())
    }

    @Test
    fun folderRenamedThenDeletedWithItsFeatures() {
        val dir = folder("旧线", Polyline)
        db.insertPolyline(line("旧线", "l2"), true)
        db.saveGuiPointInfo(GuiPointBean("l2", 1.0, 2.0, 0.0, 0f, 0f, 0))
        // Renaming must update the feature's parentDir, the dir index and the dir info together,
        // as the three asserts check.
        db.renameParentDir("新线", "旧线", Polyline)
        assertEquals("新线", db.queryPolyline("", "l2", Polyline, false).single().parentDir)
        assertEquals(1, db.queryDirIndexByTypeName(Polyline, "新线").size)
        assertEquals(1, db.queryDirInfoByNameType("新线", Polyline).size)

        // Drops the folder's tables and features; the index row is removed by the separate call
        // that follows.
        db.deleteDirTable(ctx, "新线", dir.customInfoName, dir.customColumn, Polyline, false)
        db.deleteDirIndex(Polyline, "新线")
        assertTrue(db.queryPolyline("", "", Polyline, true).isEmpty())
        // Deleting the line also removed its vertices.
        assertTrue(db.queryGuiPoint("l2").isEmpty())
        assertTrue(db.queryDirIndexByType(Polyline).isEmpty())
        assertFalse(h.isTableExist(ctx, dir.customInfoName, db))
    }

    @Test
    fun boundColumnGivesTheFeatureNameAndUnbindingClearsIt() {
        val dir = folder("检查井", Marker)
        db.saveMarker(marker("检查井", "m2"))
        save(dir, "m2", "J-02", 1.0)
        val column: ColumnIndexBean = h.getColumnIndexInfo(ctx, dir.customColumn, "A_0", db).single()
        // isSelected 1 marks the column whose value becomes each feature's bind name; the index
        // row is saved first, then the names are updated.
        column.isSelected = 1
        h.updateColumnIndex(ctx, dir.customColumn, column, db)
        h.updateFeatureBindName(ctx, dir.customColumn, dir.customInfoName, "检查井", Marker)
        assertEquals("J-02", db.queryMarker("", "m2", Marker, false).single().bindName)

        column.isSelected = 0
        h.updateColumnIndex(ctx, dir.customColumn, column, db)
        // The bind name and the saved flag are cleared by separate calls, and both are checked.
        h.cancelFeatureBindName(ctx, "检查井", Marker)
        assertEquals("", db.queryMarker("", "m2", Marker, false).single().bindName)
        assertEquals(0, h.getColumnIndexInfo(ctx, dir.customColumn, "A_0", db).single().isSelected)
    }

    @Test
    fun newProjectBecomesCurrentAndIsReadBackFromTheProjectList() {
        db.saveMarker(marker("检查井", "m3"))
        // updateProject makes this new database current, so getDataBase returns it, without the
        // marker saved to the previous project.
        val path = DataBasesTools.projectRootPath() + "/A/A.db"
        DataBasesTools.updateProject(path)
        val a = DataBasesTools.getDataBase(ctx)
        assertEquals(path, a.path)
        assertTrue(a.queryMarker("", "", Marker, true).isEmpty())
        a.saveProjectInfo(a.queryProject(path)!!.apply { description = "测区A" })
        // The description is read back after the database has been closed.
        a.closeCurrentDataBases()
        assertEquals("测区A", a.queryProject(path)!!.description)

        // a fresh start reads project.xml again
        val restarted = object : ContextWrapper(ctx) { override fun getApplicationContext() = this }
        assertEquals(path, DataBasesTools.getDataBase(restarted).path)
        // The list holds the default project first and then the new one.
        assertEquals(listOf(DataBasesTools.defaultProjectPath(), path), DataBasesTools.loadCurrentProject().items.itemName)
    }
}
