/*
 * Tests the map's quick-marker button and the template screen it starts; flash markers are
 * switched on in the map config before each test. templateScreen builds QuickMarkerMouldActyivity
 * from the intent the map last started. save fills in the template name and the marker name
 * pattern, then finishes the screen, and stored reads the templates back from the mould file. tap
 * sends a DOWN and UP pair at a given x, and markerNames lists every marker in the current
 * database, so taps can be checked against the active template's pattern. The tests cover
 * numbering, editing and creating templates from the map's dialog, and refusing a duplicate name.
 */
package com.ralravo.outerhelper.datamgr

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.SolneVia.Globe.LSJMap2DControl
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.data_manager.QuickMarkerMouldActyivity
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils
import com.ralravo.outerhelper.testsupport.AccountServer
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The map's quick-marker button makes a template on the template screen; taps then add markers named by it. */
@RunWith(RobolectricTestRunner::class)
class QuickMarkerMouldTest {
    private lateinit var server: AccountServer

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        // init must come before getConfig; saving the flag means the map opened later reads it
        // with flash markers on.
        MapConfigManager.init(app)
        MapConfigManager.saveConfig(MapConfigManager.getConfig().setFlash_marker(true))
    }
    @After fun down() = server.close()

    private fun openMap(): MainActivity {
        // Signs in without a remembered account.
        val main = AppDriver.startSignedIn(server, "13800000004", remembered = false) as MainActivity
        await("the task layer") { main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D.layers.GetLayerByName(MainModel.TASK_LAYER) }
        return main
    }

    /**
     * y is fixed at 300, so different x values give different map points.
     */
    private fun tap(main: MainActivity, x: Float) {
        val t = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            main.findViewById<View>(R.id.main_map_view).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 300f, 0))
    }

    /** the template screen the map starts */
    private fun templateScreen(): ActivityController<QuickMarkerMouldActyivity> =
        Robolectric.buildActivity(QuickMarkerMouldActyivity::class.java, await("the template screen") { shadowOf(app).nextStartedActivity }).setup()

    /** on the template screen: the name, the marker name pattern, then the finish button; the screen closes and the system destroys it */
    private fun save(c: ActivityController<QuickMarkerMouldActyivity>, mouldName: String, autoName: String) {
        c.get().findViewById<EditText>(R.id.adt_quick_mould_name).setText(mouldName)
        c.get().findViewById<EditText>(R.id.adt_auto_name).setText(autoName)
        c.get().findViewById<View>(R.id.action_bar_finish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A valid save finishes the screen; the duplicate-name test checks the opposite.
        assertTrue(c.get().isFinishing)
        // Driven through the rest of its lifecycle by hand, as the system would after finish.
        c.pause().stop().destroy()
    }

    private fun markerNames() = DataBasesTools.getDataBase(app).queryMarker("", "", FeatureType.Marker, true).map { it.name }
    /**
     * Reads what was written to the mould file, so assertions check the stored templates and not
     * the screen's fields.
     */
    private fun stored() = GeoFileUtils.parseQuickMarkerMould(GeoFileUtils.readFileToString(DataBasesTools.getMouldFilePath())).quickMarkerMouldBeans

    @Test
    fun aTemplateMadeFromTheMapNumbersItsMarkers() {
        val main = openMap()
        main.findViewById<View>(R.id.main_flash_marker).performClick() // no template yet: the template screen
        val screen = templateScreen()
        // A new template starts with the pattern {编号}.
        assertEquals("{编号}", screen.get().findViewById<EditText>(R.id.adt_auto_name).text.toString())
        save(screen, "线杆", "LD-{编号}")
        val mould = stored().single()
        // The stored template has the given name and pattern, autoType {编号}, and the default
        // folder as its parent.
        assertEquals(listOf("线杆", "LD-{编号}", "{编号}", "默认点文件夹"), listOf(mould.mouldName, mould.name, mould.autoType, mould.parentDir))
        // the saved template is the map's quick marker now
        tap(main, 200f)
        tap(main, 260f)
        // Each tap numbers on from 1: LD-{编号} gives LD-1, then LD-2.
        assertEquals(listOf("LD-1", "LD-2"), markerNames())
    }

    @Test
    fun theTemplateDialogEditsATemplateAndStartsANewOne() {
        val main = openMap()
        main.findViewById<View>(R.id.main_flash_marker).performClick()
        save(templateScreen(), "线杆", "LD-{编号}")

        main.findViewById<View>(R.id.main_flash_marker).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick() // 编辑模板
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands its button clicks on through the main looper
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        val edit = templateScreen()
        // The edit screen opens with the saved pattern.
        assertEquals("LD-{编号}", edit.get().findViewById<EditText>(R.id.adt_auto_name).text.toString())
        save(edit, "线杆", "{文本输入}-{要素点数量}")
        // Editing replaces the template instead of adding one, so single() holds.
        assertEquals("{文本输入}-{要素点数量}", stored().single().name)
        // a tap asks for the text
        tap(main, 200f)
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // Searches the dialog's view tree depth-first and returns the first EditText it finds, or
        // null if there is none.
        fun View.input(): EditText? = this as? EditText ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).input() } }
        ask.window!!.decorView.input()!!.setText("电杆")
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // {文本输入} takes the typed text and {要素点数量} the marker count, which gives 电杆-1 for the first
        // marker.
        assertEquals(listOf("电杆-1"), markerNames())

        main.findViewById<View>(R.id.main_flash_marker).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() // 新建模板
        val fresh = templateScreen().get()
        // A new template starts with an empty name.
        assertEquals("", fresh.findViewById<EditText>(R.id.adt_quick_mould_name).text.toString())
    }

    @Test
    fun anEditedTemplateCannotTakeAnotherTemplatesName() {
        val main = openMap()
        main.findViewById<View>(R.id.main_flash_marker).performClick()
        save(templateScreen(), "线杆", "LD-{编号}")
        main.findViewById<View>(R.id.main_flash_marker).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick() // 新建模板
        save(templateScreen(), "电杆", "DG-{编号}")

        main.findViewById<View>(R.id.main_flash_marker).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick() // 编辑模板
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        val edit = templateScreen().get()
        // Gives the first template the second template's name.
        edit.findViewById<EditText>(R.id.adt_quick_mould_name).setText("电杆")
        edit.findViewById<View>(R.id.action_bar_finish).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The refused save leaves the screen open, and the file still holds both templates under
        // their original names.
        assertFalse(edit.isFinishing)
        assertEquals(listOf("线杆", "电杆"), stored().map { it.mouldName })
    }
}
