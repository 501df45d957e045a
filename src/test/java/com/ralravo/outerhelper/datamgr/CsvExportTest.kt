/*
 * Seeds a marker folder index and two markers into the app database, exports that folder to CSV
 * with every boolean option false, and reads the file back to check the header and each row. A
 * second folder then shows how a field that holds a comma is written.
 */
package com.ralravo.outerhelper.datamgr

import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** A folder's CSV export writes one row per feature, also when the attribute columns are left out. */
@RunWith(RobolectricTestRunner::class)
class CsvExportTest {
    @Test
    fun folderCsvWithoutAttributesHoldsEveryFeature() {
        val app = RuntimeEnvironment.getApplication()
        val db = DataBasesTools.getDataBase(app)
        db.saveDirIndex(DirIndexBean("井", "存放未分类数据", FeatureType.Marker, "W_t", "W_t_index"))
        // For i = 1 the marker gets coordinates "116.1,39.1" and altitude "11"; these values
        // reappear in the expected rows below.
        for (i in 1..2) db.saveMarker(MarkerBean("井$i", "备注$i", FeatureType.Marker, "井", true, "", "", 15, "", "#FFFFFF",
            "g$i", "116.$i,39.$i", "1$i", 0f, false, ""))

        val path = TableAndColumnHelper.exportDirColumnToCsv(app, "井", FeatureType.Marker, db, "度格式",
            false, false, false, false, false, false)
        // The export begins with a BOM and ends rows with CRLF, so the BOM is stripped and the
        // empty piece after the last CRLF is dropped.
        val lines = File(path).readText().removePrefix("\uFEFF").split("\r\n").filter { it.isNotEmpty() }
        assertEquals("名称,备注信息,类型,文件夹,可见性,附件路径,经度,纬度,海拔", lines[0])
        // The coordinates come out with spaces around the comma, so longitude reads "116.1 " and
        // latitude " 39.1"; the empty field before them is the attachment path.
        assertEquals(listOf("井1,备注1,标注,井,可见,,116.1 , 39.1,11", "井2,备注2,标注,井,可见,,116.2 , 39.2,12"), lines.drop(1))

        // a comma inside a field stays in that field's column
        db.saveDirIndex(DirIndexBean("渠", "存放未分类数据", FeatureType.Marker, "W_u", "W_u_index"))
        db.saveMarker(MarkerBean("渠1", "东,西", FeatureType.Marker, "渠", true, "", "", 15, "", "#FFFFFF",
            "g3", "116.3,39.3", "13", 0f, false, ""))
        val path2 = TableAndColumnHelper.exportDirColumnToCsv(app, "渠", FeatureType.Marker, db, "度格式",
            false, false, false, false, false, false)
        // Index 1 is the first data row, so the BOM on the header does not matter here; the field
        // with a comma is wrapped in double quotes.
        assertEquals("渠1,\"东,西\",标注,渠,可见,,116.3 , 39.3,13", File(path2).readText().split("\r\n")[1])
    }
}
