/*
 * Signs in, opens the map from the start screen, then walks the map's menu through settings into
 * the laboratory screen, changes one setting there and checks its effect once the map is resumed.
 * Every activity built by next is kept in screens, so the teardown can destroy them newest first.
 * The map's controller is found in that list so it can be paused and resumed around the laboratory
 * visit. The map scale test measures how many degrees of longitude 100 pixels span. The adsorb
 * test draws with taps beside a stored polygon's vertices and compares the nodes that are
 * committed.
 */
package com.ralravo.outerhelper

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerManager
import com.ralravo.outerhelper.testsupport.AccountServer
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Laboratory settings that change the map: reached from the map's menu, applied back on the map. */
@RunWith(RobolectricTestRunner::class)
class LaboratoryTest {
    private lateinit var server: AccountServer
    /**
     * Controllers of every screen that next has built, in start order; laboratory looks up the
     * map's controller here to pause and resume it.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
    }
    @After fun down() {
        // Newest screen first; runCatching lets the remaining screens be torn down when one
        // controller throws.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // The draw manager is reached statically, so without this its geometry would carry over
        // into the next test.
        DrawLayerManager.clearDraw(true)
        LSJMap2DControl.setMapRatioIn18Level(1f) // the engine's display ratio is process-wide
        server.close()
    }

    /**
     * Like AppDriver.nextScreen, but keeps the controller so the screen can be paused, resumed and
     * destroyed later.
     */
    private fun next(): Activity {
        val intent = await("an activity start") { shadowOf(app).nextStartedActivity }
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().also { screens.add(it) }.get()
    }

    /** signed in, the start opens the map */
    private fun openMap(): MainActivity {
        AppDriver.account(server, "13800000040", "secret12")
        // A token that expires a minute from now makes the start screen treat the account as
        // signed in and open the map.
        app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
            .putString("token", "t").putLong("expire", System.currentTimeMillis() + 60_000).apply()
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        return next() as MainActivity
    }

    /** the map's menu: settings, then the laboratory; the map is left (paused) meanwhile */
    private fun laboratory(main: MainActivity, change: (Activity) -> Unit) {
        main.findViewById<View>(R.id.menu_setting).performClick()
        // Found by identity, since screens holds controllers and main is the activity; pausing it
        // stands in for leaving the map while settings and the laboratory are on top.
        val map = screens.first { it.get() === main }.pause()
        // The first next() is the settings screen the menu started; the second, passed to change,
        // is the laboratory it opens.
        next().findViewById<View>(R.id.setting_laboratory).performClick()
        change(next())
        map.resume() // back on the map
    }

    private fun map(main: MainActivity) = main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D

    @Test
    fun mapScaleChangesTheMapsDisplayScale() {
        val main = openMap()
        map(main).jumpTo(116.31, 39.91, 15.0)
        // Longitude span of 100 pixels across the screen at the current zoom; a larger display
        // scale makes it smaller.
        fun degreesPer100px() = map(main).screenToMap(100, 0).x - map(main).screenToMap(0, 0).x
        val before = degreesPer100px()
        laboratory(main) { lab ->
            lab.findViewById<View>(R.id.setting_laboratory_map_add).performClick()
            assertEquals("125%", lab.findViewById<TextView>(R.id.setting_laboratory_map_scaltext).text.toString())
        }
        // At 125% the same 100 px show 1/1.25 of the span, e.g. 0.0010° before becomes 0.0008°
        // after; the 1e-12 only absorbs rounding.
        assertEquals(before / 1.25, degreesPer100px(), 1e-12)
    }

    @Test
    fun adsorbPutsATappedNodeOnTheVertexUnderTheFinger() {
        val db = DataBasesTools.getDataBase(app)
        // The folder the polygon belongs to, then the polygon p1, then its three ring points tied
        // to p1 by guid, all stored before the map opens so it loads them.
        db.saveDirInfo(DirInfoBean("地块", "", "地块", true, FeatureType.Polygon, "", 15, "", "#FFFFFF", "#ff0000", "#8000ff00", 4, "", false))
        db.insertPolygon(PolygonBean("一号地", "", FeatureType.Polygon, "地块", true, 15, "", "#FFFFFF", "#ff0000", "#8000ff00", 4, "",
            "p1", "", "", false, ""))
        val ring = listOf(116.305 to 39.905, 116.315 to 39.905, 116.315 to 39.915)
        db.saveGuiPointInfoTransaction(ring.map { (x, y) -> GuiPointBean("p1", x, y, 0.0, 0f, 0f, 0) })
        val main = openMap()
        // Taps in draw mode could only snap to the vertex once the polygon is on the task layer.
        await("the polygon on the map") { map(main).layers.GetLayerByName(MainModel.TASK_LAYER)?.allFeatures?.GetCount()?.takeIf { it == 1 } }
        map(main).jumpTo(116.31, 39.91, 15.0)
        main.findViewById<View>(R.id.main_draw).performClick()
        val view = main.findViewById<LSJMap2DControl>(R.id.main_map_view)
        /** a tap 4 and 3 px beside the vertex; returns the map point under the finger */
        fun tapBeside(lon: Double, lat: Double): Pair<Double, Double> {
            // Screen position of the vertex; the touch lands 4 px right and 3 px below it, so the
            // raw tap point is not the vertex.
            val v = map(main).mapToScreen(lon, lat)
            val t = SystemClock.uptimeMillis()
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.x + 4f, v.y + 3f, 0))
            // The map point of that same offset pixel, which is where a node that does not snap is
            // placed.
            return map(main).screenToMap(v.x + 4, v.y + 3).let { it.x to it.y }
        }
        // Nodes of the first part of the geometry being drawn, as lon/lat pairs.
        fun nodes() = (DrawLayerManager.getCommitGeometry() as LSJGeoPolyline3D).getPart(0).map { it.x to it.y }

        val off = tapBeside(116.305, 39.905) // adsorb off (the default): the node lies under the finger
        // Shows the offset is large enough that a node that does not snap differs from the vertex.
        assertNotEquals(ring[0], off)
        laboratory(main) { lab -> lab.findViewById<View>(R.id.switch_setting_laboratory_adsorb).performClick() }
        // The laboratory visit paused and resumed the map; drawing continues, and this node is
        // added to the same line.
        tapBeside(116.315, 39.905) // adsorb on: the node lies on the polygon's vertex
        // The first node stays where the finger was and the second lies exactly on ring[1], so the
        // setting acts only on taps made after it changed.
        assertEquals(listOf(off, ring[1]), nodes())
    }
}
