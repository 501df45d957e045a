/*
 * Exercises projects and the data manager from the main map under Robolectric; each test signs in
 * through a fresh AccountServer. openMap waits for the map's task layer, mapGuids reads the guid
 * of every feature on that layer, and dataManager opens DataManagerActivity from the map menu.
 * Comparing database rows with mapGuids shows whether the map followed a change. The tests cover
 * creating a project and switching back through the spinner, the worker recorded for a user
 * without a name, deleting a feature from a folder's list, and a marker tapped onto a fresh
 * project.
 */
package com.ralravo.outerhelper.datamgr

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ExpandableListView
import android.widget.Spinner
import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandChild
import com.ralravo.outerhelper.outerhelper.beans.ManagerExpandParent
import com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity
import android.widget.EditText
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.data_manager.DataManagerActivity
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.outerhelper.utils.widget.NewProjectDialog
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.outerhelper.testsupport.ShadowAbsSpinnerLikeDevice
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** Projects and the manager lists, reached from the main map's menu. */
@RunWith(RobolectricTestRunner::class)
// its own sandbox (an extra instrumented package), so the spinner shadow is bound whatever ran before
@Config(shadows = [ShadowAbsSpinnerLikeDevice::class], instrumentedPackages = ["projectUtils"])
class ProjectsTest {
    /**
     * Created in up and closed in down, so accounts and tokens stay within one test.
     */
    private lateinit var server: AccountServer

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
    }
    @After fun down() = server.close()

    /**
     * A getter, not a stored value: each use asks for the database of whichever project is current
     * at that moment, which matters after a switch.
     */
    private val db get() = DataBasesTools.getDataBase(app)
    /**
     * Every test marker goes into 默认点文件夹 at the same point; its guid is guid- plus the name, so 井1
     * gets guid-井1.
     */
    private fun marker(name: String) = MarkerBean(name, "", FeatureType.Marker, "默认点文件夹", true,
        DataBasesTools.getDefaultIconPath(), "", 15, "", "#FFFFFF", "guid-$name", "116.31,39.91", "0", 0f, false, "")

    private fun openMap(): MainActivity {
        val main = AppDriver.startSignedIn(server, "13800000003") as MainActivity
        // The task layer appears only after the screen opens; waiting for it here keeps mapGuids
        // from running before the layer exists.
        await("the task layer") { main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D.layers.GetLayerByName(MainModel.TASK_LAYER) }
        return main
    }

    /**
     * The !! throws if the layer is missing, so call this only after openMap has waited for it.
     * Features are read by index from 0 to GetCount() - 1.
     */
    private fun mapGuids(main: MainActivity) = main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D.layers
        .GetLayerByName(MainModel.TASK_LAYER)!!.allFeatures.let { f -> (0 until f.GetCount()).map { f.GetAt(it).getValue("guid").string } }

    /** the map's menu item opens the data manager */
    private fun dataManager(main: MainActivity): DataManagerActivity {
        main.findViewById<View>(R.id.menu_data_manager).performClick()
        // nextScreen returns the activity the click started; the cast throws if it is some other
        // screen.
        return nextScreen() as DataManagerActivity
    }

    /**
     * Runs all main-looper work that is due; the project steps below check their results only
     * after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aProjectIsCreatedAndSwitchedToAndTheMapFollows() {
        // Saved into the default project before the map opens, so it is on the map from the start.
        db.saveMarker(marker("井1"))
        val main = openMap()
        assertEquals(listOf("guid-井1"), mapGuids(main))
        val dm = dataManager(main)
        dm.findViewById<View>(R.id.actionbar_other_button).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the item, in place of a tap on it.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.project_new))
        val dialog = ShadowDialog.getLatestDialog() as NewProjectDialog
        dialog.editText.setText("测区A")
        dialog.findViewById<View>(R.id.tvOK).performClick()
        idle()
        val path = DataBasesTools.projectRootPath() + "/测区A/测区A.db"
        // Creating a project also makes it the current one.
        assertEquals(path, DataBasesTools.getCurrentDbPath())
        // The spinner now lists two projects: the default one and 测区A.
        assertEquals(2, dm.findViewById<Spinner>(R.id.data_manager_spinner).count)
        // Besides the database file, a 附件 folder is created next to it.
        assertTrue(File(path).isFile && File(File(path).parent, "附件").isDirectory)
        // The new project has no markers, so the map is empty.
        assertEquals(emptyList<String>(), mapGuids(main))
        // back to the default project through the project list
        dm.findViewById<Spinner>(R.id.data_manager_spinner).setSelection(0)
        idle()
        assertEquals(DataBasesTools.defaultProjectPath(), DataBasesTools.getCurrentDbPath())
        // Switching back brings the default project's marker back onto the map.
        assertEquals(listOf("guid-井1"), mapGuids(main))
    }

    @Test
    fun aNewProjectsWorkerIsTheAccountOfAUserWithoutAName() {
        server.accounts["13800000005"] = arrayOf("secret12", "") // registered without a company name
        val login = Robolectric.buildActivity(com.ralravo.project.tx_login.LoginActivity::class.java).setup().get()
        // Accepts the consent dialog the login screen opens with, before the fields are filled in.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_consent_deal).performClick()
        AppDriver.type(login, R.id.login_user_name, "13800000005")
        AppDriver.type(login, R.id.login_user_password, "secret12")
        AppDriver.click(login, R.id.login_login_button)
        // Logging in leads to the map, and the data manager is opened from the map's menu.
        val dm = dataManager(nextScreen() as MainActivity)
        dm.findViewById<View>(R.id.actionbar_other_button).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.project_new))
        (ShadowDialog.getLatestDialog() as NewProjectDialog).run { editText.setText("测区B"); findViewById<View>(R.id.tvOK).performClick() }
        idle()
        val path = DataBasesTools.projectRootPath() + "/测区B/测区B.db"
        // With no name on the account, the account itself is recorded as the project's worker.
        assertEquals("13800000005", db.queryProject(path)!!.worker)
    }

    @Test
    fun aFoldersFeaturesAreListedAndADeletedOneLeavesTheMap() {
        // The folder name matches marker()'s folder, so both markers fall into this one group.
        db.saveDirIndex(DirIndexBean("默认点文件夹", "存放未分类数据", FeatureType.Marker, "W_1", "W_1_index"))
        db.saveMarker(marker("井1"))
        db.saveMarker(marker("井2"))
        val main = openMap()
        val dm = dataManager(main)
        val list = dm.findViewById<ExpandableListView>(R.id.manager_marker_listview)
        val adapter = list.expandableListAdapter
        assertEquals(1, adapter.groupCount)
        // The group lists its two markers in the order they were saved.
        assertEquals(listOf("井1", "井2"), (0 until adapter.getChildrenCount(0)).map { (adapter.getChild(0, it) as ManagerExpandChild).name })
        // the first feature's menu: delete, confirm
        val row = adapter.getChildView(0, 0, false, null, list)
        val t = SystemClock.uptimeMillis()
        // Only an ACTION_UP is sent to the edit icon, and that is enough to open the row menu.
        row.findViewById<View>(R.id.manager_child_edit).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.local_source_remove))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After the delete, the list, the database and the map each hold only 井2.
        assertEquals(1, adapter.getChildrenCount(0))
        assertEquals(listOf("guid-井2"), db.queryMarker("", "", FeatureType.Marker, true).map { it.guid })
        assertEquals(listOf("guid-井2"), mapGuids(main))
    }

    @Test
    fun aMarkerTappedOnAFreshProjectIsListedInTheDefaultFolderWhoseSettingsOpen() {
        val main = openMap()
        // Puts the map in add-marker mode; the DOWN and UP pair at (200, 300) then places one
        // marker.
        main.findViewById<View>(R.id.main_add_marker).performClick()
        val t = SystemClock.uptimeMillis()
        // Both events share one timestamp, so together they form a single tap.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            main.findViewById<View>(R.id.main_map_view).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 200f, 300f, 0))
        val dm = dataManager(main)
        val list = dm.findViewById<ExpandableListView>(R.id.manager_marker_listview)
        val adapter = list.expandableListAdapter
        // On a fresh project the tapped marker is listed under 默认点文件夹, which is group 0.
        assertEquals("默认点文件夹", (adapter.getGroup(0) as ManagerExpandParent).title)
        assertEquals(1, adapter.getChildrenCount(0))
        // the folder's menu: 文件夹设置
        adapter.getGroupView(0, false, null, list).findViewById<View>(R.id.parent_menu)
            .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0f, 0f, 0))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.parent_dir_info))
        val settings = nextScreen() as NewDirInfoActivity
        // The settings screen opens with that folder's name already filled in.
        assertEquals("默认点文件夹", settings.findViewById<EditText>(R.id.new_dir_name).text.toString())
    }
}
