/*
 * Checks the recycle bin that the data manager's deletes feed, using a folder with two custom
 * columns; RecyclerHelper is emptied before each test. attributes reads a marker's custom column
 * values through TableAndColumnHelper, and onMap lists the guids on the map's task layer, so each
 * step is checked in the database, in the attributes and on the map. The first test deletes three
 * markers, restores one from the bin screen after recreating it, then restores the rest from the
 * bin's menu. The second leaves the data manager while a 30-marker folder is being cleared, and
 * checks that every marker still reaches the bin.
 */
package com.ralravo.outerhelper.datamgr

import android.content.Context
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ExpandableListView
import androidx.recyclerview.widget.RecyclerView
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.activitys.RecyclerBinActivity
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.data_manager.DataManagerActivity
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.outerhelper.testsupport.ShadowAbsSpinnerLikeDevice
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** A marker deleted in the data manager goes to the bin (设置 → 回收站); restored, it has its attributes back. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAbsSpinnerLikeDevice::class], instrumentedPackages = ["projectUtils"]) // the data manager, as in ProjectsTest
class RecyclerBinTest {
    private lateinit var server: AccountServer
    /**
     * A short alias for the column and folder-table calls below.
     */
    private val h = TableAndColumnHelper
    /**
     * A getter, read again on each use, so it always gives the current project's database.
     */
    private val db get() = DataBasesTools.getDataBase(app)

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
        // initialize comes before deleteAll, which empties the bin.
        RecyclerHelper.initialize(app)
        RecyclerHelper.deleteAll(app) // the bin lives as long as the process: empty what earlier tests left
    }
    @After fun down() = server.close()

    /**
     * Looks up the folder's column definitions first, then the values stored for the guid in its
     * info table. The result maps column labels to values, for example 杆高 to 11 for g-1.
     */
    private fun attributes(dir: DirIndexBean, guid: String) =
        h.getColumnDataInfo(app, dir.customInfoName, guid, h.getColumnIndexInfo(app, dir.customColumn, "", db), db)

    /**
     * Features are read by index from the task layer; the layer must already exist.
     */
    private fun onMap(main: android.app.Activity) = main.findViewById<com.SolneVia.Globe.LSJMap2DControl>(R.id.main_map_view).map2D.layers
        .GetLayerByName(com.ralravo.outerhelper.outerhelper.mainmap.MainModel.TASK_LAYER).allFeatures.let { f -> (0 until f.GetCount()).map { f.GetAt(it).getValue("guid").string } }

    @Test
    fun deletedMarkersComeBackFromTheBinWithTheirAttributesAndOnTheMap() {
        val dir = DirIndexBean("电杆", "", FeatureType.Marker, "W_dg", "W_dg_index")
        // Registers the folder before columns are added under its table names.
        h.saveDirIndexInfo(app, dir, db)
        // Column A_0 is labelled 杆高 at position 0 and A_1 is labelled 杆型 at position 1, both TEXT.
        h.addNewColumn(app, "A_0", "杆高", dir.customInfoName, dir.customColumn, "TEXT", "", 0, db)
        h.addNewColumn(app, "A_1", "杆型", dir.customInfoName, dir.customColumn, "TEXT", "", 1, db)
        for (i in 1..3) {
            // Markers 杆1 to 杆3 get guids g-1 to g-3, description 东门外 and altitude 12.5; the
            // restore must bring all of these back.
            db.saveMarker(MarkerBean("杆$i", "东门外", FeatureType.Marker, "电杆", true, DataBasesTools.getDefaultIconPath(), "", 15, "",
                "#FFFFFF", "g-$i", "116.$i,39.9", "12.5", 0f, false, ""))
            // Values are keyed by column code: marker i gets 杆高 "1i", so g-2 has 12, and every
            // marker has 杆型 木杆.
            h.setColumnInfo(app, dir.customInfoName, hashMapOf("A_0" to "1$i", "A_1" to "木杆"), "g-$i", db)
        }

        val main = AppDriver.startSignedIn(server, "13800000004")
        // the data manager's marker list: the row's menu, 删除, confirm
        main.findViewById<View>(R.id.menu_data_manager).performClick()
        val list = nextScreen().findViewById<ExpandableListView>(R.id.manager_marker_listview)
        // Each pass deletes row 0 of group 0, which after each delete is the next remaining
        // marker.
        repeat(3) {
            val row = list.expandableListAdapter.getChildView(0, 0, false, null, list)
            val t = SystemClock.uptimeMillis()
            row.findViewById<View>(R.id.manager_child_edit).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
            val rowMenu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(rowMenu).onMenuItemClickListener.onMenuItemClick(rowMenu.menu.findItem(R.id.local_source_remove))
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Lets the delete finish before the next row is taken.
            ShadowLooper.idleMainLooper()
        }
        // The folder has no markers left.
        assertEquals(0, db.queryMarker("电杆", "", FeatureType.Marker, false).size)
        // Deleting also removes the marker's attribute values.
        assertEquals(emptyMap<String, String>(), attributes(dir, "g-1"))
        assertEquals(emptyList<String>(), onMap(main))

        // the map's 设置, then 回收站: the item's menu restores one
        main.findViewById<View>(R.id.menu_setting).performClick()
        nextScreen().findViewById<View>(R.id.setting_feature_recycler).performClick()
        // The bin screen is built from the intent the settings screen started.
        val binScreen = Robolectric.buildActivity(RecyclerBinActivity::class.java, await("the bin") { shadowOf(app).nextStartedActivity }).setup()
        await("the bin's list") { binScreen.get().findViewById<RecyclerView>(R.id.fragment_recycler) }
        val bin = binScreen.recreate().get() // turned, as on a rotation: the tab comes back with its list
        val binList = await("the bin's list") { bin.findViewById<RecyclerView>(R.id.fragment_recycler) }
        // All three deleted markers are in the bin.
        assertEquals(3, binList.adapter!!.itemCount)
        binList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_layermanager_menu).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.feature_recycler_item_restore))
        await("the restore") { binList.adapter!!.itemCount.takeIf { it == 2 } } // on the IO dispatcher, then back on main
        // Exactly one feature is back on the map; its guid shows which marker the first bin row
        // held.
        val first = onMap(main).single()
        val back = db.queryMarker("", first, FeatureType.Marker, false).single()
        assertEquals(listOf("东门外", "电杆", "12.5"), listOf(back.description, back.parentDir, back.altitude))
        // The expected height follows the guid's last digit; for example, g-3 gives 13.
        assertEquals(mapOf("杆高" to "1" + first.last(), "杆型" to "木杆"), attributes(dir, first))

        // 全部恢复: the other two are back in the project and on the map at once
        bin.findViewById<View>(R.id.actionbar_other_button).performClick()
        val binMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(binMenu).onMenuItemClickListener.onMenuItemClick(binMenu.menu.findItem(R.id.all_restore))
        // Restore all is done once the map shows three features.
        await("the restore of all") { onMap(main).takeIf { it.size == 3 } }
        assertEquals(setOf("g-1", "g-2", "g-3"), onMap(main).toSet())
        // Restoring everything leaves the bin empty.
        assertEquals(0, RecyclerHelper.getCount())
        assertEquals(3, db.queryMarker("电杆", "", FeatureType.Marker, false).size)
        // Checks the two markers that were not restored one by one.
        for (g in listOf("g-1", "g-2", "g-3") - first) assertEquals(mapOf("杆高" to "1" + g.last(), "杆型" to "木杆"), attributes(dir, g))
    }

    @Test
    fun aFolderBeingClearedWhenTheUserLeavesTheDataManagerStillGoesToTheBin() {
        h.saveDirIndexInfo(app, DirIndexBean("路灯", "", FeatureType.Marker, "W_ld", "W_ld_index"), db)
        // Thirty markers, l-1 to l-30, in folder 路灯.
        for (i in 1..30) db.saveMarker(MarkerBean("灯$i", "", FeatureType.Marker, "路灯", true, DataBasesTools.getDefaultIconPath(), "", 15, "",
            "#FFFFFF", "l-$i", "116.4,39.$i", "0", 0f, false, ""))
        AppDriver.startSignedIn(server, "13800000005").findViewById<View>(R.id.menu_data_manager).performClick()
        // Built from the intent so the test controls the screen's lifecycle below.
        val manager = Robolectric.buildActivity(DataManagerActivity::class.java, await("the data manager") { shadowOf(app).nextStartedActivity }).setup()
        val list = manager.get().findViewById<ExpandableListView>(R.id.manager_marker_listview)
        // the folder's menu: 清空要素, confirmed; as its progress shows, back (twice) leaves the screen
        val t = SystemClock.uptimeMillis()
        list.expandableListAdapter.getGroupView(0, false, null, list).findViewById<View>(R.id.parent_menu)
            .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.parent_clear_feature))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The progress dialog is recognised by its progress bar, then cancelled.
        await("the progress") { ShadowDialog.getLatestDialog().takeIf { it.findViewById<View>(R.id.dialog_load_state_pb) != null } }.cancel()
        manager.get().onBackPressed()
        // The screen is destroyed while the clearing may still be running.
        manager.pause().stop().destroy()
        // The folder empties after the screen is gone.
        await("the folder emptied") { db.queryMarker("路灯", "", FeatureType.Marker, false).takeIf { it.isEmpty() } }
        // All 30 cleared markers reach the bin even though the screen was destroyed.
        assertEquals(30, RecyclerHelper.getCount())
    }
}
