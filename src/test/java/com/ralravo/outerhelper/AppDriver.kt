package com.ralravo.outerhelper

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.ralravo.outerhelper.outerhelper.WelcomeActivity
import com.ralravo.project.tx_watercamerax.water_location.WaterLocationManagerService
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.testsupport.AccountServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Drives the app as a user would: starts screens the app asks for, waits for background work. */
object AppDriver {
    val app get() = RuntimeEnvironment.getApplication()

    /** Robolectric makes a new Application per test but ARouter's state is static: bind it again. */
    fun reinitARouter() {
        // screens of earlier tests are never destroyed and stay subscribed: each test gets a fresh default EventBus
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").run { isAccessible = true; set(null, null) }
        // FileProvider keeps the folders of the first app it served, and each test's app has its own
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").run { isAccessible = true; (get(null) as HashMap<*, *>).clear() }
        ARouter.openDebug()
        ARouter.getInstance().destroy()
        ARouter.init(app)
        // Robolectric runs no bound service by itself: the map's location service binds as on a device
        val location = Robolectric.buildService(WaterLocationManagerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, WaterLocationManagerService::class.java), location.onBind(Intent()))
    }

    fun <T : Any> await(what: String, timeoutMs: Long = 15_000, probe: () -> T?): T {
        val until = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
        throw IllegalStateException()
    }

    /** waits for the next activity the app starts and starts it */
    fun nextScreen(): Activity {
        val intent: Intent = await("an activity start") { shadowOf(app).nextStartedActivity }
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)
    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** an account registered on the server */
    fun account(server: AccountServer, mobile: String, password: String) {
        server.accounts[mobile] = arrayOf(password, "测绘队")
    }

    /** an account signed in on an earlier run (its token kept; [remembered]: its user name and password too): the start opens the map */
    fun startSignedIn(server: AccountServer, mobile: String, remembered: Boolean = true): Activity {
        account(server, mobile, "secret12")
        if (remembered) app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userName", mobile).putString("password", "secret12").apply()
        app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
            .putString("token", "old-token").putLong("expire", System.currentTimeMillis() + 60_000).apply()
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        return nextScreen()
    }
}
