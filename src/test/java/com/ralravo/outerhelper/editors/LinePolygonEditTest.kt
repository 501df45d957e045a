/*
 * Runs the app end to end on the main map. Each test signs in through an AccountServer proxy,
 * reaches MainActivity through WelcomeActivity and draws by sending touch events to the
 * LSJMap2DControl. Committing a drawing starts an editor activity, which nextScreen picks up from
 * Robolectric's started-activity queue and builds. Its length or area text is compared with values
 * computed from the same map points, and the guide points saved under the feature's guid are read
 * back. The screens list, DrawLayerManager and MainActivity.continueMap hold state that outlives a
 * test, so down() tears them all down.
 */
package com.ralravo.outerhelper.editors

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.view.MotionEvent
import android.widget.EditText
import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.data_manager.PolygonEditActivity
import com.ralravo.outerhelper.outerhelper.data_manager.PolylineEditActivity
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.event.ContinueDrawEvent
import com.ralravo.outerhelper.outerhelper.events.FeatureCommitEvent
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerManager
import com.ralravo.outerhelper.testsupport.AccountServer
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import com.ralravo.project.tx_audio.ShadowLameEncode

/** Lines and polygons drawn on the main map, committed to their editors and saved. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLameEncode::class], instrumentedPackages = ["com.ralravo.project.tx_audio"])
class LinePolygonEditTest {
    private lateinit var server: AccountServer
    /**
     * A getter, so every use fetches the database again after up() has initialised it.
     */
    private val db get() = DataBasesTools.getDataBase(app)
    /**
     * Holds the controllers of every built screen, so each can be paused, stopped and destroyed
     * later.
     */
    private val screens = ArrayList<ActivityController<out android.app.Activity>>()

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
    }
    @After fun down() {
        // The newest screen closes first. runCatching keeps one failing teardown from skipping the
        // rest.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // Drawing state and the continue-drawing map are static, so they are cleared, or the next
        // test would start with this test's points.
        DrawLayerManager.clearDraw(true)
        MainActivity.continueMap.clear()
        server.close()
    }

    /** the next screen the app starts, kept to be closed as the system would */
    private fun nextScreen(intent: Intent = await("an activity start") { shadowOf(app).nextStartedActivity }): android.app.Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent)
            .setup().also { screens.add(it) }.get()

    /** a finished editor goes away, as the system does after finish() */
    private fun close(a: android.app.Activity) = screens.first { it.get() === a }.also { screens.remove(it) }.pause().stop().destroy()

    private fun openMap(): MainActivity {
        // The server account plus the stored credentials and a token valid for 60 s let the
        // welcome screen go on to the main map, which the next line waits for.
        AppDriver.account(server, "13800000003", "secret12")
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userName", "13800000003").putString("password", "secret12").apply()
        app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
            .putString("token", "t").putLong("expire", System.currentTimeMillis() + 60_000).apply()
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        val main = nextScreen() as MainActivity
        // Jumping to a fixed centre and scale makes each screen tap land on known map coordinates.
        main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D.jumpTo(116.31, 39.91, 15.0)
        return main
    }

    /** taps on the map in draw mode; returns the map points under them */
    private fun draw(main: MainActivity, vararg taps: Point): List<LSJPoint3d> {
        val view = main.findViewById<LSJMap2DControl>(R.id.main_map_view)
        for (p in taps) {
            val t = SystemClock.uptimeMillis()
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                // Each tap is a down and an up with the same timestamp.
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x.toFloat(), p.y.toFloat(), 0))
        }
        // Points are converted after all taps, with the map as it stands then, and their altitude
        // is set to 0.
        return taps.map { view.map2D.screenToMap(it.x, it.y) }.map { LSJPoint3d(it.x, it.y, 0.0) }
    }

    private fun click(main: MainActivity, id: Int) = main.findViewById<android.view.View>(id).performClick()
    /** the draw button, then the time its turn takes before the draw bar shows */
    private fun drawMode(main: MainActivity) {
        click(main, R.id.main_draw)
        // Advancing the clock 400 ms lets the draw bar appear before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    private fun length(points: List<LSJPoint3d>) = LSJGeoPolyline3D().apply { addPart(points.toTypedArray()) }.getSpaceLength(true, 6378137.0)
    /** the editor shows metres, or kilometres above 1000 m */
    private fun shown(m: Double) = if (m > 1000) "%.4f千米".format(m / 1000) else "%.3f米".format(m)
    private fun area(points: List<LSJPoint3d>) = LSJGeoPolygon3D().apply { setPart(0, points.toTypedArray()) }.area
    /**
     * Saved guide points are read back as 3D points in the order the database returns them.
     */
    private fun saved(guid: String) = db.queryGuiPoint(guid).map { LSJPoint3d(it.lontitude, it.latitude, it.altitude) }
    /**
     * await retries until the field exists, because the editor may not have built it yet.
     */
    private fun text(a: android.app.Activity, id: Int) = await("field $id") { a.findViewById<EditText>(id) }.text.toString()

    @Test
    fun theDrawBarClearsUndoesSwitchesToPolygonAndCommitsToTheEditorThatSavesItsArea() {
        val main = openMap()
        drawMode(main)
        assertEquals(android.view.View.VISIBLE, main.findViewById<android.view.View>(R.id.main_draw_bar).visibility)
        // This first drawing is cleared by the next step and must not count.
        draw(main, Point(60, 60), Point(250, 250))
        click(main, R.id.main_draw_clear)
        // Four taps are made, but only the first three are kept, because undo removes the fourth.
        val points = draw(main, Point(100, 100), Point(300, 120), Point(200, 300), Point(50, 250)).take(3)
        click(main, R.id.main_draw_undo)
        click(main, R.id.main_draw_type)
        assertEquals("面", main.findViewById<TextView>(R.id.main_draw_type).text.toString())
        click(main, R.id.main_draw_commit)

        val editor = nextScreen() as PolygonEditActivity
        // The editor shows the area with four decimals and a unit.
        assertEquals("%.4f 平方米".format(area(points)), text(editor, R.id.polygon_info_area))
        editor.findViewById<android.view.View>(R.id.menu_save).performClick()
        // The wait lasts until a polygon exists whose guide points are saved as well.
        val gon = await("the saved polygon") { db.queryPolygon("", "", FeatureType.Polygon, true).firstOrNull()?.takeIf { saved(it.guid).isNotEmpty() } }
        // Only the first three saved points are compared with the drawn ones.
        assertEquals(points, saved(gon.guid).take(3))
        assertEquals(area(points), area(saved(gon.guid)), 1e-6)
    }

    @Test
    fun aCommittedLineSavesTheEngineLengthAndContinuedDrawingUpdatesIt() {
        val main = openMap()
        drawMode(main)
        val points = draw(main, Point(100, 100), Point(300, 100))
        click(main, R.id.main_draw_commit)
        val editor = nextScreen() as PolylineEditActivity
        assertEquals(shown(length(points)), text(editor, R.id.polyline_info_length))
        // Tapping the drawing action saves the line.
        editor.findViewById<android.view.View>(R.id.action_drawing).performClick()
        val line = await("the saved line") { db.queryPolyline("", "", FeatureType.Polyline, true).firstOrNull()?.takeIf { saved(it.guid).isNotEmpty() } }
        assertEquals(points, saved(line.guid))
        close(editor)

        // the data manager's "continue drawing": the map takes the line's points, one more tap, commit, save
        click(main, R.id.main_draw_clear)
        // The sticky event hands the map the line's guid and saved points, as the data manager's
        // continue action does.
        EventBus.getDefault().postSticky(ContinueDrawEvent(line.guid, false, saved(line.guid)))
        // The expected line is the two saved points plus the new tap, three points in all.
        val more = points + draw(main, Point(300, 300))
        click(main, R.id.main_draw_commit)
        val again = nextScreen() as PolylineEditActivity
        assertEquals(shown(length(more)), text(again, R.id.polyline_info_length))
        again.findViewById<android.view.View>(R.id.action_drawing).performClick()
        // Waits until the saved line has three points.
        await("the longer line") { saved(line.guid).takeIf { it.size == 3 } }
        assertEquals(more, saved(line.guid))
        // Still one polyline: continuing updated the existing line instead of adding a new one.
        assertEquals(1, db.queryPolyline("", "", FeatureType.Polyline, true).size)
    }

    @Test
    fun aSecondDrawingAfterLeavingDrawModeStartsAfresh() {
        val main = openMap()
        drawMode(main)
        draw(main, Point(100, 100), Point(300, 100), Point(300, 300))
        // Two taps on the draw button leave draw mode and enter it again.
        drawMode(main)
        drawMode(main)
        val points = draw(main, Point(50, 50), Point(250, 60), Point(260, 260), Point(60, 240))
        click(main, R.id.main_draw_type)
        click(main, R.id.main_draw_commit)
        // The area must come from the second drawing's four points alone, so the earlier three
        // were dropped.
        assertEquals("%.4f 平方米".format(area(points)), text(nextScreen(), R.id.polygon_info_area))
    }

    @Test
    fun aLongPressedNodeFollowsTheFingerUnderTheMagnifier() {
        val main = openMap()
        drawMode(main)
        val points = draw(main, Point(100, 100), Point(300, 100))
        val view = main.findViewById<LSJMap2DControl>(R.id.main_map_view)
        val t = SystemClock.uptimeMillis()
        // All touch events share the down time t and carry the current time as their event time.
        fun touch(action: Int, y: Int) = view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 300f, y.toFloat(), 0))
        touch(MotionEvent.ACTION_DOWN, 100)
        // Holding for 900 ms makes this a long press on the node at (300, 100).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        val glass = DrawLayerManager.myMagnifyingGlass
        assertTrue(glass.isShown)
        // The finger moves to y = 140, 180, 220 and 260.
        for (y in 140..260 step 40) touch(MotionEvent.ACTION_MOVE, y)
        touch(MotionEvent.ACTION_UP, 260)
        // After the finger lifts, the magnifier is removed from its parent.
        assertNull(glass.parent)
        val moved = view.map2D.screenToMap(300, 260)
        click(main, R.id.main_draw_commit)
        val editor = nextScreen() as PolylineEditActivity
        // The expected length runs from the first node to the node's new place at (300, 260), so
        // the second node must have moved there.
        assertEquals(shown(length(listOf(points[0], LSJPoint3d(moved.x, moved.y, 0.0)))), text(editor, R.id.polyline_info_length))
    }

    @Test
    fun anEditedLineKeepsItsNewPoints() {
        val old = listOf(LSJPoint3d(116.30, 39.90, 0.0), LSJPoint3d(116.31, 39.90, 0.0))
        val new = listOf(LSJPoint3d(116.30, 39.90, 0.0), LSJPoint3d(116.32, 39.91, 0.0), LSJPoint3d(116.33, 39.90, 0.0))
        // committed points reach the editor as the map's commit hands them over; the line is then opened by its guid
        fun edit(guid: String, points: List<LSJPoint3d>): android.app.Activity {
            // The points go in twice: as "x,y" pairs joined by ";" and as a list.
            EventBus.getDefault().postSticky(FeatureCommitEvent(points.joinToString(";") { "${it.x},${it.y}" }, points))
            // A blank guid opens the editor for a new line; a saved guid opens that line.
            val editor = nextScreen(Intent(app, PolylineEditActivity::class.java).putExtra("polylineInfo", Bundle().apply { putString("guid", guid) }))
            // Reading the length field waits for the editor to finish building.
            text(editor, R.id.polyline_info_length)
            editor.findViewById<android.view.View>(R.id.action_drawing).performClick()
            return editor
        }
        val first = edit("", old)
        // Waits for the new line to be saved with its two points and takes its guid.
        val guid = await("the new line") { db.queryPolyline("", "", FeatureType.Polyline, true).firstOrNull()?.guid?.takeIf { saved(it).size == 2 } }
        close(first)
        // The same guid is now edited with three points, which must replace the two saved before.
        edit(guid, new)
        await("the edited points") { saved(guid).takeIf { it.size == 3 } }
        assertEquals(new, saved(guid))
    }
}
