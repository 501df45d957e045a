/*
 * Imports CSV, Excel, SHP and KML files into folders of the open project and checks the features
 * and their attribute values in the database. A small host activity stands in for the data
 * manager: it implements the CSV import listener and stores the outcome in result, which the tests
 * poll with await. Some tests read a file and drive the column mapping dialog directly; others
 * start the real app signed in against a local account server and feed files through the data
 * manager's menu and file picker. SHP and KML importers ask for a folder name in a dialog that
 * nameFolder answers.
 */
package com.ralravo.outerhelper.datamgr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.SolneVia.Globe.LSJDataStorageUtility
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.pathplan.parcels
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.XlsBean
import com.ralravo.outerhelper.outerhelper.databases.CsvImport
import com.ralravo.outerhelper.outerhelper.databases.ShpExporter
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.extendfuction.KmlAnalysisUtil
import com.ralravo.outerhelper.outerhelper.interfaces.ErrorCallBackData
import com.ralravo.outerhelper.outerhelper.pathplan.ShpImporter
import com.ralravo.outerhelper.outerhelper.utils.CsvChangeUtils
import com.ralravo.outerhelper.outerhelper.utils.XlsGeologyReader
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import databases.DataBasesTools
import jxl.Sheet
import jxl.Workbook
import jxl.write.Label
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.zeroturnaround.zip.ZipUtil
import java.io.File

/** CSV, Excel, SHP and KML land in a folder of the open project with their attribute values. */
@RunWith(RobolectricTestRunner::class)
class ImportTest {
    /** the screen that opens the import, as the data manager does */
    class Host : AppCompatActivity(), CsvImport.CsvImportListener, ErrorCallBackData {
        /**
         * Stays empty until one of the import callbacks sets it.
         */
        var result = ""
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(com.ralravo.outerhelper.outerhelper.R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }
        /**
         * Success stores "ok", a failure stores the error text; both call CsvImport.resetImport()
         * before the test reads result.
         */
        override fun importCsv(featureType: FeatureType) { result = "ok"; CsvImport.resetImport() }
        override fun importError(featureType: FeatureType, error: String) { result = error; CsvImport.resetImport() }
        override fun importXls(sheet: Sheet, csvList: ArrayList<XlsBean>) {}
        /**
         * Any of these error-list callbacks fails the test, since none of these imports should
         * produce one.
         */
        override fun errorMarkerListBack(errorList: ArrayList<MarkerBean>) = throw AssertionError()
        override fun errorPolylineListBack(errorList: ArrayList<PolylineBean>) = throw AssertionError()
        override fun errorPolygonListBack(errorList: ArrayList<PolygonBean>) = throw AssertionError()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var host: Host
    private val db get() = DataBasesTools.getDataBase(app)

    @Before fun up() {
        // The database is set up before the host is built, so the host and the tests use the
        // initialised database.
        DataBasesTools.initDataBase(app)
        host = Robolectric.buildActivity(Host::class.java).setup().get()
    }

    /**
     * Saves a marker folder named after itself so imports have a target.
     */
    private fun folder(name: String) = db.saveDirInfo(DirInfoBean(name, "", name, true, FeatureType.Marker, "", 15, "", "#FFFFFF", "", "", 1, "", false))

    /** a folder's markers with the value of one attribute column (by its display name) */
    private fun markers(dir: String, column: String): List<String> {
        // The first index row of the folder gives its custom column table and its value table.
        val index = TableAndColumnHelper.getDirIndexInfo(app, dir, FeatureType.Marker, db)[0]
        val columns = TableAndColumnHelper.getColumnIndexInfo(app, index.customColumn, "", db)
        return db.queryMarker(dir, "", FeatureType.Marker, false).map {
            it.name + "@" + it.lonlat + "=" + TableAndColumnHelper.getColumnDataInfo(app, index.customInfoName, it.guid, columns, db)[column]
        }
    }

    /** the mapping dialog reads the table the file was read into; its defaults take the named columns */
    private fun importThroughDialog(read: com.ralravo.outerhelper.outerhelper.beans.CsvReadMapBean?): String {
        // read!! makes the test fail at once if the file could not be read.
        CsvImport.showCsvImportDialog(host, read!!.titleList, read.tabName, read.analysis)
        // Save is pressed without changing the mapping, so the dialog's default column choices are
        // used.
        CsvImport.saveTextView!!.performClick()
        // await polls until result is no longer empty and returns it.
        return await("the import") { host.result.ifEmpty { null } }
    }

    @Test
    fun csvWithThreeRowsGivesThreeFeaturesWithTheirValues() {
        folder("井")
        val csv = File(app.cacheDir, "wells.csv")
        // BOM, CRLF endings, an empty remark for 井2 and an extra column 深度, which must end up as
        // an attribute column.
        csv.writeText("\uFEFF名称,备注信息,经度,纬度,海拔,深度\r\n井1,北,116.1,39.1,50,12\r\n井2,,116.2,39.2,51,15\r\n井3,南,116.3,39.3,52,9\r\n")
        assertEquals("ok", importThroughDialog(CsvChangeUtils.readCsvDbFile(host, csv.path)))
        assertEquals(listOf("井1@116.1,39.1,50.0=12", "井2@116.2,39.2,51.0=15", "井3@116.3,39.3,52.0=9"), markers("井", "深度"))
        // Index 2 is the third row, 井3, whose remark was 南.
        assertEquals("南", db.queryMarker("井", "", FeatureType.Marker, false)[2].description)
    }

    @Test
    fun csvRowsWithoutCoordinatesAreReported() {
        folder("井")
        val csv = File(app.cacheDir, "bad.csv")
        // 井2's longitude is not a number, so only 井1 is imported and the failure message counts
        // one row.
        csv.writeText("名称,经度,纬度\n井1,116.1,39.1\n井2,东,39.2\n")
        assertEquals("1行坐标无效，未导入", importThroughDialog(CsvChangeUtils.readCsvDbFile(host, csv.path)))
        assertEquals(1, db.queryMarker("井", "", FeatureType.Marker, false).size)
    }

    @Test
    fun blankLinesBetweenRowsAreSkipped() {
        folder("井")
        val csv = File(app.cacheDir, "gaps.csv")
        // Blank lines before and between rows must not become features or errors.
        csv.writeText("名称,经度,纬度\n\n井1,116.1,39.1\n\n井2,116.2,39.2\n")
        assertEquals("ok", importThroughDialog(CsvChangeUtils.readCsvDbFile(host, csv.path)))
        assertEquals(listOf("井1", "井2"), db.queryMarker("井", "", FeatureType.Marker, false).map { it.name })
    }

    @Test
    fun excelSheetImportsItsRows() {
        folder("井")
        val xls = File(app.cacheDir, "wells.xls")
        Workbook.createWorkbook(xls).apply {
            val sheet = createSheet("井", 0)
            listOf(listOf("名称", "经度", "纬度", "深度"), listOf("井1", "116.1", "39.1", "12"), listOf("井2", "116.2", "39.2", "15"))
                .forEachIndexed { r, row -> row.forEachIndexed { c, v -> sheet.addCell(Label(c, r, v)) } }
            write(); close()
        }
        assertEquals("ok", importThroughDialog(XlsGeologyReader.readXlsDbFile(host, xls)))
        // The sheet has no altitude column, so the altitude reads 0.0.
        assertEquals(listOf("井1@116.1,39.1,0.0=12", "井2@116.2,39.2,0.0=15"), markers("井", "深度"))
    }

    /** the folder-name dialog the importers show */
    private fun nameFolder(name: String) {
        // Polls until the latest dialog is the folder-name input dialog; the importers open it
        // themselves.
        val dialog = await("the folder dialog") { ShadowDialog.getLatestDialog() as? SingleInputDialog }
        dialog.editText.setText(name)
        // The OK button's id comes from the R class of another module.
        dialog.findViewById<TextView>(com.ralravo.project.txcompass.R.id.tvOK).performClick()
    }

    @Test
    fun shpExportedAndImportedKeepsGeometryAndFields() {
        folder("井")
        for (i in 1..2) db.saveMarker(MarkerBean("井$i", "", FeatureType.Marker, "井", true, "", "", 15, "", "#FFFFFF",
            "m$i", "116.$i,39.$i", "0", 0f, false, ""))
        // Exports the two markers of 井 as a zipped shapefile and returns the zip path.
        val zip = ShpExporter.exportMulitFeatureToShpFile(host, false, false, false, false, "", true, "井", FeatureType.Marker, "4326", 4)
        val out = File(app.cacheDir, "shp").apply { mkdirs() }
        ZipUtil.unpack(File(zip), out)
        // single() requires exactly one .shp in the unpacked folder.
        val shp = out.walkTopDown().single { it.name.endsWith(".shp") }

        var done = false
        // The importer needs the host as its database helper before loading starts.
        ShpImporter.setDbHelper(host)
        // Loading runs off the test thread, so the test can answer the folder dialog while it
        // runs.
        GlobalScope.launch { ShpImporter.loadShpFile(shp.path) }
        // When finished the state must be 导入完成; done then lets the await below return.
        ShpImporter.setImportListener { state, finished -> if (finished) { assertEquals("导入完成", state); done = true } }
        nameFolder("井回")
        await("the shp import") { done.takeIf { it } }
        // The SHP field Name carries the marker names and Dir_Name the folder the markers were
        // exported from.
        assertEquals(listOf("井1@116.1,39.1,0.0=井1", "井2@116.2,39.2,0.0=井2"), markers("井回", "Name"))
        assertEquals(listOf("井", "井"), markers("井回", "Dir_Name").map { it.substringAfter("=") })
    }

    /** the data manager's 导入CSV/SHP, as the map's menu opens it for a logged-in account; the picker hands back [files] one by one */
    private fun importInTheDataManager(vararg files: File, between: (File) -> Unit) = AccountServer().asProxy().use { server ->
        AppDriver.reinitARouter()
        // Starts the app signed in and opens the data manager from the map.
        AppDriver.startSignedIn(server, "13800000005").findViewById<View>(R.id.menu_data_manager).performClick()
        val dm = AppDriver.nextScreen()
        for (file in files) {
            dm.findViewById<View>(R.id.actionbar_other_button).performClick()
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            // Picks the CSV/SHP import item of the data manager's action bar menu.
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.project_csv_model))
            // The activity the menu started is the file picker; it is answered with RESULT_OK and
            // one file path in the picker's result extra.
            shadowOf(dm).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK,
                Intent().putStringArrayListExtra(FilePickerConfig.resultExtraName, arrayListOf(file.path)))
            // Lets the test act on each file before the next one is picked.
            between(file)
        }
    }

    @Test
    fun aCsvPickedAfterAnEmptyOneIsImported() {
        folder("井")
        val csv = File(app.cacheDir, "wells.csv").apply { writeText("名称,经度,纬度\r\n井1,116.1,39.1\r\n") }
        // The empty file is picked first; the valid file after it must still import.
        importInTheDataManager(File(app.cacheDir, "empty.csv").apply { writeText("") }, csv) { file ->
            val wait = ShadowDialog.getLatestDialog()
            // The reading dialog shown for each file must close before the next step.
            await("the file read") { wait.takeIf { !it.isShowing } }
            // Only the valid file reaches the mapping dialog, whose save is pressed with its
            // defaults.
            if (file == csv) await("the mapping dialog") { CsvImport.saveTextView }.performClick()
        }
        // Retries until at least one marker is found, then the whole project must hold only 井1.
        assertEquals(listOf("井1"), await("the import") { db.queryMarker("", "", FeatureType.Marker, true).map { it.name }.ifEmpty { null } })
    }

    @Test
    fun aCsvWithMoreColumnsThanATableHoldsIsReportedAsFailed() {
        // 2001 columns: one more than SQLite puts in one table
        val csv = File(app.cacheDir, "wide.csv").apply { writeText((0..2000).joinToString(",") { "列$it" } + "\r\n" + (0..2000).joinToString(",") + "\r\n") }
        importInTheDataManager(csv) {}
        // The wide file must end in the failure toast instead of an import.
        assertEquals("导入失败，请检查文件格式或编码是否有误", await("the failure toast") { ShadowToast.getTextOfLatestToast() })
    }

    @Test
    fun aShpPickedInTheDataManagerBecomesAFolder() {
        // parcels() gives the path of an SHP file; its import goes into a new folder named 地块.
        importInTheDataManager(File(parcels())) { nameFolder("地块") }
        assertEquals(listOf("地块0", "地块1"), await("the shp import") {
            // the import closes the database between its steps: a read may meet it closed until the import ends
            runCatching { db.queryPolygon("地块", "", FeatureType.Polygon, false).map { it.name } }.getOrNull()?.takeIf { it.size == 2 } })
    }

    @Test
    fun kmlImportGivesItsPlacemarks() {
        val kml = File(app.cacheDir, "wells.kml")
        // Two point placemarks carry a 深度 value in ExtendedData; the third is a two-point line
        // without data.
        kml.writeText("""<?xml version="1.0" encoding="UTF-8"?><kml xmlns="http://www.opengis.net/kml/2.2"><Document>
            <Placemark><name>井1</name><ExtendedData><Data name="深度"><value>12</value></Data></ExtendedData><Point><coordinates>116.1,39.1,5</coordinates></Point></Placemark>
            <Placemark><name>井2</name><ExtendedData><Data name="深度"><value>15</value></Data></ExtendedData><Point><coordinates>116.2,39.2,6</coordinates></Point></Placemark>
            <Placemark><name>渠</name><LineString><coordinates>116.1,39.1,0 116.2,39.2,0</coordinates></LineString></Placemark>
            </Document></kml>""")
        // The host is passed in before loading, and the folder-name dialog is answered after
        // loadKmlFile returns.
        KmlAnalysisUtil.initAnalysis(host)
        KmlAnalysisUtil.loadKmlFile(kml.path)
        nameFolder("kml")
        // The third coordinate becomes the altitude, so 5 reads 5.0, and 深度 becomes an attribute
        // column.
        assertEquals(listOf("井1@116.1,39.1,5.0=12", "井2@116.2,39.2,6.0=15"), markers("kml", "深度"))
        val line = db.queryPolyline("kml", "", FeatureType.Polyline, false).single()
        // The line's two coordinates are stored as two points keyed by the polyline's guid.
        assertEquals(2, db.queryGuiPoint(line.guid).size)
    }
}
