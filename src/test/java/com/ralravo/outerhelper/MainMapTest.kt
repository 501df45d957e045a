/*
 * Exercises the main map reached from the start screen with a remembered signed-in account.
 * Features stored before the start are drawn on the task layer, and the guide masks are stepped
 * through. A tap in add-marker mode stores a marker, a tap on a feature opens its info screen, and
 * a fly-to event centres the map once. The settings menu opens settings, a GPS fix shows in the
 * info text, and a scanned QR map source becomes an online layer. openMap waits for the task layer
 * before any test touches the map; tap sends a down and an up at one point and time, and frame
 * renders a QR code as a camera bitmap.
 */
package com.ralravo.outerhelper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.ralravo.outerhelper.outerhelper.enums.LayerType
import android.os.SystemClock
import android.view.MotionEvent
import com.SolneVia.Globe.LSJLayer
import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.activitys.QrLayerActivity
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.outerhelper.setting.SettingActivity
import com.ralravo.outerhelper.testsupport.AccountServer
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The main map as the start reaches it: the open project's features, markers by tap, feature info, a map source scanned as a layer. */
@RunWith(RobolectricTestRunner::class)
class MainMapTest {
    private lateinit var server: AccountServer

    /**
     * Each test gets its own ARouter and EventBus, a proxy account server and an initialised
     * database.
     */
    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
    }
    @After fun down() = server.close()

    /**
     * A marker in the default folder with the default icon; its guid is guid- followed by the
     * name, and lonlat is the text lon,lat.
     */
    private fun marker(name: String, lonlat: String) = MarkerBean(name, "", FeatureType.Marker, "默认点文件夹", true,
        DataBasesTools.getDefaultIconPath(), "", 15, "", "#FFFFFF", "guid-$name", lonlat, "0", 0f, false, "")

    /** WelcomeActivity with a valid token opens the map; the map's surface comes up */
    private fun openMap(): MainActivity {
        val main = AppDriver.startSignedIn(server, "13800000002") as MainActivity
        // The task layer exists once the map is up and the project is loaded; the tests read
        // features from it.
        await("the task layer") { taskLayer(main) }
        return main
    }

    private fun mapView(main: MainActivity) = main.findViewById<LSJMap2DControl>(R.id.main_map_view)
    /**
     * Null until the map has created the task layer, which is what openMap waits on.
     */
    private fun taskLayer(main: MainActivity): LSJLayer? = mapView(main).map2D.layers.GetLayerByName(MainModel.TASK_LAYER)

    /**
     * Down and up with the same time and position, so the map sees a tap and no drag.
     */
    private fun tap(main: MainActivity, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapView(main).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    @Test
    fun mapOpensFromTheStartWithTheOpenProjectsFeatures() {
        DataBasesTools.getDataBase(app).saveMarker(marker("井1", "116.31,39.91"))
        DataBasesTools.getDataBase(app).saveMarker(marker("井2", "116.32,39.92"))
        val main = openMap()
        // Reads the guid attribute of each feature on the task layer in layer order.
        val names = taskLayer(main)!!.allFeatures.let { f -> (0 until f.GetCount()).map { f.GetAt(it).getValue("guid").string } }
        // Both markers are drawn, in the order they were saved.
        assertEquals(listOf("guid-井1", "guid-井2"), names)
        // The mobile that startSignedIn remembered is shown as the user name.
        assertEquals("13800000002", main.findViewById<android.widget.TextView>(R.id.main_user_name).text.toString())
        // first start: the two guide masks, then the guide is done
        repeat(2) { await("a guide mask") { main.findViewById<android.view.View>(R.id.main_guide_next) }.performClick() }
        assertEquals(false, app.getSharedPreferences("guide_first", Context.MODE_PRIVATE).getBoolean("guide_first", true))
    }

    @Test
    fun aTapInAddMarkerModeSavesAMarkerAtTheTappedPoint() {
        val main = openMap()
        // A fixed centre and zoom, so screen and map coordinates convert the same way for the tap
        // and for the check.
        mapView(main).map2D.jumpTo(116.31, 39.91, 15.0)
        main.findViewById<android.view.View>(R.id.main_add_marker).performClick()
        tap(main, 200f, 300f)
        // The map point under the tapped pixel, which the stored marker must match to within 1e-9.
        val at = mapView(main).map2D.screenToMap(200, 300)
        val saved = DataBasesTools.getDataBase(app).queryMarker("", "", FeatureType.Marker, true)
        // Nothing was stored before, so the tap produced exactly one marker.
        assertEquals(1, saved.size)
        val (lon, lat) = saved[0].lonlat.split(",").map { it.toDouble() }
        assertEquals(at.x, lon, 1e-9)
        assertEquals(at.y, lat, 1e-9)
        // drawn with the first of the icons the app ships
        assertEquals(1, taskLayer(main)!!.allFeatures.GetCount())
        assertEquals(File(DataBasesTools.getIconDirPath(), "marker_1_red_circle.png").path, saved[0].iconPath)
    }

    @Test
    fun aFeatureTapOpensItsInfo() {
        DataBasesTools.getDataBase(app).saveMarker(marker("井1", "116.31,39.91"))
        val main = openMap()
        mapView(main).map2D.jumpTo(116.31, 39.91, 15.0)
        // Screen pixel of the stored marker, so the tap hits it.
        val p = mapView(main).map2D.mapToScreen(116.31, 39.91)
        tap(main, p.x.toFloat(), p.y.toFloat())
        // The info screen is only requested by the map; the intent is read from the map activity's
        // shadow.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("com.ralravo.outerhelper.outerhelper.data_manager.MarkerViewActivity", intent.component!!.className)
        // The bean travels as a bundle naming its guid and its type.
        val info = intent.getBundleExtra("beanInfo")!!
        assertEquals("guid-井1", info.getString("guid"))
        assertEquals("MarkerBean", info.getString("beanType"))
    }

    @Test
    fun flyToAFeatureRunsOnceAndIsNotReplayed() {
        DataBasesTools.getDataBase(app).saveMarker(marker("井1", "116.35,39.95"))
        val main = openMap()
        // The map handles the event as soon as it is posted, since the checks that follow do not
        // wait.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(com.ralravo.outerhelper.outerhelper.beans.factorFly("guid-井1"))
        val map = mapView(main).map2D
        val p = map.mapToScreen(116.35, 39.95)
        // The marker sits at the view's centre, e.g. pixel 540, 960 in a 1080 by 1920 view.
        assertEquals(mapView(main).width / 2, p.x)
        assertEquals(mapView(main).height / 2, p.y)
        // The map removes the sticky event after flying, so a screen that subscribes later does
        // not fly again.
        assertEquals(null, org.greenrobot.eventbus.EventBus.getDefault().getStickyEvent(com.ralravo.outerhelper.outerhelper.beans.factorFly::class.java))
    }

    @Test
    fun theSettingsMenuItemOpensSettings() {
        val main = openMap()
        main.findViewById<android.view.View>(R.id.menu_setting).performClick()
        // Only the start request is checked; the settings screen is not built.
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGpsFixFromTheLocationServiceReachesTheMap() {
        val main = openMap()
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)
        // The map's location service asks for GPS once it is bound; a fix sent before that would
        // not be delivered.
        await("GPS requested") { lm.getLocationRequests(android.location.LocationManager.GPS_PROVIDER).firstOrNull() }
        lm.simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            longitude = 116.2; latitude = 39.8; accuracy = 3f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // The fix is shown in the draw info view as six-decimal longitude,latitude text.
        await("the fix on the map") { main.findViewById<android.widget.TextView>(R.id.main_draw_info).text.toString().takeIf { it == "116.200000,39.800000" } }
    }

    /** a camera frame showing the QR code of text */
    private fun frame(text: String): Bitmap {
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        // Row-major: pixel it is column it % 300 and row it / 300, e.g. it = 301 is column 1, row
        // 1; it is black where the QR matrix bit is set.
        val pixels = IntArray(300 * 300) { if (bits[it % 300, it / 300]) Color.BLACK else Color.WHITE }
        // A 300 by 300 bitmap the scanner decodes as if it came from the camera.
        return Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888)
    }

    @Test
    fun aScannedMapSourceBecomesALayerOfTheMap() {
        val main = openMap()
        main.findViewById<android.view.View>(R.id.menu_qr).performClick()
        val qr = nextScreen() as QrLayerActivity
        // The QR text is JSON, and the scanner is fed the frame directly.
        qr.onPreviewFrame(frame("""{"dd":{"na":"共享影像","dt":"Tile","us":"http://tiles.example/{z}/{x}/{y}.png","fe":"png","size":1024}}"""))
        // A valid code finishes the scanner screen.
        assertTrue(qr.isFinishing)
        // The map source is saved in the maps folder as an XML file named after the na field.
        val file = File(DataBasesTools.getMapDirectory(), "共享影像.xml")
        val xml = file.readText()
        assertTrue(xml, xml.contains("<Name>共享影像</Name>") && xml.contains("<UrlScript>http://tiles.example/{z}/{x}/{y}.png</UrlScript>"))
        // an online layer on the map, listed in the panel and kept in the saved list
        main.findViewById<android.view.View>(R.id.main_layer_btn).performClick()
        // Opening the layer panel fills layerList; the new file is its only entry, and it is an
        // online layer.
        assertEquals(listOf(file.path to LayerType.Online), main.layerList.map { it.path to it.layerType })
        // The saved layer list also holds the file's path.
        assertTrue(DataBasesTools.queryAllLayerItems().any { it.path == file.path })
    }
}
