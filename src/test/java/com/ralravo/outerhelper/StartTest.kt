/*
 * Follows the launch path from WelcomeActivity to the screen it routes to, against an account
 * server created fresh for each test. It then checks what the start leaves behind in shared
 * preferences, in files and on the server. Routing depends on three things: the loginInfo token
 * and its expiry, the start-ad config the server returns, and the crash tag set by the default
 * uncaught exception handler, which makes the start show a repair dialog before routing on.
 * Time-driven behaviour such as the ad countdown is stepped with the main looper's idleFor, and
 * asynchronous results are polled through AppDriver.await.
 */
package com.ralravo.outerhelper

import android.content.Context
import android.os.Looper
import android.view.View
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.project.tx_login.R as LR
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.project.tx_login.LoginActivity
import com.ralravo.project.tx_login.mode.LoginMode
import databases.DataBasesTools
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var server: AccountServer

    /**
     * ARouter is reinitialised before each test so that routes resolve for the current app. The
     * server is closed after each test, so the next test starts with no accounts or tokens.
     */
    @Before fun up() { AppDriver.reinitARouter(); server = AccountServer().asProxy() }
    @After fun down() = server.close()

    /**
     * Takes WelcomeActivity through create, start and resume and returns it, so callers can check
     * whether it finished after routing.
     */
    private fun start() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    @Test
    fun startWithoutTokenReachesLogin() {
        val welcome = start()
        assertTrue(nextScreen() is LoginActivity)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun startAdCountsDownThenRoutesOn() {
        // A config with the start ad switched on and an image address makes the welcome screen
        // show the skip button instead of routing at once.
        server.configXml = "<config><startAds>1</startAds><startRandom>100</startRandom>" +
            "<startImage>http://appupdate.example/start.png</startImage></config>"
        val welcome = start()
        val skip = await("the start ad") { welcome.findViewById<TextView>(R.id.advertising_button).takeIf { it.visibility == View.VISIBLE } }
        // Each step advances the main looper by one second and then reads the label, so the three
        // readings trace the countdown from 3 to 1. One more second ends it, and with no token
        // stored the app routes to login.
        val shown = (1..3).map { shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); skip.text.toString() }
        assertEquals(listOf("3 S 跳过", "2 S 跳过", "1 S 跳过"), shown)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertTrue(nextScreen() is LoginActivity)
    }

    @Test
    fun leavingDuringTheAdCountdownOpensNoScreen() {
        server.configXml = "<config><startAds>1</startAds><startRandom>100</startRandom>" +
            "<startImage>http://appupdate.example/start.png</startImage></config>"
        val c = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        await("the start ad") { c.get().findViewById<TextView>(R.id.advertising_button).takeIf { it.visibility == View.VISIBLE } }
        // The user presses back and the screen is torn down during the countdown. Five idle
        // seconds cover the rest of the countdown, and no activity may start from the destroyed
        // screen.
        c.get().onBackPressed()
        c.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun startWithValidTokenReachesTheMainMap() {
        // The server account and the stored user name and password let the auto login sign in
        // again. The old token with a minute left is what sends the start to the map instead of to
        // login.
        AppDriver.account(server, "13800000002", "secret12")
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
            .putString("userName", "13800000002").putString("password", "secret12").apply()
        val loginInfo = app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        loginInfo.edit().putString("token", "old-token").putLong("expire", System.currentTimeMillis() + 60_000).apply()
        start()
        val main = nextScreen()
        assertTrue(main is MainActivity)
        // the map engine is handed the font the app ships
        assertTrue(java.io.File(app.cacheDir, "DroidSansFallback.ttf").length() > 0)
        assertEquals(LoginMode.Auto.value, main.intent.getIntExtra("loginMode", -1))
        // the auto login refreshes the token with the stored account
        val token = await("a fresh token") { loginInfo.getString("token", "")!!.takeIf { it != "old-token" } }
        assertTrue(server.tokens.containsKey(token))
    }

    @Test
    fun logoutClearsTheTokenSoTheNextStartReachesLogin() {
        AppDriver.account(server, "13800000003", "secret12")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The consent dialog on the login screen has to be accepted before the login button works.
        ShadowDialog.getLatestDialog().findViewById<View>(LR.id.dialog_consent_deal).performClick()
        AppDriver.type(login, LR.id.login_user_name, "13800000003")
        AppDriver.type(login, LR.id.login_user_password, "secret12")
        AppDriver.click(login, LR.id.login_login_button)
        assertTrue(nextScreen() is MainActivity)
        // the user opens the user info screen
        ARouter.getInstance().build("/unlogin/userinfo").navigation()
        val info = nextScreen()
        assertEquals("测绘队", info.findViewById<TextView>(LR.id.userinfo_user_text).text.toString())
        // the server holds no paid service for the account: once synced, the screen tells it is no member
        await("the membership synced") { info.findViewById<TextView>(LR.id.userinfo_expiry_text).text.toString().takeIf { it == "会员已过期" } }
        AppDriver.click(info, LR.id.userinfo_unregister)
        assertTrue(nextScreen() is LoginActivity)
        // The token is cleared asynchronously, so the test waits for that before checking that the
        // server dropped every token. The next start then finds an empty token and goes to login.
        await("the token cleared") { app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("token", "")!!.takeIf { it.isEmpty() } }
        assertTrue(server.tokens.isEmpty())
        start()
        assertTrue(nextScreen() is LoginActivity)
    }

    @Test
    fun crashRepairAfterAnAbnormalExit() {
        // Calling the app's default handler directly records the crash the way an uncaught
        // exception would, without throwing on the test thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val source = File(app.filesDir, "图源管理.json").apply { writeText("{}") }
        // The source file, the raster cache and the tile cache are placed where the full reset is
        // expected to delete them.
        val raster = File(DataBasesTools.MarkerIconRegistry.baseDirectory, "RasterCache").apply { mkdirs() }
        File(raster, "1.png").writeText("x")
        val cache = File(DataBasesTools.MarkerIconRegistry.cacheDirectory).apply { mkdirs() }
        File(cache, "tile").writeText("x")

        start()
        val dialog = await("the repair dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // restore_settings_btn is the full reset: all three paths are removed, the crash tag is
        // cleared, and the log directory ends up holding at least one file.
        dialog.findViewById<View>(R.id.restore_settings_btn).performClick()
        assertTrue(nextScreen() is LoginActivity)
        assertFalse(source.exists() || raster.exists() || cache.exists())
        assertEquals("修复成功。", ShadowToast.getTextOfLatestToast())
        // The default of true makes a missing key count as still crashed.
        assertFalse(app.getSharedPreferences("crashTag", Context.MODE_PRIVATE).getBoolean("isCrashed", true))
        assertNotEquals(0, app.getDir("log", Context.MODE_PRIVATE).listFiles()!!.size)
    }

    @Test
    fun repairKeepsTheSettingsAndClearsTheCrashTag() {
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val source = File(app.filesDir, "图源管理.json").apply { writeText("{}") }
        start()
        // repair_btn only clears the crash tag and routes on. Unlike in the previous test, the
        // source file must survive.
        await("the repair dialog") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.findViewById<View>(R.id.repair_btn).performClick()
        assertTrue(nextScreen() is LoginActivity)
        assertTrue(source.exists())
        assertFalse(app.getSharedPreferences("crashTag", Context.MODE_PRIVATE).getBoolean("isCrashed", true))
    }
}
