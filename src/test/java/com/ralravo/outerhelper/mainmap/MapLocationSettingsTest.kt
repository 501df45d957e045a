/*
 * Checks the drawing tools' settings dialog and the map's sensors against the effects they must
 * have. These are the GPS request's interval and distance, auto-GPS nodes, the route mode's steps,
 * the heading arrow's rotation, and a node dragged while the map stays still. Each test opens the
 * signed-in map, and then works through shadows of Android's location and sensor services and raw
 * touch events sent to the map view. The draw layer, the route mode and the route switch outlive
 * the activity, so down resets them after every test. Only the route test starts the map API
 * proxy.
 */
package com.ralravo.outerhelper.mainmap

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.graphics.Point
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.SolneVia.Globe.LSJGeoMarker
import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerManager
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.outerhelper.testsupport.MapApiServer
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
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import web_api.PathPlan_Api
import java.time.Duration

/** The drawing tools' location settings and route mode, the heading, a node dragged on a still map. */
@RunWith(RobolectricTestRunner::class)
class MapLocationSettingsTest {
    private lateinit var server: AccountServer
    /**
     * Set only by the route test, so down closes it only when it exists.
     */
    private var api: MapApiServer? = null

    /**
     * The router and the database are reset, and the account proxy is created before any screen
     * starts.
     */
    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
    }
    @After fun down() {
        api?.close()
        server.close()
        // the draw layer, the route mode and the laboratory switches are process-wide
        MapConfigManager.saveConfig(MapConfigManager.getConfig().setPath_plan(false))
        // Route drawing is switched off, the drawing is cleared and walking is set again, so the
        // next test starts the same way.
        DrawLayerManager.isPathPlan = false
        DrawLayerManager.clearDraw(true)
        PathPlan_Api.setCurrentPlanMode(PathPlan_Api.PathPlanMode.Walking)
    }

    private fun openMap(): MainActivity {
        val main = AppDriver.startSignedIn(server, "13800000005", remembered = false) as MainActivity
        // The task layer's presence is the signal that the map is ready.
        await("the task layer") { map(main).layers.GetLayerByName(MainModel.TASK_LAYER) }
        return main
    }

    private fun map(main: MainActivity) = main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D
    private fun click(main: MainActivity, id: Int) = main.findViewById<View>(id).performClick()
    /**
     * Fetches the location manager's shadow again on each access.
     */
    private val locations get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /** the draw button, then the drawing tools once the button has turned */
    private fun drawingTools(main: MainActivity) {
        click(main, R.id.main_draw)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Checked before the click, so a button that has not turned fails here with a clear cause.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.main_draw_tools).visibility)
        click(main, R.id.main_draw_tools)
    }

    /**
     * Only the point markers of the draw layer are kept; lines and other geometry are dropped.
     */
    private fun nodes(main: MainActivity) = map(main).layers.GetLayerByName("绘制图层.kml").allFeatures
        .let { f -> (0 until f.GetCount()).map { f.GetAt(it).geometry } }.filterIsInstance<LSJGeoMarker>()

    @Test
    fun theSavedIntervalAndDistanceDriveTheRunningRequestAndAutoGpsDrawsTheFixes() {
        val main = openMap()
        // Right after start the GPS request runs every 2000 ms.
        val first = await("GPS requested") { locations.getLocationRequests(LocationManager.GPS_PROVIDER).firstOrNull() }
        assertEquals(2000L, first.intervalMillis)
        drawingTools(main)
        val dialog = ShadowDialog.getLatestDialog()
        // Turns on auto GPS; the two fields take seconds and metres.
        dialog.findViewById<View>(R.id.ll_auto_gps_w).performClick()
        dialog.findViewById<EditText>(R.id.et_minTime).setText("3")
        dialog.findViewById<EditText>(R.id.et_minDistance).setText("7")
        dialog.findViewById<View>(com.ralravo.project.txcompass.R.id.tvOK).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() also checks that the new request replaced the old one. "3" seconds becomes 3000
        // ms, and "7" becomes 7 m.
        val request = locations.getLocationRequests(LocationManager.GPS_PROVIDER).single()
        assertEquals(3000L, request.intervalMillis)
        assertEquals(7f, request.minUpdateDistanceMeters)
        // auto GPS is on: a fix becomes a node of the drawing
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            longitude = 116.305; latitude = 39.905; accuracy = 3f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // The fix becomes the drawing's only node, at its exact lon/lat.
        val node = await("the node") { nodes(main).singleOrNull() }
        assertEquals(116.305 to 39.905, node.x to node.y)
    }

    @Test
    fun theRouteModeChosenInTheDrawingToolsPlansTheRoute() {
        MapConfigManager.init(app)
        // Route planning must be on in the saved config before the map opens, or the route bar is
        // not shown.
        MapConfigManager.saveConfig(MapConfigManager.getConfig().setPath_plan(true))
        val main = openMap()
        api = MapApiServer().asProxy()
        drawingTools(main)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.ll_path_plan_w).performClick()
        // Position 1 of the mode spinner; every step returned must then mention 骑行.
        dialog.findViewById<Spinner>(R.id.pathplan_mode_spinner).setSelection(1)
        dialog.findViewById<View>(com.ralravo.project.txcompass.R.id.tvOK).performClick()
        map(main).jumpTo(116.300, 39.900, 15.0)
        click(main, R.id.main_path_start)
        map(main).jumpTo(116.320, 39.920, 15.0)
        click(main, R.id.main_path_end)
        click(main, R.id.main_path_find)
        val steps = await("the route") { main.pathPlanList.takeIf { it.isNotEmpty() } }
        assertTrue(steps.toString(), steps.all { it.instruction.contains("骑行") })
    }

    @Test
    fun theHeadingArrowFollowsTheRotationSensor() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The rotation sensor is added before the map opens, so the app finds it when it registers
        // for events.
        val rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        shadowOf(sensors).addSensor(rotation)
        val main = openMap()
        // the phone turned 90° clockwise about the vertical: it faces east
        val half = Math.toRadians(-45.0)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
            .setValues(floatArrayOf(0f, 0f, Math.sin(half).toFloat(), Math.cos(half).toFloat())).setTimestamp(1L).build())
        assertEquals(90f, main.findViewById<View>(R.id.main_heading).rotation, 0.01f)
    }

    private fun touch(main: MainActivity, action: Int, x: Int, y: Int) {
        // Down time and event time are the same, so each call is a separate touch.
        val t = SystemClock.uptimeMillis()
        main.findViewById<View>(R.id.main_map_view).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x.toFloat(), y.toFloat(), 0))
    }

    @Test
    fun aNodeHeldAndDraggedMovesWhileTheMapStaysStill() {
        val main = openMap()
        val view = main.findViewById<View>(R.id.main_map_view)
        map(main).jumpTo(116.31, 39.91, 16.0)
        // Entering draw mode; 400 ms of looper time lets the mode take effect before the taps.
        click(main, R.id.main_draw)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Two taps 80 px up-left and down-right of the centre each add a node.
        val a = Point(view.width / 2 - 80, view.height / 2 - 80)
        val b = Point(view.width / 2 + 80, view.height / 2 + 80)
        for (p in listOf(a, b)) {
            touch(main, MotionEvent.ACTION_DOWN, p.x, p.y)
            touch(main, MotionEvent.ACTION_UP, p.x, p.y)
        }
        assertEquals(2, nodes(main).size)
        // The centre and the drop point are converted before the drag, so the later checks use the
        // map's position from before the drag.
        val centre = map(main).screenToMap(view.width / 2, view.height / 2)
        val drop = map(main).screenToMap(a.x + 60, a.y + 60)
        // a finger held on the first node, then dragged 60 px right and down
        touch(main, MotionEvent.ACTION_DOWN, a.x, a.y)
        // Holding for 900 ms turns the touch into a long press on the node rather than a pan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        // Three moves of 20 px reach the +60 px drop point step by step.
        for (step in 1..3) touch(main, MotionEvent.ACTION_MOVE, a.x + 20 * step, a.y + 20 * step)
        touch(main, MotionEvent.ACTION_UP, a.x + 60, a.y + 60)
        val after = map(main).screenToMap(view.width / 2, view.height / 2)
        // The centre's coordinates are compared exactly: any pan during the drag fails the test.
        assertEquals(centre.x to centre.y, after.x to after.y)
        assertTrue(nodes(main).map { it.x to it.y }.toString(), nodes(main).any { it.x == drop.x && it.y == drop.y })
    }
}
