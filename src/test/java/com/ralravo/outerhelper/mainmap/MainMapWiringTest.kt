/*
 * Drives the signed-in main map through its search sheet, route planner, layer panel, long-press
 * menu and menu items, checking what each change leaves on the map's layers and in the listed
 * rows. Every test starts with openMap, which signs in through the account proxy, waits until the
 * task layer exists and then puts the map API proxy in front of the map's search, route and
 * geocode requests. The rows and titles helpers bind each list item with the app's own adapter, so
 * the checks read the text a user would see. Results that arrive later are polled with await, and
 * down closes both proxies after each test.
 */
package com.ralravo.outerhelper.mainmap

import com.ralravo.outerhelper.pathplan.parcels
import com.ralravo.outerhelper.outerhelper.data_manager.MarkerEditActivity
import com.ralravo.outerhelper.AppDriver.nextScreen
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.activitys.BeiDouOrderActivity
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.outerhelper.services.UpdateManager
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.outerhelper.testsupport.MapApiServer
import com.ralravo.tools.tuxinfilepicker.FilePickerConfig
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.ralravo.outerhelper.outerhelper.pathplan.getIndexList
import java.io.File
import java.time.Duration

/** The main map's search sheet, route, layer panel, long-press menu and shop item, reached from the start. */
@RunWith(RobolectricTestRunner::class)
class MainMapWiringTest {
    /**
     * A fresh account proxy for each test, created in up and closed in down.
     */
    private lateinit var server: AccountServer
    /**
     * Null until openMap runs, so down closes it only for tests that opened the map.
     */
    private var api: MapApiServer? = null

    /**
     * The router and the database are reset before each test, and the account proxy must exist
     * before any screen starts.
     */
    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
    }
    @After fun down() {
        api?.close()
        server.close()
    }

    /** signed in, the start opens the map; then the map APIs answer */
    private fun openMap(): MainActivity {
        // The cast fails the test at once if the start flow ends on any screen other than
        // MainActivity.
        val main = AppDriver.startSignedIn(server, "13800000003", remembered = false) as MainActivity
        // Waiting for the task layer is taken as the sign that the map has finished loading.
        await("the task layer") { map(main).layers.GetLayerByName(MainModel.TASK_LAYER) }
        // Started only after the map is up, so the search, route, district and geocode requests
        // made later in the test reach this proxy.
        api = MapApiServer().asProxy()
        return main
    }

    /**
     * Looks the map control up again on every call, so it also works on the activity from a second
     * start.
     */
    private fun map(main: MainActivity) = main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D
    private fun click(main: MainActivity, id: Int) = main.findViewById<View>(id).performClick()

    /** the rows a list shows, each bound by the app's adapter */
    private fun rows(main: MainActivity, list: Int, text: Int = R.id.main_result_title): List<View> {
        val rv = main.findViewById<RecyclerView>(list)
        // The cast is unchecked because the adapter's view holder type is unknown here;
        // createViewHolder and bindViewHolder need a concrete one.
        @Suppress("UNCHECKED_CAST") val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A new holder is created and bound for each position, so rows exist even when the
        // RecyclerView has laid none out. An empty adapter gives an empty list.
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(rv, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        }
    }
    /**
     * Reads only the bottom sheet's list, which holds the route steps, the POI results and the
     * district names.
     */
    private fun titles(main: MainActivity) = rows(main, R.id.bottom_view).map { it.findViewById<TextView>(R.id.main_result_title).text.toString() }

    @Test
    fun aRouteBetweenTwoPointsListsItsSteps() {
        MapConfigManager.init(app)
        MapConfigManager.saveConfig(MapConfigManager.getConfig().setPath_plan(true))
        val main = openMap()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.main_path_bar).visibility)
        // Each button follows a jump of the map, so the two ends of the route differ:
        // 116.300,39.900 and 116.320,39.920.
        map(main).jumpTo(116.300, 39.900, 15.0)
        click(main, R.id.main_path_start)
        map(main).jumpTo(116.320, 39.920, 15.0)
        click(main, R.id.main_path_end)
        click(main, R.id.main_path_find)
        // The wait needs both the steps and the route line, so a half-finished answer cannot pass.
        val steps = await("the route") { main.pathPlanList.takeIf { it.isNotEmpty() && main.pathPlanLineList.isNotEmpty() } }
        // The path layer holds exactly one feature per step.
        assertEquals(steps.size, map(main).layers.GetLayerByName(MainModel.PATH_LAYER).allFeatures.GetCount())
        // Each title is the step's 1-based number, a dot and its instruction, for example "1. "
        // followed by the first instruction.
        assertEquals(steps.mapIndexed { i, s -> "${i + 1}. ${s.instruction}" }, titles(main))
        assertTrue(titles(main)[0], titles(main)[0].startsWith("1. 沿"))
    }

    @Test
    fun aKeywordFindsItsPoisInPages() {
        val main = openMap()
        map(main).jumpTo(116.31, 39.91, 13.0)
        main.findViewById<EditText>(R.id.main_search_text).setText("超市")
        click(main, R.id.main_search_poi)
        // The first page holds ten results. The previous-page button is disabled on page 1 and
        // enabled again on page 2.
        await("page 1") { main.poiList.takeIf { it.size == 10 } }
        assertEquals("1", main.findViewById<TextView>(R.id.bottom_pagenum).text.toString())
        assertFalse(main.findViewById<View>(R.id.bottom_lastpage).isEnabled)
        assertEquals("1. 便民超市1号店", titles(main)[0])
        // The POI layer shows only the current page's ten results.
        assertEquals(10, map(main).layers.GetLayerByName(MainModel.POI_LAYER).allFeatures.GetCount())
        click(main, R.id.bottom_nextpage)
        await("page 2") { main.poiList.takeIf { it.size == 2 } }
        assertEquals("2", main.findViewById<TextView>(R.id.bottom_pagenum).text.toString())
        assertTrue(main.findViewById<View>(R.id.bottom_lastpage).isEnabled)
        // Numbering carries across pages: the first row of page 2 is (2 − 1) × 10 + 1 = 11.
        assertEquals(listOf("11. 便民超市11号店", "12. 便民超市12号店"), titles(main))
    }

    @Test
    fun aDistrictNameDrawsItsOutline() {
        val main = openMap()
        main.findViewById<EditText>(R.id.main_search_text).setText("西城区")
        click(main, R.id.main_search_dist)
        await("the district") { main.districtPolygonList.takeIf { it.isNotEmpty() } }
        val outline = map(main).layers.GetLayerByName(MainModel.DISTRICT_LAYER).allFeatures
        assertEquals(1, outline.GetCount())
        // The outline's first ring, read as lon/lat pairs; it is closed, so 116.300,39.900 appears
        // first and last.
        val ring = (outline.GetAt(0).geometry as LSJGeoPolygon3D).getPart(0).map { it.x to it.y }
        assertEquals(listOf(116.300 to 39.900, 116.310 to 39.900, 116.310 to 39.920, 116.300 to 39.920, 116.300 to 39.900), ring)
        assertEquals(listOf("西城区"), titles(main))
    }

    /** the panel's add button, the kind picked (0 raster/KML/DXF, 1 SHP), the files picked */
    private fun addLayers(main: MainActivity, kind: Int, vararg paths: String) {
        // The kind is the position in the chooser dialog's list.
        click(main, R.id.main_layer_add)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, kind, kind.toLong())
        // Takes the file picker the chooser started and answers it with RESULT_OK and the given
        // paths under the picker's result key.
        val picker = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(FilePickerConfig.resultExtraName, arrayListOf(*paths)))
    }

    @Test
    fun layersAddedInThePanelTakeOpacityAndOrderAndComeBackAtTheNextStart() {
        // A shapefile path; its row is later named 地块.shp and its layer holds two features.
        val shp = parcels()
        // A .shp name whose content is plain text.
        val text = File(DataBasesTools.getMapDirectory(), "说明.shp").apply { writeText("不是 shapefile") }.path
        // An empty raster file, used only to check the layer order.
        val raster = File(DataBasesTools.getMapDirectory(), "底图.mbtiles").apply { createNewFile() }.path
        val main = openMap()
        click(main, R.id.main_layer_btn)
        addLayers(main, 1, shp, text)
        // the text file is refused by name; only the shapefile counts
        assertTrue(ShadowToast.showedToast("图层已存在或范围异常：说明/"))
        assertTrue(ShadowToast.showedToast("已添加 1 个图层"))
        assertEquals(listOf(shp), main.layerList.map { it.path })
        val row = rows(main, R.id.main_layer_list)[0]
        assertEquals("地块.shp", row.findViewById<TextView>(R.id.main_layer_name).text.toString())
        // The seek bar's 40 becomes an opacity of 40 / 100 = 0.4 on the map layer and the label
        // "不透明度 40%".
        row.findViewById<SeekBar>(R.id.main_layer_opaque).progress = 40
        assertEquals(0.4f, map(main).layers.GetLayerByName(shp).opaque, 1e-6f)
        assertEquals("不透明度 40%", row.findViewById<TextView>(R.id.main_layer_opaque_text).text.toString())

        // a raster goes on top; the shapefile's row moves it back up
        addLayers(main, 0, raster)
        assertEquals(listOf(raster, shp), main.layerList.map { it.path })
        // Row 1 is the shapefile; its up button swaps it with the raster in the panel list.
        rows(main, R.id.main_layer_list)[1].findViewById<View>(R.id.main_layer_up).performClick()
        assertEquals(listOf(shp, raster), main.layerList.map { it.path })
        // The map's own layer order changes with the panel. Other layers are filtered out, so only
        // the two added paths are compared.
        assertEquals(listOf(shp, raster), map(main).layers.getIndexList().map { it.path }.filter { it == shp || it == raster })

        // the next start brings the saved layers back in that order, the opacity with them
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val next = AppDriver.nextScreen() as MainActivity
        await("the task layer") { map(next).layers.GetLayerByName(MainModel.TASK_LAYER) }
        click(next, R.id.main_layer_btn)
        assertEquals(listOf(shp, raster), next.layerList.map { it.path })
        assertEquals(0.4f, map(next).layers.GetLayerByName(shp).opaque, 1e-6f)
        // The shapefile is read again from disk at this start, with both of its features.
        assertEquals(2, map(next).layers.GetLayerByName(shp).allFeatures.GetCount())
    }

    @Test
    fun aDxfWithoutPrjGetsOneFromThePickedSystemAndIsAddedAndListed() {
        // a drawing in metres of CGCS2000's 3-degree zone on 117E: a point, a line, a closed polyline
        val dxf = File(DataBasesTools.getMapDirectory(), "图纸.dxf").apply {
            // DXF group codes: 0 starts an entity, 8 is its layer, 10/20/30 are x/y/z, 11/21 are a
            // line's end point, and 90 is the vertex count. A 70 of 1 marks the polyline closed.
            writeText(listOf("0", "SECTION", "2", "ENTITIES",
                "0", "POINT", "8", "0", "10", "500500", "20", "4420500", "30", "0",
                "0", "LINE", "8", "0", "10", "500000", "20", "4420000", "11", "501000", "21", "4420000",
                "0", "LWPOLYLINE", "8", "0", "90", "3", "70", "1", "10", "500000", "20", "4421000", "10", "501000", "20", "4421000", "10", "500500", "20", "4421500",
                "0", "ENDSEC", "0", "EOF").joinToString("\n"))
        }.path
        // Choosing the system writes the .prj beside the drawing before the layer is loaded.
        val main = addInZone117(dxf)

        // The .prj path is the drawing's path with ".dxf" replaced.
        val prj = File(dxf.replace(".dxf", ".prj")).readText()
        assertTrue(prj, prj.startsWith("PROJCS[") && prj.contains("\"Central_Meridian\",117"))
        val layer = map(main).layers.GetLayerByName(dxf)
        // One feature for each of the three entities.
        assertEquals(3, layer.allFeatures.GetCount())
        // the zone's central meridian is x 500000; 4420 km north of the equator is about 39.9N
        val bounds = layer.latLonBounds
        // The leftmost x in the drawing is 500000, so the western edge lies exactly on 117E.
        assertEquals(117.0, bounds.left, 1e-9)
        assertTrue("${bounds.bottom}", bounds.bottom > 39.8 && bounds.top < 40.0)
        click(main, R.id.main_layer_btn)
        assertEquals(listOf(dxf), main.layerList.map { it.path })
        // The layer is also saved in the database's layer list, which other layers may share; so
        // only this path is kept.
        assertEquals(listOf(dxf), DataBasesTools.queryAllLayerItems().map { it.path }.filter { it == dxf })
    }

    /** Adds the drawing from the map's layer list and gives it CGCS2000 3度带 at 117E. */
    private fun addInZone117(dxf: String): MainActivity {
        // The layer button has to be pressed first, so the add button inside the panel can be
        // reached.
        val main = openMap()
        click(main, R.id.main_layer_btn)
        addLayers(main, 0, dxf)
        // The projection chooser is the most recent popup window, not a dialog.
        val view = shadowOf(app).latestPopupWindow.contentView
        val coordinate = view.findViewById<Spinner>(R.id.dialog_set_prj_coordinate_spinner)
        // Selects by label; first throws if the label is missing, which fails the test.
        coordinate.setSelection((0 until coordinate.count).first { coordinate.getItemAtPosition(it) == "CGCS2000 3度带" })
        // Idling lets the selection callbacks posted to the main looper run before the meridian
        // spinner is read.
        shadowOf(Looper.getMainLooper()).idle()
        val meridian = view.findViewById<Spinner>(R.id.dialog_set_prj_meridian_spinner)
        meridian.setSelection((0 until meridian.count).first { meridian.getItemAtPosition(it) == "117E" })
        shadowOf(Looper.getMainLooper()).idle()
        // The load action adds the layer with the chosen system.
        view.findViewById<View>(R.id.dialog_load_prj_text).performClick()
        return main
    }

    @Test
    fun anUpperCaseDxfKeepsItsDrawingAndGetsAPrjBesideIt() {
        val text = listOf("0", "SECTION", "2", "ENTITIES", "0", "POINT", "8", "0", "10", "500500", "20", "4420500", "30", "0",
            "0", "ENDSEC", "0", "EOF").joinToString("\n")
        val dxf = File(DataBasesTools.getMapDirectory(), "图纸.DXF").apply { writeText(text) }.path
        val main = addInZone117(dxf)

        // The drawing's bytes are unchanged after loading.
        assertEquals(text, File(dxf).readText())
        // The upper-case ".DXF" ending is removed before ".prj" is added.
        assertTrue(File(dxf.removeSuffix(".DXF") + ".prj").readText().startsWith("PROJCS["))
        assertEquals(1, map(main).layers.GetLayerByName(dxf).allFeatures.GetCount())
    }

    /** a finger held on the map at lon/lat until the long-press menu comes */
    private fun longPressMenu(main: MainActivity, lon: Double, lat: Double): AlertDialog {
        // Zoom 16 is set before the point is converted to screen pixels, so the touch lands on the
        // point.
        map(main).jumpTo(lon, lat, 16.0)
        val at = map(main).mapToScreen(lon, lat)
        val t = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is sent: the finger stays down.
        main.findViewById<View>(R.id.main_map_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x.toFloat(), at.y.toFloat(), 0))
        // 900 ms of main-looper time is played, which is longer than the long-press delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        return await("the long-press menu") { ShadowDialog.getLatestDialog() as? AlertDialog }
    }

    @Test
    fun theLongPressSaveOpensTheEditorAtThePointWithItsAddress() {
        val main = openMap()
        // Item 0 is the save entry, which opens the marker editor.
        longPressMenu(main, 116.3111, 39.9111).listView.performItemClick(null, 0, 0L)
        val info = (nextScreen() as MarkerEditActivity).intent.getBundleExtra("markInfo")!!
        // the address of the point, from the reverse geocoder
        assertEquals("东城区中路1号人民医院附近", info.getString("name"))
        // lonlat is "lon,lat"; destructuring keeps the first two numbers.
        val (lon, lat) = info.getString("lonlat")!!.split(",").map { it.toDouble() }
        assertEquals(116.3111, lon, 1e-4)
        assertEquals(39.9111, lat, 1e-4)
    }

    @Test
    fun theLongPressDeleteTakesAMarkerToTheBin() {
        val db = DataBasesTools.getDataBase(app)
        // A marker placed exactly where the long press will land, with a guid the query can find
        // again.
        db.saveMarker(MarkerBean("井1", "", FeatureType.Marker, "默认点文件夹", true, DataBasesTools.getDefaultIconPath(), "", 15, "",
            "#FFFFFF", "guid-井1", "116.3111,39.9111", "0", 0f, false, ""))
        val main = openMap()
        // The bin's count is read before the delete, so the check holds whatever earlier tests
        // left in the bin.
        val inBin = RecyclerHelper.getCount()
        longPressMenu(main, 116.3111, 39.9111).listView.performItemClick(null, 1, 1L) // 删除
        assertEquals(0, db.queryMarker("", "guid-井1", FeatureType.Marker, false).size)
        assertEquals(inBin + 1, RecyclerHelper.getCount())
        // The deleted marker was the only feature on the task layer.
        assertEquals(0, map(main).layers.GetLayerByName(MainModel.TASK_LAYER).allFeatures.GetCount())
    }

    @Test
    fun aFixShowsTheDistanceToTheAttentionPoint() {
        val main = openMap()
        // Item 2 makes the pressed point the attention point and starts GPS.
        longPressMenu(main, 116.3111, 39.9111).listView.performItemClick(null, 2, 2L)
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
        // The fix is simulated only after a GPS request exists, so there is a listener to receive
        // it.
        await("GPS requested") { lm.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).firstOrNull() }
        lm.simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            longitude = 116.2; latitude = 39.8; accuracy = 3f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val text = await("the stake-out") { main.findViewById<TextView>(R.id.main_draw_info).text.toString().takeIf { it.startsWith("距离") } }
        // distanceBetween takes latitude before longitude. The shown metres must be within 5 m of
        // Android's value.
        val expected = FloatArray(1).also { android.location.Location.distanceBetween(39.8, 116.2, 39.9111, 116.3111, it) }[0]
        assertEquals(expected.toDouble(), text.removePrefix("距离 ").removeSuffix(" 米").toDouble(), 5.0)
    }

    @Test
    fun theShopItemOpensTheShopAndTheUpdateItemChecksForUpdates() {
        val main = openMap()
        click(main, R.id.menu_shop)
        assertEquals(BeiDouOrderActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        click(main, R.id.menu_update)
        // Drains every service started so far; the sequence ends at the first null.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(started.toString(), UpdateManager::class.java.name in started)
    }
}
