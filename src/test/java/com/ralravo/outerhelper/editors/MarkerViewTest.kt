/*
 * Opens the view screen by tapping a marker on the main map and checks what that screen shows and
 * does. Setup stores one marker, 井1, at 116.31E 39.91N with altitude 12.5 before the map starts,
 * so it is the only feature on the task layer. viewFromTheMap signs in and waits for the marker to
 * be drawn. It then taps the marker's screen position and builds whichever activity the map
 * started. pick drives the popup lists of that screen by laying out their RecyclerView. The tests
 * check the details, navigation intents, delete to the bin, label colour and the panorama viewer.
 */
package com.ralravo.outerhelper.editors

import com.ralravo.outerhelper.outerhelper.data_manager.LoadVrPhotoActivity
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.SolneVia.Globe.LSJGeoMarker
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJMarkerStyle3D
import com.SolneVia.Globe.LSJMath
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.data_manager.MarkerViewActivity
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** A feature tapped on the main map opens its view screen: details, navigation by a map app, delete to the bin. */
@RunWith(RobolectricTestRunner::class)
class MarkerViewTest {
    /**
     * Proxy that answers the sign-in; closed after each test.
     */
    private lateinit var server: AccountServer
    /**
     * Set only when a test signs in; helpers that read the map need it first.
     */
    private lateinit var main: MainActivity

    /**
     * The marker is stored before any test signs in, so the map loads it when it opens.
     */
    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
        // Marker 井1 in 默认点文件夹, guid guid-井1, at 116.31,39.91 with altitude 12.5 and label colour
        // #FFFFFF.
        DataBasesTools.getDataBase(app).saveMarker(MarkerBean("井1", "东门外", FeatureType.Marker, "默认点文件夹", true,
            DataBasesTools.getDefaultIconPath(), "", 15, "", "#FFFFFF", "guid-井1", "116.31,39.91", "12.5", 0f, false, ""))
    }
    @After fun down() = server.close()

    private fun mapView() = main.findViewById<LSJMap2DControl>(R.id.main_map_view)
    /**
     * Null until the task layer exists; otherwise the number of features drawn on it.
     */
    private fun featuresOnMap() = mapView().map2D.layers.GetLayerByName(MainModel.TASK_LAYER)?.allFeatures?.GetCount()

    /** signed in, the map opens from the start; a tap on the marker opens the screen the map asks for */
    private fun viewFromTheMap(): Activity {
        // Signing in from the start lands on the main map.
        main = AppDriver.startSignedIn(server, "13800000002") as MainActivity
        // The tap must wait until the stored marker is drawn.
        await("the marker on the map") { featuresOnMap()?.takeIf { it == 1 } }
        // Centres the view on the marker at level 15, so its screen point is inside the view.
        mapView().map2D.jumpTo(116.31, 39.91, 15.0)
        // Screen pixel of the marker, where the tap goes.
        val p = mapView().map2D.mapToScreen(116.31, 39.91)
        // Down and up share one time stamp, so the map sees a tap, not a long press.
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            mapView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x.toFloat(), p.y.toFloat(), 0))
        // The tap starts a screen instead of showing one in place; the test reads the intent that
        // was sent.
        val intent = shadowOf(main).nextStartedActivity
        // Builds the class named in the intent, so the test gets whichever screen the map chose,
        // started with the map's extras.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    /** picks the item at [position] of the popup list the screen shows */
    private fun pick(view: Activity, position: Int) {
        // Lets the click that opens the popup finish, so latestPopupWindow is that popup.
        ShadowLooper.idleMainLooper()
        val list = shadowOf(view.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.pop_win_recycler)
        // The popup's RecyclerView makes view holders only after it is measured and laid out, so
        // it gets an exact 400 x 800 size here.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 800)
        // Clicks the item view of the holder at the given position.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun theMarkerOnTheMapShowsItsLabelInItsTextColour() {
        // A second marker, 井2, with a red label colour, stored beside 井1.
        DataBasesTools.getDataBase(app).saveMarker(MarkerBean("井2", "", FeatureType.Marker, "默认点文件夹", true,
            DataBasesTools.getDefaultIconPath(), "", 15, "", "#FF0000", "guid-井2", "116.32,39.92", "0", 0f, false, ""))
        main = AppDriver.startSignedIn(server, "13800000002") as MainActivity
        // Both stored markers must be drawn before their styles are read.
        await("the markers on the map") { featuresOnMap()?.takeIf { it == 2 } }
        val features = mapView().map2D.layers.GetLayerByName(MainModel.TASK_LAYER).allFeatures
        // The marker is found by its guid field, since the layer's order is not checked.
        val marker = (0 until features.GetCount()).map { features.GetAt(it) }.first { it.getValue("guid").string == "guid-井2" }
        // The stored text colour reaches the marker style's label foreColor unchanged.
        assertEquals("#FF0000", ((marker.geometry as LSJGeoMarker).style as LSJMarkerStyle3D).textStyle.foreColor)
    }

    @Test
    fun aTappedMarkerShowsItsDetails() {
        // Tapping a marker must open MarkerViewActivity and not another screen.
        val view = viewFromTheMap()
        assertTrue(view is MarkerViewActivity)
        assertEquals("井1", view.findViewById<TextView>(R.id.marker_view_name).text.toString())
        // Coordinates are shown with eight decimals and the altitude in metres, so 116.31 shows as
        // 116.31000000.
        assertEquals("东经 116.31000000   北纬 39.91000000   海拔：12.5米", view.findViewById<TextView>(R.id.marker_view_coordinate).text.toString())
        assertEquals("东门外", view.findViewById<TextView>(R.id.marker_view_description).text.toString())
    }

    @Test
    fun navigationHandsTheConvertedCoordinatesToTheMapApp() {
        // Both map apps are made to look installed, so the navigation list offers both.
        for (pkg in listOf("com.baidu.BaiduMap", "com.autonavi.minimap"))
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        val view = viewFromTheMap()
        view.findViewById<View>(R.id.actionbar_nav).performClick()
        // The first entry gets BD-09 coordinates.
        pick(view, 0) // 百度: BD-09
        val bd = LSJMath.WGS84ToBD09(116.31, 39.91)
        // The direction Uri puts latitude (y) before longitude (x) and asks for the bd09ll
        // coordinate type.
        assertEquals("baidumap://map/direction?destination=${bd.y},${bd.x}&coord_type=bd09ll&src=${app.packageName}",
            shadowOf(view).nextStartedActivity.data.toString())
        view.findViewById<View>(R.id.actionbar_nav).performClick()
        // The second entry gets GCJ-02 coordinates.
        pick(view, 1) // 高德: GCJ-02
        val gcj = LSJMath.WGS84ToGCJ02(116.31, 39.91)
        // This intent targets the second map app's package directly.
        val amap = shadowOf(view).nextStartedActivity
        assertEquals("com.autonavi.minimap", amap.`package`)
        // Latitude and longitude go in the dlat and dlon query parameters, as plain toString of
        // the converted doubles.
        assertEquals(gcj.y.toString(), amap.data!!.getQueryParameter("dlat"))
        assertEquals(gcj.x.toString(), amap.data!!.getQueryParameter("dlon"))
        // the offsets are the datum shifts near Beijing (some hundred metres), not the WGS-84 values
        assertTrue(gcj.x - 116.31 in 0.004..0.008 && gcj.y - 39.91 in 0.0005..0.003)
        // BD-09 is offset again by 0.005 to 0.008 degrees in each axis from GCJ-02.
        assertTrue(bd.x - gcj.x in 0.005..0.008 && bd.y - gcj.y in 0.005..0.008)
    }

    @Test
    fun deleteMovesTheFeatureToTheBinAndOffTheMap() {
        val view = viewFromTheMap()
        // Bin count before the delete, so the check below does not depend on what the bin already
        // holds.
        val inBin = RecyclerHelper.getCount()
        view.findViewById<View>(R.id.actionbar_more).performClick()
        // Item 2 of the more menu deletes the feature.
        pick(view, 2) // 删除要素
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper() // the dialog hands its button clicks on through the main looper
        // After the delete is confirmed, the view screen closes itself.
        assertTrue(view.isFinishing)
        // Exactly one entry went into the bin.
        assertEquals(inBin + 1, RecyclerHelper.getCount())
        // The row is gone from the marker table.
        assertEquals(0, DataBasesTools.getDataBase(app).queryMarker("", "guid-井1", FeatureType.Marker, false).size)
        // The layer still exists but no longer holds the deleted marker.
        assertEquals(0, featuresOnMap())
    }

    @Test
    fun aPanoramaAttachmentOpensInThe360Viewer() {
        // The attachment is a 200 x 100 JPEG, twice as wide as it is tall, in the base directory.
        val pano = File(DataBasesTools.getBasePath(), "pano.jpg")
        pano.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val db = DataBasesTools.getDataBase(app)
        // Stored with a trailing ";", the same separator format the editor writes.
        db.updateMarker(db.queryMarker("", "guid-井1", FeatureType.Marker, false).single().apply { assest_path = "${pano.path};" })
        val view = viewFromTheMap()
        // Lets the screen fill its attachment list.
        ShadowLooper.idleMainLooper()
        val list = view.findViewById<RecyclerView>(R.id.marker_view_assest_recycler)
        // Gives the attachment list a fixed 600 x 400 size so its first view holder exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 400)
        // The click goes to the image inside the item, not to the item itself.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.marker_view_item_imageview).performClick()
        val started = shadowOf(view).nextStartedActivity
        assertEquals(LoadVrPhotoActivity::class.java.name, started.component!!.className)
        // The viewer gets the file path in the photoUrl extra.
        assertEquals(pano.path, started.getStringExtra("photoUrl"))
    }
}
