package web_api

import android.app.Activity
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerManager
import com.ralravo.outerhelper.outerhelper.pathplan.DrawLayerType
import com.ralravo.outerhelper.testsupport.MapApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Route planning between two points against the route API stand-in. */
@RunWith(RobolectricTestRunner::class)
class PathPlanApiTest {
    private lateinit var server: MapApiServer
    private val lines = ArrayList<LSJGeoPolyline3D>()
    private val steps = ArrayList<PathPlan_Api.PathPlanDetailBean>()
    private var failure: Exception? = null
    private val callback = object : PathPlan_Api.PathPlanDetailCallback {
        override fun finish(polylineArray: ArrayList<LSJGeoPolyline3D>) { lines += polylineArray }
        override fun detailInfo(polylineDetailList: ArrayList<PathPlan_Api.PathPlanDetailBean>) { steps += polylineDetailList }
        override fun error(e: Exception) { failure = e }
    }

    @Before
    fun up() { server = MapApiServer().asProxy() }

    @After
    fun down() {
        server.close()
        PathPlan_Api.setCurrentPlanMode(PathPlan_Api.PathPlanMode.Walking)
    }

    @Test
    fun aRouteBetweenTwoPointsListsItsSteps() {
        PathPlan_Api.PathPlan(PathPlan_Api.PathPlanSource.Gaode, PathPlan_Api.PathPlanMode.Driving,
            116.3001, 39.9001, 116.3198, 39.9002, callback, false)
        assertEquals(null, failure)
        assertEquals(listOf("南街"), steps.map { it.road })
        assertEquals("沿南街行驶${steps[0].distance.toInt()}米", steps[0].instruction)
        assertEquals(1748.0, steps[0].distance, 5.0)
        val points = lines.single().getPart(0)
        assertEquals(LSJPoint3d(116.3001, 39.9001, 0.0), points.first())
        assertEquals(LSJPoint3d(116.3198, 39.9002, 0.0), points.last())

        steps.clear()
        PathPlan_Api.PathPlan(PathPlan_Api.PathPlanSource.Gaode, PathPlan_Api.PathPlanMode.Walking,
            116.3001, 39.9001, 116.3001, 39.9199, callback, false)
        assertEquals(listOf("西路"), steps.map { it.road })
        assertTrue(steps[0].instruction.contains("步行"))
    }

    @Test
    fun drawingWithRoutePlanningFollowsTheRoads() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val control = LSJMap2DControl(activity)
        activity.setContentView(control)
        ShadowLooper.idleMainLooper()
        val layer = DrawLayerManager.getInstance(activity, control.map2D, DrawLayerType.DrawLayerLine)
        DrawLayerManager.isPathPlan = true
        try {
            // from the south-west corner to the east end of the middle street: no direct road
            DrawLayerManager.addNodeList(listOf(LSJPoint3d(116.300, 39.900, 0.0), LSJPoint3d(116.310, 39.910, 0.0)))
            val route = layer.getFeatureByCustomID(12303).geometry as LSJGeoPolyline3D
            val points = route.getPart(0)
            assertEquals(LSJPoint3d(116.300, 39.900, 0.0), points.first())
            assertEquals(LSJPoint3d(116.310, 39.910, 0.0), points.last())
            // a corner of the grid lies on the way
            assertTrue(points.any { it == LSJPoint3d(116.310, 39.900, 0.0) || it == LSJPoint3d(116.300, 39.910, 0.0) })
        } finally {
            DrawLayerManager.isPathPlan = false
            DrawLayerManager.clearDraw(true)
        }
    }

    @Test
    fun withoutAnAnswerTheDrawnLegIsStraight() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val control = LSJMap2DControl(activity)
        activity.setContentView(control)
        ShadowLooper.idleMainLooper()
        val layer = DrawLayerManager.getInstance(activity, control.map2D, DrawLayerType.DrawLayerLine)
        val port = System.getProperty("https.proxyPort")
        server.close()
        // the proxy port is closed now: the route request fails
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", port)
        PathPlan_Api.PathPlan(PathPlan_Api.PathPlanSource.Gaode, PathPlan_Api.PathPlanMode.Walking, 116.3, 39.9, 116.31, 39.91, callback, false)
        assertTrue(failure != null && lines.isEmpty())
        DrawLayerManager.isPathPlan = true
        try {
            val a = LSJPoint3d(116.300, 39.900, 0.0)
            val b = LSJPoint3d(116.310, 39.910, 0.0)
            DrawLayerManager.addNodeList(listOf(a, b))
            assertEquals(listOf(a, b), (layer.getFeatureByCustomID(12303).geometry as LSJGeoPolyline3D).getPart(0).toList())
        } finally {
            System.clearProperty("https.proxyHost")
            System.clearProperty("https.proxyPort")
            DrawLayerManager.isPathPlan = false
            DrawLayerManager.clearDraw(true)
        }
    }
}
