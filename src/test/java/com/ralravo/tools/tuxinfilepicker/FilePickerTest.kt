/*
 * Exercises the file picker end to end under Robolectric, from a bare Caller activity through
 * StartActivity, StorageActivity and AutoScanActivity. Each intent a screen starts is handed by
 * hand to the next screen built, and each result is fed back with receiveResult. Files are first
 * created on the shadow external storage, and ShadowEnvironment.addExternalDir is called before
 * the picker opens so there is an external dir to check access on. The tests cover picking a
 * filtered file, leaving all-files settings without granting access, denying location, selecting a
 * folder, and a recursive scan whose checked results come back as paths.
 */
package com.ralravo.tools.tuxinfilepicker

import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralravo.tools.tuxinfilepicker.storage.AutoScanActivity
import com.ralravo.tools.tuxinfilepicker.storage.StorageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

/** The caller opens the picker with the shp filter, the user picks a.shp in the app folder. */
@RunWith(RobolectricTestRunner::class)
class FilePickerTest {
    /**
     * Records the request code and the path list from any result it is handed; the -1 and null
     * start values show when no result arrived.
     */
    class Caller : Activity() {
        var requestCode = -1
        var paths: ArrayList<String>? = null
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            this.requestCode = requestCode
            paths = data?.getStringArrayListExtra(FilePickerConfig.resultExtraName)
        }
    }

    /** the calling screen, with every permission the picker asks for already granted */
    private fun grantedCaller(): Caller {
        // The permissions are granted on the application after the caller is set up and before any
        // test opens the picker.
        val caller = Robolectric.buildActivity(Caller::class.java).setup().get()
        shadowOf(caller.application).grantPermissions(
            "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION"
        )
        return caller
    }

    @Test
    fun fileChosenInFolderWithShpFilterReturnsToCaller() {
        // The storage list opens on this folder, and its contents fix the count below: a
        // subfolder, plus three files of which only a.shp passes the shp filter.
        val dir = File(Environment.getExternalStorageDirectory(), "外业精灵").apply { mkdirs() }
        File(dir, "roads").mkdirs()
        listOf("a.shp", "a.dbf", "b.kml").forEach { File(dir, it).writeText("x") }
        val caller = grantedCaller()

        ShadowEnvironment.addExternalDir("emulated") // all-files access is checked on the first external dir
        // 7 is the request code that is asserted next and returned to the caller, and
        // arrayOf("shp") is the extension filter.
        FilePickerConfig.openFilePicker(caller, false, "选择文件", 7, arrayOf("shp"), false, 1)
        val pickerIntent = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, pickerIntent.requestCode)
        val start = Robolectric.buildActivity(StartActivity::class.java, pickerIntent.intent).setup().get()
        // card5 starts StorageActivity, which is built here from the intent StartActivity asked to
        // start.
        start.findViewById<View>(R.id.card5).performClick()
        val storageIntent = shadowOf(start).nextStartedActivityForResult

        val storage = Robolectric.buildActivity(StorageActivity::class.java, storageIntent.intent).setup().get()
        // Idling runs pending main-thread work so the list is filled before it is counted.
        shadowOf(Looper.getMainLooper()).idle()
        val recycler = storage.findViewById<RecyclerView>(R.id.storage_recycler)
        assertEquals(2, recycler.adapter!!.itemCount) // the folder "roads" and a.shp
        // The folder is listed first, so position 1 is a.shp; clicking the row selects it.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        storage.findViewById<View>(R.id.importFile).performClick()
        val storageResult = shadowOf(storage)
        // StorageActivity's result is passed to StartActivity by hand, and StartActivity then
        // finishes with a result of its own for the caller.
        shadowOf(start).receiveResult(storageIntent.intent, storageResult.resultCode, storageResult.resultIntent)

        val startResult = shadowOf(start)
        assertEquals(true, start.isFinishing)
        shadowOf(caller).receiveResult(pickerIntent.intent, startResult.resultCode, startResult.resultIntent)
        assertEquals(7, caller.requestCode)
        assertEquals(listOf(File(dir, "a.shp").path), caller.paths)
    }

    @Test
    fun returningFromAllFilesSettingsWithoutGrantingClosesThePicker() {
        val caller = Robolectric.buildActivity(Caller::class.java).setup().get()
        // All-files access is denied through AppOps and no permissions are granted, so
        // StartActivity sends the user to settings with request code 9.
        shadowOf(caller.getSystemService(AppOpsManager::class.java))
            .setMode("android:manage_external_storage", Process.myUid(), caller.packageName, AppOpsManager.MODE_ERRORED)
        ShadowEnvironment.addExternalDir("emulated")
        FilePickerConfig.openFilePicker(caller, false, "选择文件", 7, arrayOf("shp"), false, 1)
        val start = Robolectric.buildActivity(StartActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().get()
        val settings = shadowOf(start).nextStartedActivityForResult
        assertEquals(9, settings.requestCode)
        // Coming back cancelled, with access still denied, must finish the picker and must not
        // open settings again.
        shadowOf(start).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertNull(shadowOf(start).nextStartedActivityForResult)
        assertEquals(true, start.isFinishing)
    }

    @Test
    fun denyingLocationStillShowsTheSources() {
        val caller = Robolectric.buildActivity(Caller::class.java).setup().get()
        // Unlike grantedCaller, the location permissions are left out.
        shadowOf(caller.application).grantPermissions(
            "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED", "android.permission.READ_PHONE_STATE"
        )
        ShadowEnvironment.addExternalDir("emulated")
        FilePickerConfig.openFilePicker(caller, false, "选择文件", 7, arrayOf("shp"), false, 1)
        val start = Robolectric.buildActivity(StartActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().get()
        val asked = shadowOf(start).lastRequestedPermission // answered as the system does: location denied
        // The reply is built by hand with the extras the multiple-permissions contract reads, with
        // each permission's current check result, so the location ones come back denied.
        start.activityResultRegistry.dispatchResult(asked.requestCode, Activity.RESULT_OK, Intent()
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", asked.requestedPermissions)
            .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", asked.requestedPermissions.map { start.checkSelfPermission(it) }.toIntArray()))
        shadowOf(Looper.getMainLooper()).idle()
        // card5 still exists, so the sources are shown despite the denial.
        assertNotNull(start.findViewById<View>(R.id.card5))
    }

    @Test
    fun folderRowOpensTheFolderAndItsCheckboxPicksItWhenFoldersAreSelectable() {
        val photos = File(Environment.getExternalStorageDirectory(), "外业精灵/photos").apply { mkdirs() }
        File(photos, "p.jpg").writeText("x")
        val caller = grantedCaller()
        ShadowEnvironment.addExternalDir("emulated")
        // This call differs from the others in its two boolean flags and its count of 5, and under
        // it folders are expected to be pickable.
        FilePickerConfig.openFilePicker(caller, true, "附件选择", 5, arrayOf("jpg"), true, 5)
        val start = Robolectric.buildActivity(StartActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().get()
        start.findViewById<View>(R.id.card5).performClick()
        val storage = Robolectric.buildActivity(StorageActivity::class.java, shadowOf(start).nextStartedActivityForResult.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Row 0 is the photos folder, the only entry in the app folder in this test.
        val row = storage.findViewById<RecyclerView>(R.id.storage_recycler).findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<View>(R.id.item_file_check_checkbox).performClick()
        // The checkbox selects the folder and the row click then opens it; the result below shows
        // that the selection survives the move.
        row.performClick()
        assertEquals(photos.path, storage.findViewById<TextView>(R.id.storage_dir).text.toString())
        storage.findViewById<View>(R.id.importFile).performClick()
        assertEquals(listOf(photos.path), shadowOf(storage).resultIntent.getStringArrayListExtra(FilePickerConfig.resultExtraName))
    }

    @Test
    fun autoScanFindsShpInTheTreeAndReturnsTheCheckedOnes() {
        val dir = File(Environment.getExternalStorageDirectory(), "scan").apply { mkdirs() }
        File(dir, "roads/deep").mkdirs()
        // Four names end in shp, but e.SHP is in upper case and is not among the expected results,
        // so matching depends on case; a.dbf fails the filter.
        listOf("a.shp", "a.dbf", "roads/c.shp", "roads/e.SHP", "roads/deep/d.shp").forEach { File(dir, it).writeText("x") }
        val bundle = Bundle().apply {
            putString("rootPath", dir.path)
            putStringArray("extensionFilter", arrayOf("shp"))
        }
        // StorageActivity is started directly with an initInfo bundle that gives the root path and
        // the filter, skipping StartActivity.
        val storage = Robolectric.buildActivity(StorageActivity::class.java, Intent().putExtra("initInfo", bundle)).setup().get()
        storage.findViewById<View>(R.id.scan).performClick()
        val scanIntent = shadowOf(storage).nextStartedActivityForResult
        val scan = Robolectric.buildActivity(AutoScanActivity::class.java, scanIntent.intent).setup().get()
        val recycler = scan.findViewById<RecyclerView>(R.id.storage_recycler)
        // The scan results arrive over time, so the test allows about 2 s (100 × 20 ms), idling
        // the main looper at each step.
        repeat(100) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val names = (0 until recycler.adapter!!.itemCount).map {
            recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_file_check_title).text.toString()
        }
        // The names are sorted because the order in which the scan finds files is not fixed.
        assertEquals(listOf("a.shp", "c.shp", "d.shp"), names.sorted())
        assertEquals("已找到 3 个文件", scan.findViewById<TextView>(R.id.storage_dir).text.toString())
        // names.indexOf maps each name back to its adapter position; a.shp is left unchecked, so
        // only c and d are expected back.
        listOf("c.shp", "d.shp").forEach { recycler.findViewHolderForAdapterPosition(names.indexOf(it))!!.itemView.performClick() }
        scan.findViewById<View>(R.id.importFile).performClick()
        // AutoScanActivity answers with RESULT_FIRST_USER, and StorageActivity passes the paths on
        // with RESULT_OK.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(scan).resultCode)
        shadowOf(storage).receiveResult(scanIntent.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        assertEquals(Activity.RESULT_OK, shadowOf(storage).resultCode)
        assertEquals(
            listOf(File(dir, "roads/c.shp").path, File(dir, "roads/deep/d.shp").path),
            shadowOf(storage).resultIntent.getStringArrayListExtra(FilePickerConfig.resultExtraName)!!.sorted()
        )
    }
}
