/*
 * Drives the folder screens (new folder and folder settings, marker style, polyline style) in
 * Robolectric by clicking their views, and checks the results through the database and
 * TableAndColumnHelper. Helpers build the screen, add a field through the add-field dialog, fill a
 * list column's items and close the screen. After every click the main looper is idled, so work
 * the screen posts has run before anything is asserted. Before each test the EventBus default
 * instance is cleared by reflection, so a fresh bus is created on next use.
 */
package com.ralravo.outerhelper.datamgr

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener
import androidx.fragment.app.FragmentActivity
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.activitys.NewDirInfoActivity
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.data_manager.MarkerStyleActivity
import com.ralravo.outerhelper.outerhelper.data_manager.PolylineStyleActivity
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.MarkerStyleFragment
import databases.DataBasesTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Folders with their type, default style and custom columns; the folder style screens. */
@RunWith(RobolectricTestRunner::class)
class FoldersTest {
    /**
     * Getters, so each use fetches the current application and its database instead of keeping one
     * from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = DataBasesTools.getDataBase(app)
    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** screens of earlier tests in this JVM are never destroyed and stay subscribed: start on a fresh bus */
    @Before
    fun freshEventBus() = EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }

    /** the data manager starts the folder screen: "new folder" with an empty name, "folder settings" with the folder */
    private fun folderScreen(name: String, dir: DirInfoBean? = null): ActivityController<NewDirInfoActivity> {
        // For a new folder only an empty dirName goes in; for folder settings the bean and its
        // type are added under "dirInfoBean" and "type".
        val extra = Bundle().apply { putString("dirName", dir?.name ?: ""); dir?.let { putSerializable("dirInfoBean", it); putSerializable("type", it.type) } }
        // setup() takes the screen through create, start and resume; the bundle is nested under
        // the "dirInfo" extra.
        val c = Robolectric.buildActivity(NewDirInfoActivity::class.java, Intent(app, NewDirInfoActivity::class.java).putExtra("dirInfo", extra)).setup()
        idle()
        // The name is typed after setup, so it replaces whatever the screen put into the field
        // from the extras.
        c.get().findViewById<EditText>(R.id.new_dir_name).setText(name)
        return c
    }

    /** the screen closes itself; the system then destroys it */
    private fun closes(c: ActivityController<NewDirInfoActivity>, button: Int) {
        c.get().findViewById<View>(button).performClick()
        idle()
        // isFinishing is true only if the click made the screen call finish, which is what the
        // test expects of a successful close.
        assertTrue(c.get().isFinishing)
        // Pausing, stopping and destroying the controller stands in for the system doing so after
        // finish.
        c.pause().stop().destroy()
    }

    /** the column page's add button (or the style screen's), then the add-field dialog */
    private fun addColumn(a: FragmentActivity, name: String, typePosition: Int = 0, button: Int = R.id.fab_recycler_custom_column, default: String? = null) {
        // The add button opens the add-field dialog, which is then the latest dialog.
        a.findViewById<View>(button).performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.dialog_custom_name_edittext).setText(name)
        // The spinner position picks the field type; in these tests 0 gives TEXT, 3 gives DOUBLE
        // and 4 gives ENUM, as the assertions show.
        d.findViewById<Spinner>(R.id.dialog_export_type_spinner).setSelection(typePosition)
        // The default is typed only when one is given; otherwise the field stays as the dialog
        // shows it.
        default?.let { d.findViewById<EditText>(R.id.dialog_custom_name_default_edittext).setText(it) }
        d.findViewById<View>(R.id.dialog_export_save).performClick()
        idle()
    }

    /** the list-items dialog that follows a new list column: two items, then OK */
    private fun fillEnum(vararg items: String) {
        // After a list column is saved its items dialog is the latest dialog.
        val enumDialog = ShadowDialog.getLatestDialog()
        for (item in items) {
            enumDialog.findViewById<View>(R.id.column_enum_add).performClick()
            // Each item is asked for in its own alert dialog whose content view is an EditText.
            val ask = ShadowAlertDialog.getLatestAlertDialog()
            (shadowOf(ask).view as EditText).setText(item)
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // OK is pressed only after all items are added, so they are saved together.
        enumDialog.findViewById<View>(R.id.column_enum_ok).performClick()
        idle()
    }

    /**
     * single() fails the test unless exactly one index row exists for that folder name and type.
     */
    private fun columns(dir: String, type: FeatureType) =
        TableAndColumnHelper.getColumnIndexInfo(app, db.queryDirIndex(type, dir).single().customColumn, "", db)

    @Test
    fun folderWithTwoColumnsIsCreatedAndItsStyleCopied() {
        // No folder is passed, so this is the new-folder screen.
        val c = folderScreen("检查井")
        val a = c.get()
        addColumn(a, "材质", 0)
        addColumn(a, "井盖", 4)
        // Position 4 gave a list column, so its items dialog is now open.
        fillEnum("圆形", "方形")
        val style = a.supportFragmentManager.fragments.filterIsInstance<MarkerStyleFragment>().single()
        // One click on the style fragment's add button raises the text size by one, checked below
        // against the default.
        style.requireView().findViewById<View>(R.id.line_style_iv_add).performClick()
        closes(c, R.id.action_done)
        val dir = db.queryDirInfoByNameType("检查井", FeatureType.Marker).single()
        assertEquals(DataBasesTools.getDefaultTextSize() + 1, dir.textSize)
        val cols = columns("检查井", FeatureType.Marker)
        assertEquals(listOf("材质" to "TEXT", "井盖" to "ENUM"), cols.map { it.name to it.type })
        // The list items are stored in the column's default value as quoted strings joined by a
        // comma; the value itself is the failure message.
        assertTrue(cols[1].defaultValue, cols[1].defaultValue.contains("\"圆形\",\"方形\""))

        // a second folder copies the first one's style and columns
        val b = folderScreen("雨水井")
        // Ticking the copy box takes over the style and columns of the folder created above.
        b.get().findViewById<View>(R.id.cb_chose_copy).performClick()
        idle()
        closes(b, R.id.action_done)
        assertEquals(dir.textSize, db.queryDirInfoByNameType("雨水井", FeatureType.Marker).single().textSize)
        assertEquals(listOf("材质", "井盖"), columns("雨水井", FeatureType.Marker).map { it.name })
        // The copy gets a custom column table of its own instead of sharing the first folder's.
        assertTrue(db.queryDirIndex(FeatureType.Marker, "雨水井").single().customColumn != db.queryDirIndex(FeatureType.Marker, "检查井").single().customColumn)

        // folder settings: renamed on back, its columns kept
        closes(folderScreen("雨水井2", db.queryDirInfoByNameType("雨水井", FeatureType.Marker).single()), R.id.action_back)
        assertEquals(0, db.queryDirInfoByNameType("雨水井", FeatureType.Marker).size)
        assertEquals(dir.textSize, db.queryDirInfoByNameType("雨水井2", FeatureType.Marker).single().textSize)
        assertEquals(listOf("材质", "井盖"), columns("雨水井2", FeatureType.Marker).map { it.name })
    }

    @Test
    fun lineFolderOffersTheLengthSensorAndATakenNameIsRefused() {
        // A line folder named 干线 already exists, so creating another line folder with that name
        // must be refused.
        db.saveDirInfo(DirInfoBean("干线", "", "干线", true, FeatureType.Polyline, "", 15, "", "", "#fea208", "", 3, "", false))
        val a = folderScreen("干线").get()
        // The polyline type must be chosen before adding the field, since the options below depend
        // on the folder type.
        a.findViewById<View>(R.id.new_dir_radiogroup_polyline).performClick()
        idle()
        // Position 6 opens an options dialog instead of saving straight away; its radio group must
        // offer 长度.
        addColumn(a, "长", 6)
        val options = ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.sm_radio_group)
        assertTrue((0 until options.childCount).any { (options.getChildAt(it) as TextView).text == "长度" })
        ShadowDialog.getLatestDialog().dismiss()
        a.findViewById<View>(R.id.action_done).performClick()
        idle()
        // Done is refused: the screen stays open and shows the duplicate-name toast.
        assertFalse(a.isFinishing)
        assertEquals("已存在同名文件夹", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun markerStyleScreenKeepsOneStyleRowForAFolderWithoutOne() {
        // No style row is saved for 标志桩 before the screen opens.
        val intent = Intent(app, MarkerStyleActivity::class.java).putExtra("dirName", "标志桩").putExtra("gotoproperty", true)
        val a = Robolectric.buildActivity(MarkerStyleActivity::class.java, intent).setup().get()
        idle()
        a.findViewById<View>(R.id.line_style_iv_add).performClick()
        a.findViewById<View>(R.id.line_style_iv_add).performClick()
        // Two clicks give default + 2 and single() shows the screen kept one row instead of adding
        // one per change.
        assertEquals(DataBasesTools.getDefaultTextSize() + 2, db.queryDirInfoByNameType("标志桩", FeatureType.Marker).single().textSize)
    }

    @Test
    fun polylineStyleScreenSavesWidthAndAddsAField() {
        val intent = Intent(app, PolylineStyleActivity::class.java).putExtra("dirName", "管线").putExtra("featureType", FeatureType.Polyline)
        val a = Robolectric.buildActivity(PolylineStyleActivity::class.java, intent).setup().get()
        idle()
        a.findViewById<View>(R.id.add_column_bt).performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.dialog_custom_name_edittext).setText("管径")
        // Position 3 gives a DOUBLE column.
        d.findViewById<Spinner>(R.id.dialog_export_type_spinner).setSelection(3)
        d.findViewById<View>(R.id.dialog_export_save).performClick()
        idle()
        assertEquals(listOf("管径" to "DOUBLE"), columns("管线", FeatureType.Polyline).map { it.name to it.type })

        a.findViewById<View>(R.id.line_style_iv_add).performClick()
        a.findViewById<View>(R.id.line_style_iv_add).performClick()
        idle()
        // The width field shows default + 2 after two clicks, and the same number must be saved
        // for the folder.
        val width = a.findViewById<TextView>(R.id.line_style_linewidth_edittext).text.toString().toInt()
        assertEquals(DataBasesTools.getDefaultLineWidth() + 2, width)
        assertEquals(width, db.queryDirInfoByNameType("管线", FeatureType.Polyline).single().lineWidth)
    }

    @Test
    fun aTextFieldAddedWithADefaultGivesItToTheLinesAlreadyInTheFolder() {
        val intent = Intent(app, PolylineStyleActivity::class.java).putExtra("dirName", "燃气管").putExtra("featureType", FeatureType.Polyline)
        val a = Robolectric.buildActivity(PolylineStyleActivity::class.java, intent).setup().get()
        idle()
        addColumn(a, "编号", button = R.id.add_column_bt)
        // a line of the folder with its attributes saved
        val data = db.queryDirIndex(FeatureType.Polyline, "燃气管").single().customInfoName
        // A line with guid l1 gets "G-1" under key "A_0", which the assertion below reads back as
        // 编号, the only column so far.
        TableAndColumnHelper.setColumnInfoBatch(app, data, hashMapOf<String, Any>("A_0" to "G-1"), "l1", db)
        // The second column gets the default PE, which must reach the row of l1 that already
        // existed.
        addColumn(a, "材质", button = R.id.add_column_bt, default = "PE")
        assertEquals(mapOf("编号" to "G-1", "材质" to "PE"),
            TableAndColumnHelper.getColumnDataInfo(app, data, "l1", columns("燃气管", FeatureType.Polyline), db))
    }

    @Test
    fun aColumnDraggedDownIsTheOneRemovedFromTheList() {
        val intent = Intent(app, PolylineStyleActivity::class.java).putExtra("dirName", "水管").putExtra("featureType", FeatureType.Polyline)
        val a = Robolectric.buildActivity(PolylineStyleActivity::class.java, intent).setup().get()
        idle()
        for (name in listOf("管径", "材质")) addColumn(a, name, button = R.id.add_column_bt)
        // the long-press drag moves 管径 below 材质
        val list = a.findViewById<RecyclerView>(R.id.custom_column_recyclerview)
        // The recycler's drag listener sits in a private field, so it is read by reflection and
        // called as a long-press drag would.
        val drag = list.javaClass.getDeclaredField("moveListener").apply { isAccessible = true }.get(list) as OnItemMoveListener
        // Moving position 0 onto position 1 puts 管径 second, after 材质.
        drag.onItemMove(list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1))
        idle()
        // 管径's row menu: remove, confirmed
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.custom_menu).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.custom_column_remove))
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("材质"), columns("水管", FeatureType.Polyline).map { it.name })
        // The list on screen must match the database, so the removed row must also be gone from
        // the adapter.
        assertEquals(listOf("材质"), (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.custom_name).text.toString()
        })
    }
}
