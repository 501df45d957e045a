/*
 * Drives the marker editor through the app under Robolectric and checks what reaches the database,
 * the map and the disk. Each test signs in against an AccountServer proxy or starts the editor on
 * its own. The map's long-press menu then opens the editor, and the test reads the result back
 * through DataBasesTools and TableAndColumnHelper. Setup grants camera and microphone permission
 * so no prompt stops the flow. It also writes an HGT tile so the altitude button has a height to
 * read. The helpers share the main activity's map and the app database, so call openMap or
 * saveFromALongPress before anything that needs the editor or its task layer.
 */
package com.ralravo.outerhelper.editors

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.MotionEvent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJMap2DControl
import com.SolneVia.Globe.LSJPoint2d
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.data_manager.MarkerEditActivity
import com.ralravo.outerhelper.outerhelper.beans.StandBookIndexBean
import com.ralravo.outerhelper.outerhelper.databases.StandBookIndexDao
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.fragment.CustomLabelFragment
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainModel
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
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
import org.robolectric.annotation.Config
import com.ralravo.project.tx_audio.ShadowLameEncode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.zip.ZipFile

/** A marker made from the map's long-press Save in the marker editor, with attributes, a voice note, a watermark and a system-camera photo and the HGT altitude. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLameEncode::class], instrumentedPackages = ["com.ralravo.project.tx_audio"])
class MarkerEditTest {
    /**
     * Proxy that answers the sign-in calls made by AppDriver.startSignedIn; opened in up and
     * closed in down for every test.
     */
    private lateinit var server: AccountServer
    /**
     * Short alias for the object that writes folder indexes and custom attribute columns.
     */
    private val h = TableAndColumnHelper

    /**
     * ARouter is reinitialised before the app starts so its routes exist for the screens opened by
     * the map, and the database exists before any helper writes to it.
     */
    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
        // Granted up front so neither the microphone hold nor the camera button waits on a
        // permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        // the HGT tile of 116.4E 39.9N, 200 m everywhere
        File(DataBasesTools.getHgtPath(), "N39E116.hgt").outputStream().use { out ->
            out.write(ByteArray(1201 * 1201 * 2) { if (it % 2 == 0) 0 else 200.toByte() })
        }
    }
    /**
     * Releases the proxy so the next test can create its own.
     */
    @After fun down() = server.close()

    /** a marker folder with two columns, 编号 bound as the label */
    private fun folder(): DirIndexBean {
        // The folder index and both columns are written through this database handle.
        val db = DataBasesTools.getDataBase(app)
        // Declares a marker folder whose attribute rows are stored under its customInfoName table
        // and described by its customColumn table.
        val dir = DirIndexBean("检查井", "", FeatureType.Marker, "W_jcj", "W_jcj_index")
        h.saveDirIndexInfo(app, dir, db)
        // Columns get order 0 and 1, so the attribute tab later shows 编号 as child 0 and 深度 as
        // child 1.
        h.addNewColumn(app, "A_0", "编号", dir.customInfoName, dir.customColumn, "TEXT", "", 0, db)
        h.addNewColumn(app, "A_1", "深度", dir.customInfoName, dir.customColumn, "DOUBLE", "", 1, db)
        // Reads the A_0 column's index row, flags it with isSelected = 1 and writes it back; with
        // that flag the saved marker's bindName is the 编号 value, J-07 in the first test.
        db.updateColumnIndex(dir.customColumn, db.queryColumnIndex(dir.customColumn, "A_0")[0].apply { isSelected = 1 })
        return dir
    }

    private fun openMap(): MainActivity {
        // Casts because the signed-in start is expected to land on the main map.
        return AppDriver.startSignedIn(server, "13800000002") as MainActivity
    }

    /** the map's long-press on a place, then 保存 in its menu: the marker editor is the next screen */
    private fun saveFromALongPress(): MainActivity {
        val main = openMap()
        // The long-press menu draws into the task layer, so the layer must exist first.
        await("the task layer") { main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D.layers.GetLayerByName(MainModel.TASK_LAYER) }
        // Shows the long-press card for 116.4E 39.9N with an empty feature; the first item in the
        // dialog that follows is 保存.
        main.showLongClickView("天安门", "北京市东城区", LSJPoint2d(116.4, 39.9), LSJFeature())
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        // The editor is not built here; callers get it with nextScreen or the shadow's next
        // started activity.
        return main
    }

    @Test
    fun markerSavedWithTwoAttributesThreeAttachmentsAndItsAltitude() {
        // The folder must exist before the editor opens, since the final assertion expects the
        // marker in 检查井.
        val dir = folder()
        MapConfigManager.init(app)
        // Turns cover_camera on in the saved config before the editor reads it; the first camera
        // click below is then expected to start the watermark camera screen.
        MapConfigManager.saveConfig(MapConfigManager.getConfig().setCover_camera(true))
        val main = openMap()
        // Looked up again on each call, so await sees the layer once the map creates it.
        fun layer() = main.findViewById<LSJMap2DControl>(R.id.main_map_view).map2D.layers.GetLayerByName(MainModel.TASK_LAYER)
        await("the task layer") { layer() }

        // the long-press card's Save opens the editor at that point
        main.showLongClickView("天安门", "北京市东城区", LSJPoint2d(116.4, 39.9), LSJFeature())
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0L)
        // The Save item started MarkerEditActivity, and nextScreen returns that started screen.
        val editor = nextScreen() as MarkerEditActivity
        val pages = (editor as FragmentActivity).supportFragmentManager
        // The attribute fragment builds its views after it is attached, so the test waits for its
        // view and then takes the container that holds one EditText per column.
        val labels = await("the attribute tab") { pages.fragments.filterIsInstance<CustomLabelFragment>().firstOrNull()?.view }
            .findViewById<LinearLayout>(R.id.feature_custom_label_linnear)
        (labels.getChildAt(0) as EditText).setText("J-07")
        (labels.getChildAt(1) as EditText).setText("2.5")

        // altitude from the HGT tile
        editor.findViewById<android.view.View>(R.id.btn_get_alt).performClick()
        // 200 is the tile's height at 116.4E 39.9N, so a match shows that the height came from the
        // HGT file.
        await("the altitude") { editor.findViewById<EditText>(R.id.feature_edit_alt).text.toString().takeIf { it == "200" } }

        // a voice note in the default project: hold the microphone button (once the permission is granted, the first move starts it)
        val mic = editor.findViewById<android.view.View>(R.id.feature_info_luyin)
        // Event times and coordinates are all zero; only the action matters to the button.
        fun touch(action: Int) = mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        touch(MotionEvent.ACTION_DOWN)
        // The first move after the down starts the recording.
        touch(MotionEvent.ACTION_MOVE)
        // About 1.2 s of real time (60 x 20 ms) with the main looper drained each step, so the
        // recorder's posted work runs and the note has content.
        repeat(60) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        // Releasing the button ends the note; it becomes the first attachment, the mp3.
        touch(MotionEvent.ACTION_UP)

        // a watermark photo: the camera screen hands back its file
        editor.findViewById<android.view.View>(R.id.feature_info_xiangji).performClick()
        val camera = shadowOf(app).nextStartedActivity
        // Shows that the cover_camera flag routed the click to the watermark camera screen.
        assertEquals("com.ralravo.project.tx_watercamerax.water_activity.WaterActivity", camera.component!!.className)
        // The editor names the target directory and file in the extras; the directory may not
        // exist yet, so it is created first.
        val photo = File(camera.getStringExtra("path"), camera.getStringExtra("fileName")!!).apply { parentFile!!.mkdirs() }
        // A 48 x 64 JPEG stands for the taken photo.
        photo.outputStream().use { Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Returns OK with the file path, as the camera screen would; the editor stores this exact
        // path, checked below as attachment 1.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("path", photo.path))

        // a system-camera photo: the camera settings turn the watermark camera off; the camera writes to the Uri it was given
        editor.findViewById<android.view.View>(R.id.feature_info_setting).performClick()
        // Unchecks the watermark camera option in the settings popup, so the next camera click
        // uses the system camera.
        shadowOf(app).latestPopupWindow.contentView.findViewById<CheckBox>(R.id.popup_water_camera).isChecked = false
        editor.findViewById<android.view.View>(R.id.feature_info_xiangji).performClick()
        val system = shadowOf(app).nextStartedActivity
        // The system camera path uses the platform capture intent, not the watermark screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.action)
        // The capture intent carries the Uri it should write to, so the test writes the JPEG there
        // itself.
        app.contentResolver.openOutputStream(system.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The result intent is empty because the photo is already at the Uri the editor chose.
        shadowOf(editor).receiveResult(system, Activity.RESULT_OK, Intent())
        // Lets the editor finish handling the result before the save.
        ShadowLooper.idleMainLooper()

        // The action bar image is the save button.
        editor.findViewById<android.view.View>(R.id.action_bar_image).performClick()
        val db = DataBasesTools.getDataBase(app)
        // single() also shows that exactly one marker row was written.
        val saved = db.queryMarker("", "", FeatureType.Marker, true).single()
        // lonlat gains a third value, 0.0, after the two given coordinates; altitude is the HGT
        // height, and bindName is the 编号 value.
        assertEquals(listOf("天安门", "检查井", "116.4,39.9,0.0", "200", "J-07"), listOf(saved.name, saved.parentDir, saved.lonlat, saved.altitude, saved.bindName))
        // Attachment paths are stored with ";" separators and an empty last part, which the filter
        // drops.
        val attached = saved.assest_path.split(";").filter { it.isNotEmpty() }.map { File(it) }
        // Order follows the steps above: voice note, watermark photo, system photo.
        assertEquals(listOf("mp3", "jpg", "jpg"), attached.map { it.extension })
        assertEquals(photo, attached[1])
        // The voice note sits two levels below the folder that holds the current database file.
        assertEquals(File(DataBasesTools.getCurrentDbPath()).parentFile, attached[0].parentFile.parentFile) // <project>/附件/
        assertTrue(attached.all { it.isFile })
        // Reads the column index first because getColumnDataInfo maps the stored values to these
        // columns by name.
        val cols = h.getColumnIndexInfo(app, dir.customColumn, "", db)
        // The attribute row is keyed by the marker's guid, with both values stored as typed.
        assertEquals(mapOf("编号" to "J-07", "深度" to "2.5"), h.getColumnDataInfo(app, dir.customInfoName, saved.guid, cols, db))
        // drawn on the map
        await("the marker on the map") { layer()!!.allFeatures.GetCount().takeIf { it == 1 } }
    }

    /**
     * The editor saves a marker whose guid has no row, and the test checks the result.
     */
    @Test
    fun aMarkerWhoseGuidIsNoLongerStoredIsSavedAsANewRow() {
        // the editor opened for a marker that was removed meanwhile
        val info = android.os.Bundle().apply { putString("lonlat", "116.4,39.9"); putString("guid", "guid-gone"); putString("altitude", "0") }
        // Built directly with a markInfo bundle, as if opened for an existing marker, with no
        // prior marker row in the database.
        val editor = Robolectric.buildActivity(MarkerEditActivity::class.java, Intent(app, MarkerEditActivity::class.java).putExtra("markInfo", info)).setup().get()
        // Saving still writes a row, and single() below shows there is exactly one.
        editor.findViewById<android.view.View>(R.id.action_bar_image).performClick()
        val saved = DataBasesTools.getDataBase(app).queryMarker("", "", FeatureType.Marker, true).single()
        // The result intent reports the guid of the row that was actually stored.
        assertEquals(saved.guid, shadowOf(editor).resultIntent.getStringExtra("guid"))
    }

    /**
     * A destroyed editor must not touch its views when a later label refresh broadcast arrives.
     */
    @Test
    fun aClosedEditorNoLongerAnswersTheLabelRefresh() {
        // Only the launch intent is taken from the app shadow, so the test can drive the editor's
        // lifecycle itself.
        val main = saveFromALongPress()
        // Keeps the controller, not only the activity, so the editor can be paused, stopped and
        // destroyed below.
        val editor = Robolectric.buildActivity(MarkerEditActivity::class.java, await("the editor") { shadowOf(app).nextStartedActivity }).setup()
        // back, then OK to give up the new marker: the editor closes and the system destroys it
        editor.get().onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the lifecycle the system would run after the editor finishes.
        editor.pause().stop().destroy()
        // a stand book then comes for its folder, and a label refresh for it is sent (the info pages send one on a folder change)
        val folder = DataBasesTools.getDataBase(app).queryDirInfoByType(FeatureType.Marker).first().name
        // The stand book index ties the folder to the current project, named after the folder of
        // the database file.
        StandBookIndexDao(app, DataBasesTools.getDbPath()).saveStandBookIndex(
            StandBookIndexBean(folder, File(DataBasesTools.getCurrentDbPath()).parentFile!!.name, "Marker", "C_1_Analysis"))
        // Sent on the app-local broadcast manager, with the folder name the refresh applies to.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("CustomLabelRefresh").putExtra("dirName", folder))
        // Delivers the broadcast to any receiver still registered.
        ShadowLooper.idleMainLooper()
        // The stand book button stays GONE, so the destroyed editor did not react to the refresh.
        assertEquals(android.view.View.GONE, editor.get().findViewById<android.view.View>(R.id.actionbar_stand_book).visibility)
    }

    /**
     * Without extras the editor starts in new-marker mode.
     */
    @Test
    fun theEditorStartedWithoutMarkerInfoOpensForANewMarker() {
        // No intent extras are given, so there is no markInfo bundle.
        val editor = Robolectric.buildActivity(MarkerEditActivity::class.java).setup().get()
        // The title is the new-marker text, not the title used for an existing marker.
        assertEquals("添加新的标绘点", editor.findViewById<android.widget.TextView>(R.id.action_bar_title).text.toString())
    }

    /**
     * After one saved marker on a new project, CSV, shapefile and KMZ export each produce a file.
     */
    @Test
    fun afterAMarkerSavedOnAFreshProjectEveryExportWorks() {
        // The editor's save button writes the marker the exports then include.
        val main = saveFromALongPress()
        (nextScreen() as MarkerEditActivity).findViewById<android.view.View>(R.id.action_bar_image).performClick()
        // the map's export, one format after the other
        main.findViewById<android.view.View>(R.id.menu_export).performClick()
        // Waits for the export dialog, recognised by its CSV button, since other dialogs may be
        // the latest one first.
        val dialog = await("the export dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.findViewById<android.view.View>(R.id.export_csv) != null } }
        // Exports are searched for anywhere below the base path.
        val out = File(DataBasesTools.getBasePath())
        // shp and kmz are written off the main thread: the file is whole once its toast is shown
        fun export(button: Int, ext: String, done: String? = null): File {
            // The dialog stays open, so all three format buttons are clicked on the same dialog.
            dialog.findViewById<android.view.View>(button)!!.performClick()
            // CSV counts as done once the file appears; for shp and kmz the test also waits for
            // the success toast, with the format named in the middle of the message.
            return await("the $ext") { out.walkTopDown().firstOrNull { it.name.endsWith(ext) }
                ?.takeIf { done == null || ShadowToast.showedToast("导出任务${done}成功，文件保存在外业精灵-导出目录下") } }
        }
        // The CSV holds the marker's name.
        assertTrue(export(R.id.export_csv, ".csv").readText().contains("天安门"))
        // The shapefile export is a zip archive that must contain a .shp entry.
        assertTrue(ZipFile(export(R.id.export_shp, ".zip", "shp")).entries().toList().any { it.name.endsWith(".shp") })
        // A KMZ is a zip archive whose main document is doc.kml.
        assertTrue(ZipFile(export(R.id.export_kmz, ".kmz", "kmz")).getEntry("doc.kml") != null)
    }
}
