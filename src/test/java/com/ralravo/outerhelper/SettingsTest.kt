/*
 * Drives the settings screens under Robolectric and checks what they change in shared state: the
 * compass flag held by MapConfigManager, the files under the cache and data directories, the
 * unpacked base layers, and the account held by the account server. Each screen is either built
 * directly by class name through screen() or reached from the map's menu after a signed-in start.
 * Every check first waits with AppDriver.await for the screen's asynchronous work to finish and
 * only then asserts.
 */
package com.ralravo.outerhelper

import android.app.Activity
import android.content.DialogInterface
import android.widget.Switch
import android.widget.TextView
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.click
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.beans.LayerItemBean
import com.ralravo.outerhelper.outerhelper.enums.LayerType
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.outerhelper.outerhelper.event.MenuSettingEvent
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Settings screens, opened by Intent as the map's menu does. (They join the build with the watermark
 *  camera's WaterUtils and the recycle bin; until then these tests are skipped.) */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Loads the activity class by its simple name from the setting package and takes it through
     * create, start and resume. A name that does not resolve throws ClassNotFoundException, and
     * asSubclass throws ClassCastException if the class is not an Activity.
     */
    private fun screen(name: String): Activity {
        val cls = Class.forName("com.ralravo.outerhelper.outerhelper.setting.$name")
        return Robolectric.buildActivity(cls.asSubclass(Activity::class.java)).setup().get()
    }

    @Test
    fun laboratorySwitchReachesTheMapThroughMenuSettingEvent() {
        // Loads the saved config first, so the assertion below starts from what is stored: the
        // compass must be off before the switch is touched.
        MapConfigManager.init(app)
        val lab = screen("SettingLaboratoryActivity")
        assertFalse(MapConfigManager.getConfig().isCompass)
        val seen = ArrayList<Boolean>()
        // what the map's presenter does on the event: read the compass flag from MapConfig
        val map = object { @Subscribe fun on(e: MenuSettingEvent) { seen.add(MapConfigManager.getConfig().isCompass) } }
        EventBus.getDefault().register(map)
        lab.findViewById<Switch>(R.id.switch_setting_laboratory_compass).performClick()
        // Unregistered before the assertion, so exactly the events posted by the click are
        // counted; a single one is expected.
        EventBus.getDefault().unregister(map)
        assertEquals(listOf(true), seen)
        MapConfigManager.init(app) // saved: read back as the next start does
        assertTrue(MapConfigManager.getConfig().isCompass)
    }

    @Test
    fun clearCacheEmptiesTheCacheFolderAndKeepsTheUsersFiles() {
        DataBasesTools.initDataBase(app)
        // The cache gets 3000 plus 100 bytes, which the screen is expected to show as "3 KB". Both
        // the nested tiles folder and the loose file must go.
        val cache = File(DataBasesTools.getCacheDirPath())
        File(cache, "tiles").mkdirs()
        File(cache, "tiles/1.png").writeBytes(ByteArray(3000))
        File(cache, "a.tmp").writeBytes(ByteArray(100))
        // the user's quick-marker templates and layer list; the map's start opens the queue of unfinished tiles
        val mould = File(DataBasesTools.getMouldFilePath()).apply { writeText("{}") }
        val layer = com.ralravo.outerhelper.pathplan.parcels() // the map restores the saved layers at its start
        DataBasesTools.saveLayerList(listOf(LayerItemBean(LayerType.Vector, layer, 0, true, 1f, false, "地块")))
        AccountServer().asProxy().use { server ->
            AppDriver.reinitARouter()
            click(AppDriver.startSignedIn(server, "13800000021"), R.id.menu_setting) // the map's 设置
            val setting = AppDriver.nextScreen()
            assertEquals("3 KB", setting.findViewById<TextView>(R.id.setting_cache_size).text.toString())
            assertEquals("V1.0.0", setting.findViewById<TextView>(R.id.setting_version_num).text.toString())
            click(setting, R.id.setting_clear_cache)
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Polls until the folder lists no entries. A null listing, which is what a removed
            // folder gives, never ends the wait, and the next assertion requires the folder itself
            // to survive.
            await("the cache cleared") { cache.list()?.takeIf { it.isEmpty() } }
        }
        assertTrue(cache.isDirectory)
        // Only the cache contents are cleared: the templates file, the tile queue database and the
        // saved layer list with its single path must all remain.
        assertTrue(mould.isFile && File(DataBasesTools.getMbtilesPath()).isFile)
        assertEquals(listOf(layer), DataBasesTools.queryAllLayerItems().map { it.path })
    }

    @Test
    fun updateBaseLayersUnpacksTheZipWithItsChineseNames() {
        com.ralravo.outerhelper.testsupport.UpdateServer().asProxy().use {
            val setting = screen("SettingActivity")
            click(setting, R.id.setting_update_layer)
            // Waits for any toast and then compares its text, so a failure toast shows up as a
            // mismatch rather than as a timeout.
            await("the update toast") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() }
            assertEquals("更新成功，请重启软件", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
            val layer = File(DataBasesTools.getUnpackDirPath(), com.ralravo.outerhelper.testsupport.UpdateServer.LAYER_NAME)
            assertTrue(layer.readText().contains("行政区"))
            assertFalse(it.cleartextPaths.contains("/viewer/Layer/BaseLayers.zip")) // fetched over https
        }
    }

    @Test
    fun writeOffFreezesTheAccountAndLogsOut() {
        com.ralravo.outerhelper.testsupport.AccountServer().asProxy().use { server ->
            AppDriver.reinitARouter()
            // The server knows the account with its password and team name, and the token maps to
            // that account with a minute to live, so the write-off request is made as a logged-in
            // user.
            server.accounts["13800000020"] = arrayOf("secret12", "测绘队")
            val token = "t-20"
            server.tokens[token] = System.currentTimeMillis() + 60_000
            server.tokenAccounts[token] = "13800000020" // logged in
            val prefs = app.getSharedPreferences("loginInfo", android.content.Context.MODE_PRIVATE)
            // The same token with a future expiry is what the app sends. After the write-off the
            // app stores an empty string rather than removing the key, which is what the last
            // assertion checks.
            prefs.edit().putString("token", token).putLong("expire", System.currentTimeMillis() + 60_000).apply()
            val writeOff = Robolectric.buildActivity(com.ralravo.outerhelper.outerhelper.setting.WriteOffActivity::class.java).setup().get()
            click(writeOff, R.id.write_off_confirm)
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Waits for any started activity, which is taken as the move to the login screen after
            // the account is frozen.
            await("the login screen") { org.robolectric.Shadows.shadowOf(app).nextStartedActivity }
            assertTrue(server.frozen.containsKey("13800000020"))
            assertEquals("", prefs.getString("token", null))
        }
    }
}
