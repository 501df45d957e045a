/*
 * Stores a signed-in account in the app's preferences. The test then fills the current project
 * with one folder and one marker and opens ProjectInfoActivity. The menu's template export,
 * confirmed in its dialog, writes a .wpm named after the current database file into the base path.
 * That file is copied under a new name and passed through ProjectModelHelper.prepareImport and
 * then startImport. The success callback gives the new project's database path, which is opened to
 * check that the folder came across and the marker did not.
 */
package com.ralravo.outerhelper.datamgr

import android.content.Context
import android.view.View
import com.ralravo.outerhelper.AppDriver
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.data_manager.ProjectInfoActivity
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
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
import org.robolectric.shadows.ShadowPopupMenu
import projectUtils.ProjectModelHelper
import java.io.File

/** The project info screen exports a .wpm template; a project made from it has the folders and no features. */
@RunWith(RobolectricTestRunner::class)
class ProjectTemplateTest {
    private lateinit var server: AccountServer

    @Before fun up() {
        AppDriver.reinitARouter()
        server = AccountServer().asProxy()
        DataBasesTools.initDataBase(app)
        // Registers the account and password on the fake server; the same pair is stored below as
        // the app's remembered user.
        AppDriver.account(server, "13800000004", "secret12")
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userName", "13800000004").putString("password", "secret12").apply()
        // The token expires a minute from now, so the session counts as live during the test.
        app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
            .putString("token", "old-token").putLong("expire", System.currentTimeMillis() + 60_000).apply()
    }
    @After fun down() = server.close()

    @Test
    fun aTemplateKeepsTheFoldersAndDropsTheFeatures() {
        val db = DataBasesTools.getDataBase(app)
        db.saveDirIndex(DirIndexBean("井", "存放未分类数据", FeatureType.Marker, "W_2", "W_2_index"))
        db.saveMarker(MarkerBean("井1", "", FeatureType.Marker, "井", true, "", "", 15, "", "#FFFFFF", "g1", "116.3,39.9", "0", 0f, false, ""))
        val info = Robolectric.buildActivity(ProjectInfoActivity::class.java).setup().get()
        // The one marker saved above appears as the point count.
        assertEquals("1个", info.findViewById<android.widget.TextView>(R.id.tbProjectInfoPoint).text.toString())
        info.findViewById<View>(R.id.actionbar_stand_book).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.project_export_model))
        // No wait follows this click, so the .wpm must exist as soon as the click returns.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOK).performClick()
        // The template takes the current database file's name without its extension; for example,
        // a.db gives a.wpm in the base path.
        val wpm = File(DataBasesTools.getBasePath(), File(DataBasesTools.getCurrentDbPath()).nameWithoutExtension + ".wpm")
        assertTrue(wpm.isFile)

        // The copy's name, 测区B, becomes the imported project's name; passing true overwrites a
        // copy left from an earlier run.
        val copy = File(wpm.parent, "测区B.wpm").also { wpm.copyTo(it, true) }
        var made = ""
        // prepareImport must run before startImport, which reports the result through the
        // listener.
        ProjectModelHelper.prepareImport(app, copy.path)
        ProjectModelHelper.startImport(object : ProjectModelHelper.ImportProjectListener {
            override fun onImportProjectSuccess(dbPath: String, modelPath: String) { made = dbPath }
            override fun onImportProjectFaliure(modelPath: String) {}
        })
        // The new project is a folder named after the template under the project root, holding a
        // .db with the same name. If the failure callback fires instead, made stays empty and this
        // assertion fails.
        assertEquals(DataBasesTools.projectRootPath() + "/测区B/测区B.db", made)
        // Opened separately from the current database and closed at the end of the test.
        val b = DataBasesTools(app, made)
        assertEquals(listOf("井"), b.queryDirIndexByType(FeatureType.Marker).map { it.name })
        // Empty folder and guid filters with true: the same query other tests use to list every
        // marker.
        assertEquals(0, b.queryMarker("", "", FeatureType.Marker, true).size)
        b.closeCurrentDataBases()
    }
}
