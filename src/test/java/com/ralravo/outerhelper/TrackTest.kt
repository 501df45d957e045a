/*
 * Plays a track's whole life through the UI. It signs in to the main map, feeds GPS fixes through
 * the shadow LocationManager, and toggles recording with the menu_track button. The name dialog
 * then saves the track, GeoGuiEditActivity renames it, and the data manager's tracks tab lists it
 * and clears it. The map's task layer, the database from DataBasesTools and the manager's adapter
 * all hold the same track, so each step checks that they agree. The order of steps matters: the
 * map needs its task layer and a first fix before recording starts, and the track has to be saved
 * before the edit and manager screens can find it by guid.
 */
package com.ralravo.outerhelper

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ProgressBar
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandChild
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandParent
import com.ralravo.outerhelper.outerhelper.data_manager.DataManagerActivity
import com.ralravo.outerhelper.outerhelper.data_manager.GeoGuiEditActivity
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.GeoGuiManagerFragment
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.testsupport.AccountServer
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

/** A GPS track recorded from the main map out of the fixes the map receives, saved, listed and cleared from its folder. */
@RunWith(RobolectricTestRunner::class)
class TrackTest {
    private lateinit var server: AccountServer

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        // initDataBase prepares the database that the map and the checks below read from.
        DataBasesTools.initDataBase(app)
    }
    @After fun down() = server.close()

    private fun openMap(): MainActivity {
        val main = AppDriver.startSignedIn(server, "13800000002") as MainActivity
        // Waits for the task layer to exist, because the map creates it after the start and every
        // later check reads lines from it.
        await("the task layer") { layer(main) }
        return main
    }

    /**
     * Looks the layer up by the name MainModel gives it, and returns null until the map has
     * created it.
     */
    private fun layer(main: MainActivity) =
        main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D.layers.GetLayerByName(MainModel.TASK_LAYER)

    /**
     * Collects, in layer order, every feature of the task layer whose geometry is a polyline. It
     * throws if the layer is missing, so it is only called after openMap.
     */
    private fun lines(main: MainActivity) = layer(main)!!.allFeatures.let { f -> (0 until f.GetCount()).map { f.GetAt(it) } }
        .filter { it.geometry is LSJGeoPolyline3D }

    /** a GPS fix, then past the location service's 2 s interval */
    private fun fix(lon: Double, lat: Double, alt: Double) {
        // Each fix carries the current wall-clock and elapsed-realtime values, so successive fixes
        // come in time order.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            longitude = lon; latitude = lat; altitude = alt; accuracy = 3f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @Test
    fun aTrackRecordedFromTheMapKeepsItsPointsInOrderIsListedAndCleared() {
        val main = openMap()
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Fixes are only delivered once the map has requested GPS updates, so the test waits for
        // that request first.
        await("GPS requested") { lm.getLocationRequests(LocationManager.GPS_PROVIDER).firstOrNull() }
        fix(116.300, 39.900, 50.0)
        // The first fix, sent before recording, sets the current point. Recording starts from
        // there, which is why the saved track begins at 116.300.
        await("the map's location") { DataBasesTools.getCurrentPoint().takeIf { it.x == 116.300 } }
        main.findViewById<android.view.View>(R.id.menu_track).performClick()
        fix(116.301, 39.900, 52.0)
        fix(116.302, 39.901, 51.0)
        // the line grows on the map while recording
        assertEquals(3, (lines(main).single().geometry as LSJGeoPolyline3D).getPart(0).size)
        fix(116.303, 39.902, 55.0)
        // A fourth fix is sent, then the second click stops recording and opens the name dialog.
        main.findViewById<android.view.View>(R.id.menu_track).performClick()

        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.dialog_edittext_edit).setText("巡线")
        dialog.findViewById<android.view.View>(com.ralravo.project.txcompass.R.id.tvOK).performClick()

        val db = DataBasesTools.getDataBase(app)
        // Queried with empty filters and the flag set to true, exactly one GeoGui polyline must
        // come back, in the default track folder.
        val track = db.queryPolyline("", "", FeatureType.GeoGui, true).single()
        assertEquals("巡线", track.name)
        assertEquals("默认轨迹文件夹", track.parentDir)
        val expected = listOf(116.300 to 39.900, 116.301 to 39.900, 116.302 to 39.901, 116.303 to 39.902)
        assertEquals(expected, db.queryGuiPoint(track.guid).map { it.lontitude to it.latitude })
        // the saved track replaces the recording line on the map, with the same points
        val saved = lines(main).single()
        assertEquals("巡线", saved.name)
        assertEquals(expected, (saved.geometry as LSJGeoPolyline3D).getPart(0).map { it.x to it.y })

        // the manager's track info: renamed and saved (result 1)
        val edit = Robolectric.buildActivity(GeoGuiEditActivity::class.java, Intent().putExtra("geoGuiBundle",
            Bundle().apply { putString("dirName", track.parentDir); putString("guid", track.guid) })).setup().get()
        // an emptied name is refused: nothing saved, the screen stays
        edit.findViewById<EditText>(R.id.polyline_info_name).setText("")
        // Saving with an empty name must leave the screen open and the stored name unchanged.
        edit.findViewById<android.view.View>(R.id.geogui_edit_save).performClick()
        assertEquals(false, edit.isFinishing)
        assertEquals(track.name, db.queryPolyline("", track.guid, FeatureType.GeoGui, false).single().name)
        edit.findViewById<EditText>(R.id.polyline_info_name).setText("巡线二")
        edit.findViewById<android.view.View>(R.id.geogui_edit_save).performClick()
        assertEquals(1, shadowOf(edit).resultCode)
        assertEquals("巡线二", db.queryPolyline("", track.guid, FeatureType.GeoGui, false).single().name)

        // the GeoGui manager (the data manager's tracks tab) lists it in its folder
        main.findViewById<android.view.View>(R.id.menu_data_manager).performClick()
        val manager = nextScreen() as DataManagerActivity
        // The tab at index 3 is the tracks tab. Its fragment's view appears only after the
        // selection, so the list is awaited.
        manager.findViewById<com.google.android.material.tabs.TabLayout>(R.id.data_manager_tablayout).getTabAt(3)!!.select()
        val list = await("the tracks tab") {
            manager.supportFragmentManager.fragments.filterIsInstance<GeoGuiManagerFragment>().firstOrNull()?.view
                ?.findViewById<ExpandableListView>(R.id.manager_geogui_listview)
        }
        val adapter = list.expandableListAdapter
        assertEquals("默认轨迹文件夹", (adapter.getGroup(0) as ManagerExpandParent).title)
        assertEquals(listOf("巡线二"), (0 until adapter.getChildrenCount(0)).map { (adapter.getChild(0, it) as ManagerExpandChild).name })

        // the folder's menu: 清空要素, confirmed: the progress counts its one track, the folder empties
        val t = SystemClock.uptimeMillis()
        // The folder's menu opens on an up touch on its parent_menu view, so a single ACTION_UP is
        // dispatched to the group view built for group 0.
        adapter.getGroupView(0, false, null, list).findViewById<android.view.View>(R.id.parent_menu)
            .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's click listener is called directly with the clear item, which then asks for
        // confirmation.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.parent_clear_feature))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Clearing runs asynchronously, so the adapter and the map layer are awaited before the
        // database is checked for no remaining tracks.
        await("the folder emptied") { adapter.takeIf { it.getChildrenCount(0) == 0 } }
        await("the track off the map") { lines(main).takeIf { it.isEmpty() } }
        assertEquals(emptyList<Any>(), db.queryPolyline("", "", FeatureType.GeoGui, true))
        val progress = ShadowDialog.getLatestDialog().findViewById<ProgressBar>(R.id.dialog_load_state_pb)
        assertEquals(1 to 1, progress.max to progress.progress)
    }
}
