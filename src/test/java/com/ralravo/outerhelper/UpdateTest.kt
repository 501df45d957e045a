/*
 * Exercises UpdateManager against an update server whose version, message and APK each test sets.
 * Before each test, two local broadcast receivers start recording what the service announces,
 * install intents and download progress values, and the tests assert on those lists after
 * awaiting. A newer version leads to a download into the download path and an install
 * announcement. An equal version leaves only the server message, posted on EventBus. One test goes
 * further, from the map's update button to the installer intent served through the file provider.
 */
package com.ralravo.outerhelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.services.UpdateManager
import com.ralravo.outerhelper.testsupport.UpdateServer
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private lateinit var server: UpdateServer
    private val installs = ArrayList<Intent>()
    private val progress = ArrayList<Float>()

    @Before fun up() {
        server = UpdateServer().asProxy()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // the device's storage
        val lbm = LocalBroadcastManager.getInstance(app)
        lbm.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { installs.add(i) }
        }, IntentFilter("com.ralravo.outerhelper.install"))
        lbm.registerReceiver(object : BroadcastReceiver() {
            // Each progress broadcast carries an updateInfo bundle, and the non-null assertion
            // fails on a broadcast without one.
            override fun onReceive(c: Context, i: Intent) { progress.add(i.getBundleExtra("updateInfo")!!.getFloat("progress")) }
        }, IntentFilter("com.ralravo.outerhelper.updatedownload"))
    }

    @After fun down() = server.close()

    /** the map's update check starts the service */
    private fun checkForUpdate() = Robolectric.buildService(UpdateManager::class.java).create().get()

    @Test
    fun newerVersionDownloadsTheApkAndAnnouncesIt() {
        server.version = "1.0.1"
        checkForUpdate()
        // Waits for the first install broadcast that carries installInfo, which holds the APK's
        // name, version, force flag and folder.
        val info: Bundle = await("the install announcement") { installs.firstNotNullOfOrNull { it.getBundleExtra("installInfo") } }
        assertEquals(UpdateServer.APK_NAME, info.getString("name"))
        assertEquals("1.0.1", info.getString("version"))
        // no forced update and no least version: the install dialog can be put off
        assertFalse(info.getBoolean("force"))
        val apk = File(info.getString("path"), info.getString("name")!!)
        // The saved file must match the server's bytes exactly, and a last progress value of 1
        // shows the download ran to its end.
        assertArrayEquals(server.apk, apk.readBytes())
        assertEquals(1f, progress.last(), 0f)
        // the version XML, and with it the MD5 the APK is checked against, came over https
        assertFalse(server.cleartextPaths.contains("/wyjl/config/version.xml"))
    }

    @Test
    fun theMapsInstallHandsTheApkToTheInstallerThroughTheFileProvider() {
        AppDriver.reinitARouter()
        val accounts = com.ralravo.outerhelper.testsupport.AccountServer().asProxy()
        AppDriver.account(accounts, "13800000030", "secret12")
        app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
            .putString("token", "t").putLong("expire", System.currentTimeMillis() + 60_000).apply()
        Robolectric.buildActivity(com.ralravo.outerhelper.outerhelper.WelcomeActivity::class.java).setup()
        val main = AppDriver.nextScreen()
        server.asProxy()
        server.version = "1.0.1"
        main.findViewById<android.view.View>(com.ralravo.outerhelper.outerhelper.R.id.menu_update).performClick()
        checkForUpdate() // the service the map started
        // The wait allows 30 seconds because it spans the whole download. It ends once the latest
        // dialog's positive button reads "安装".
        val dialog = await("the install dialog", 30_000) {
            (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)
                ?.takeIf { it.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.text == "安装" }
        }
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Drains the started activities until it finds one with ACTION_VIEW, skipping any others
        // the map has started.
        val install = await("the installer") { generateSequence { org.robolectric.Shadows.shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW } }
        assertEquals("content", install.data!!.scheme)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The installer receives a content URI with read permission granted, and reading through
        // that URI returns exactly the downloaded bytes.
        assertArrayEquals(server.apk, app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes() })
        accounts.close()
    }

    @Test
    fun equalVersionDoesNothing() {
        // A message is set while the version is left unchanged, so the check is expected to post
        // the message and stop there.
        server.message = "服务器维护通知"
        val board = ArrayList<String>()
        val subscriber = object {
            @org.greenrobot.eventbus.Subscribe fun on(e: com.ralravo.outerhelper.outerhelper.beans.MessageEvent) { board.add(e.message) }
        }
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber)
        checkForUpdate()
        // the server's message still reaches the board
        assertEquals("服务器维护通知", await("the board message") { board.firstOrNull() })
        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber)
        // No install announcement, no APK request and no file in the download path together show
        // that the download never started.
        assertTrue(installs.none { it.hasExtra("installInfo") })
        assertEquals(0, server.apkRequests)
        assertFalse(File(DataBasesTools.downloadPath(), UpdateServer.APK_NAME).exists())
    }
}
