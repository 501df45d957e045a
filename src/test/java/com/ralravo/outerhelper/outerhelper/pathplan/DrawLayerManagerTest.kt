/*
 * Exercises DrawLayerManager's static drawing API on a live LSJMap2DControl under Robolectric.
 * Each test registers a layer with getInstance, feeds it taps or a drag through
 * mapViewTouchMoveEvent, and reads back node counts and the commit geometry. The manager reports
 * changes through the ComputeInfoCallback, which keeps the latest polyline length or polygon area
 * in the test's fields. The manager's state is reached statically, so clear() wipes it after each
 * test and no nodes carry over. Expected points are converted with the same map2D the manager
 * draws on, so drawn and expected coordinates match.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import android.app.Activity
import android.graphics.Point
import android.os.SystemClock
import android.view.MotionEvent
import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJGeometry
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.outerhelper.events.FeatureCommitEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Drawing by taps on a map control, as the main map hands its touches to DrawLayerManager. */
@RunWith(RobolectricTestRunner::class)
class DrawLayerManagerTest {
    private var length = 0.0
    private var area = 0.0
    private val info = object : ComputeInfoCallback {
        override fun onComputeInfo(geometry: LSJGeometry, isPolyline: Boolean) {
            // Each report overwrites only the field of its kind, so after a change the fields hold
            // the latest length and the latest area.
            if (isPolyline) length = (geometry as LSJGeoPolyline3D).getSpaceLength(true, 6378137.0)
            else area = (geometry as LSJGeoPolygon3D).area
        }
    }

    @After
    fun clear() = DrawLayerManager.clearDraw(true)

    private fun mapControl(): LSJMap2DControl {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val control = LSJMap2DControl(activity)
        activity.setContentView(control)
        // Runs pending layout on the main looper before jumpTo, so the map has a size when it is
        // centred on 116.31, 39.91; the third test's points around that centre then fall on
        // screen.
        ShadowLooper.idleMainLooper()
        control.map2D.jumpTo(116.31, 39.91, 15.0)
        return control
    }

    private fun tap(control: LSJMap2DControl, p: Point) {
        // DOWN and UP share one timestamp and one pixel, a zero-length tap; three of them give
        // three nodes in the first test.
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            DrawLayerManager.mapViewTouchMoveEvent(MotionEvent.obtain(t, t, action, p.x.toFloat(), p.y.toFloat(), 0), control)
        }
    }

    @Test
    fun threeTapsDrawAPolygonWithItsAreaAndCommitThosePoints() {
        val control = mapControl()
        DrawLayerManager.getInstance(control.context, control.map2D, DrawLayerType.DrawLayerPolygon, null, info)
        val taps = listOf(Point(100, 100), Point(300, 120), Point(200, 300))
        taps.forEach { tap(control, it) }
        assertEquals(3, DrawLayerManager.getNodeCount())

        val points = taps.map { control.map2D.screenToMap(it.x, it.y) }.map { LSJPoint3d(it.x, it.y, 0.0) }
        val expected = LSJGeoPolygon3D().apply { setPart(0, points.toTypedArray()) }.area
        assertTrue(expected > 0)
        assertEquals(expected, area, 1e-6)

        // the main map's commit hands these points to the polygon editor
        val commit = DrawLayerManager.getCommitGeometry() as LSJGeoPolygon3D
        // take(3) compares just the three tapped points, whatever the part holds after them.
        val event = FeatureCommitEvent(null, commit.getPart(0).toList())
        assertEquals(points, event.pointList!!.take(3))
    }

    @Test
    fun typeSwitchGivesLengthAndRemovingTheSelectedNodeShortensIt() {
        val control = mapControl()
        DrawLayerManager.getInstance(control.context, control.map2D, DrawLayerType.DrawLayerLine, null, info)
        listOf(Point(100, 100), Point(300, 100), Point(300, 300)).forEach { tap(control, it) }
        val full = length
        // Polygon and back again leaves a polyline over the same three nodes for removeNode to
        // shorten.
        DrawLayerManager.changeDrawType()
        assertTrue(DrawLayerManager.getCommitGeometry() is LSJGeoPolygon3D)
        DrawLayerManager.changeDrawType()
        // the last node is the selected one
        DrawLayerManager.removeNode()
        assertEquals(2, DrawLayerManager.getNodeCount())
        // Legs of 200 px east then 200 px south; dropping the last node leaves only the first leg,
        // about half the full length, hence the range 1.0 to 60% of it.
        assertTrue(length in 1.0..full * 0.6)
        assertEquals(2, (DrawLayerManager.getCommitGeometry() as LSJGeoPolyline3D).getPart(0).size)
    }

    @Test
    fun continuedPointsComeInAtOnceAndALongPressedNodeFollowsTheFinger() {
        val control = mapControl()
        val layer = DrawLayerManager.getInstance(control.context, control.map2D, DrawLayerType.DrawLayerPolygon, null, info)
        // continuing an existing feature hands over its points
        val start = listOf(LSJPoint3d(116.305, 39.905, 0.0), LSJPoint3d(116.315, 39.905, 0.0), LSJPoint3d(116.31, 39.915, 0.0))
        DrawLayerManager.addNodeList(start)
        assertEquals(start, (DrawLayerManager.getCommitGeometry() as LSJGeoPolygon3D).getPart(0).take(3))
        val before = area

        // the first node, dragged 100 px down with the magnifier on the map's snapshot
        val at = control.map2D.mapToScreen(116.305, 39.905)
        // Custom ID 15 is used as the first node's feature; starting the move before the touch
        // events is what makes the following MOVE drag that node.
        DrawLayerManager.longPressStartMove(layer.getFeatureByCustomID(15), null, control.map2D)
        assertTrue(DrawLayerManager.isMarkerMove())
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            DrawLayerManager.mapViewTouchMoveEvent(MotionEvent.obtain(t, t, action, at.x.toFloat(), at.y + 100f, 0), control)
        }
        val moved = control.map2D.screenToMap(at.x, at.y + 100)
        assertEquals(LSJPoint3d(moved.x, moved.y, 0.0), (DrawLayerManager.getCommitGeometry() as LSJGeoPolygon3D).getPart(0)[0])
        // The dragged corner must enlarge the triangle while the node count stays at three.
        assertTrue(area > before)
        assertEquals(3, DrawLayerManager.getNodeCount())
    }
}
