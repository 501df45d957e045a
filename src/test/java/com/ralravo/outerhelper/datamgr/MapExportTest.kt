/*
 * Drives the map's export dialog under Robolectric against a fresh AccountServer for each test.
 * Setup seeds the default database with one marker folder and two markers. openExport signs in and
 * lands on MainActivity, and exportDialog clicks the export menu item and waits for the newest
 * AlertDialog. The first test clicks CSV, SHP and KMZ in turn and waits for each output file; for
 * SHP and KMZ it also waits for the success toast, because the writes finish off the main thread.
 * The second test removes the stored token once auto-login has replaced it, and checks that the
 * KMZ button brings up a login prompt and writes no file.
 */
package com.ralravo.outerhelper.datamgr

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.CheckBox
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile

/**
 * The map's export writes the open project as CSV (shared when asked) and KMZ, behind the login gate. (Its SHP export
 * reports coordinate errors to the screen as ErrorCallBackData, which MainActivity does not implement yet.)
 */
@RunWith(RobolectricTestRunner::class)
class MapExportTest {
    /**
     * Built in up and closed in down, so sign-in and token refresh in one test never reach another
     * test's server.
     */
    private lateinit var server: AccountServer

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        // Must run before getDataBase on the next line asks for the database.
        DataBasesTools.initDataBase(app)
        val db = DataBasesTools.getDataBase(app)
        // The index row names the tables that hold the folder's custom data. The DirInfoBean below
        // gives the same folder 井 its style, with text size 15.
        db.saveDirIndex(DirIndexBean("井", "", FeatureType.Marker, "W_wells", "W_wells_index"))
        db.saveDirInfo(DirInfoBean("井", "", "井", true, FeatureType.Marker, "", 15, "", "#FFFFFF", "", "", 1, "", false))
        // Two markers in folder 井: 井1 at 116.1,39.1 with guid m1, and 井2 at 116.2,39.2 with guid
        // m2. The KMZ check counts exactly these two placemarks.
        for (i in 1..2) db.saveMarker(MarkerBean("井$i", "", FeatureType.Marker, "井", true, DataBasesTools.getDefaultIconPath(), "", 15, "",
            "#FFFFFF", "m$i", "116.$i,39.$i", "0", 0f, false, ""))
    }
    @After fun down() = server.close()

    /** the map as the start opens it for a logged-in account; the export item of its menu */
    private fun openExport(): MainActivity {
        // Signs in through the shared driver and casts the screen it lands on; the cast throws if
        // sign-in stopped anywhere but the map.
        return AppDriver.startSignedIn(server, "13800000002") as MainActivity
    }

    private fun exportDialog(main: MainActivity): AlertDialog {
        main.findViewById<View>(R.id.menu_export).performClick()
        // The wait keeps polling until the latest dialog is an AlertDialog, so any other dialog
        // shown in the meantime does not end it.
        return await("the export dialog") { ShadowDialog.getLatestDialog() as? AlertDialog }
    }

    @Test
    fun exportFromTheMapWritesCsvShpAndKmz() {
        val dialog = exportDialog(openExport())
        // Every export is looked for under this base path: the CSV and the SHP zip anywhere below
        // it, the KMZ directly in it.
        val out = File(DataBasesTools.getBasePath())
        // one format after the other, as a user waits for each; the CSV with 导出后分享 checked
        dialog.findViewById<CheckBox>(R.id.export_share)!!.isChecked = true
        dialog.findViewById<View>(R.id.export_csv)!!.performClick()
        // walkTopDown also searches nested folders, and the first .csv found is the one read.
        val csv = await("the CSV") { out.walkTopDown().firstOrNull { it.name.endsWith(".csv") } }
        // 井2 appears only if the export covered more than the first marker.
        assertTrue(csv.readText().contains("井2"))
        // The share goes out wrapped in a chooser; the wait skips other started activities until
        // one with ACTION_CHOOSER appears, and the real share intent is unwrapped from
        // EXTRA_INTENT.
        val sent = await("the share") { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } }
            .getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Both forms are accepted: a list of streams, or a single stream. In the single form the
        // stream must be present or the !! throws.
        val streams = sent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: listOf(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)
        // The message prints the URIs so a failure shows what was shared; a match needs a last
        // path segment equal to the CSV's file name.
        assertTrue(streams.toString(), streams.any { it.lastPathSegment == csv.name })
        // Unchecked again so the SHP and KMZ exports below start no further shares.
        dialog.findViewById<CheckBox>(R.id.export_share)!!.isChecked = false
        dialog.findViewById<View>(R.id.export_shp)!!.performClick()
        // Finding the zip is not enough: the file is taken only once the SHP success toast has
        // also been shown.
        val shp = await("the SHP zip") { out.walkTopDown().firstOrNull { it.name.endsWith(".zip") }
            ?.takeIf { ShadowToast.showedToast("导出任务shp成功，文件保存在外业精灵-导出目录下") } }
        // At least one entry in the zip must end in .shp.
        assertTrue(ZipFile(shp).entries().toList().any { it.name.endsWith(".shp") })
        dialog.findViewById<View>(R.id.export_kmz)!!.performClick()
        // the export runs off the main thread: the file is whole once its toast is shown
        val kmz = await("the KMZ") { out.listFiles()!!.firstOrNull { it.name.endsWith(".kmz") }
            ?.takeIf { ShadowToast.showedToast("导出任务kmz成功，文件保存在外业精灵-导出目录下") } }
        // getEntry returns null if doc.kml is missing, and reading the null entry then throws.
        val kml = ZipFile(kmz).let { z -> z.getInputStream(z.getEntry("doc.kml")).reader().readText() }
        // One placemark for each seeded marker: 2.
        assertEquals(2, Regex("<Placemark>").findAll(kml).count())
    }

    @Test
    fun loggedOutExportAsksForLoginAndWritesNothing() {
        val main = openExport()
        // The preferences file where sign-in keeps its token.
        val loginInfo = app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        // the start's auto-login refreshes the token in the background: log out once it has
        await("the auto-login") { loginInfo.getString("token", "")!!.takeIf { it != "old-token" } }
        // The token is removed only after the refresh has finished, so the refresh cannot write a
        // new one back afterwards.
        loginInfo.edit().remove("token").apply()
        main.onGuideFinished()
        exportDialog(main).findViewById<View>(R.id.export_kmz)!!.performClick()
        // The login prompt is told apart from the export dialog, which is also an AlertDialog, by
        // not having the export_kmz view; it must also be showing.
        val prompt = await("the login prompt") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.findViewById<View>(R.id.export_kmz) == null } }
        assertEquals("请登录后使用导出功能", prompt.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        // Only the base path itself is listed: no .kmz there means the click exported nothing.
        assertTrue(File(DataBasesTools.getBasePath()).listFiles()!!.none { it.name.endsWith(".kmz") })
    }
}
