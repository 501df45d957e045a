/*
 * Runs the login and registration screens against a local account server, driving views through
 * AppDriver helpers and Robolectric shadows. Each test gets a freshly initialised router and a new
 * server set up as proxy, which is closed afterwards. loginScreen gets past the first-start
 * agreement popup. The tests cover registration with an SMS code, online, failed, locked, offline
 * and frozen logins, entry without a network, the agreement links and consent, and exiting with
 * back.
 */
package com.ralravo.outerhelper

import android.content.Context
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.webkit.WebView
import com.ralravo.project.tx_login.DealWebActivity
import org.junit.Assert.assertFalse
import android.net.ConnectivityManager
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import com.ralravo.outerhelper.AppDriver.account
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.click
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.AppDriver.type
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.project.tx_login.LoginActivity
import com.ralravo.project.tx_login.R
import com.ralravo.project.tx_login.RegisterActivity
import com.ralravo.project.tx_login.mode.LoginMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var server: AccountServer

    @Before fun up() { AppDriver.reinitARouter(); server = AccountServer().asProxy() }
    @After fun down() = server.close()

    private fun loginScreen(): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // first start: the agreement popup; the user agrees
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.dialog_consent_deal).performClick()
        return login
    }

    private fun logIn(login: LoginActivity, user: String, password: String) {
        type(login, R.id.login_user_name, user)
        type(login, R.id.login_user_password, password)
        click(login, R.id.login_login_button)
    }

    @Test
    fun registerThenLogIn() {
        val login = loginScreen()
        click(login, R.id.login_fast_register)
        val register = nextScreen() as RegisterActivity
        type(register, R.id.tvPhone, "13912345678")
        // the number reached 11 digits: the app asks the server whether it is free
        val allowed = RegisterActivity::class.java.getDeclaredField("codeAllowed").apply { isAccessible = true }
        await("the number checked") { allowed.getBoolean(register).takeIf { it } }
        type(register, R.id.tvPassWord, "abc123")
        type(register, R.id.tvCompany, "测绘队")
        click(register, R.id.bValidCode)
        // The server records the SMS code for each phone number, and the test reads it from there
        // rather than from a message.
        val code = await("the SMS code") { server.codes["13912345678"] }
        type(register, R.id.tvValidCode, code)
        click(register, R.id.register_agree)
        click(register, R.id.tvOK)
        await("registration") { register.isFinishing.takeIf { it } }
        // The first element of the stored account is its password.
        assertEquals("abc123", server.accounts["13912345678"]!![0])
        // the register screen hands the new account back to the login screen
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent,
            shadowOf(register).resultCode, shadowOf(register).resultIntent)
        assertEquals("13912345678", login.findViewById<TextView>(R.id.login_user_name).text.toString())

        type(login, R.id.login_user_password, "abc123")
        click(login, R.id.login_login_button)
        val main = nextScreen()
        assertTrue(main is MainActivity)
        assertEquals(LoginMode.Normal.value, main.intent.getIntExtra("loginMode", -1))
        val prefs = app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        // The stored token must be one the server issued, and expire must lie in the future.
        assertTrue(server.tokens.containsKey(prefs.getString("token", "")))
        assertTrue(prefs.getLong("expire", 0) > System.currentTimeMillis())
        // the password and the token go to the account backend only over TLS
        assertEquals(emptyList<String>(), server.cleartextPaths.filter { it.startsWith("/authcenter/") || it.startsWith("/usercenter/") })
    }

    @Test
    fun registrationTheServerCannotBeReachedForSaysSo() {
        val register = loginScreen().let { click(it, R.id.login_fast_register); nextScreen() as RegisterActivity }
        type(register, R.id.tvPhone, "13912345679")
        val allowed = RegisterActivity::class.java.getDeclaredField("codeAllowed").apply { isAccessible = true }
        await("the number checked") { allowed.getBoolean(register).takeIf { it } }
        type(register, R.id.tvPassWord, "abc123")
        type(register, R.id.tvCompany, "测绘队")
        click(register, R.id.bValidCode)
        type(register, R.id.tvValidCode, await("the SMS code") { server.codes["13912345679"] })
        click(register, R.id.register_agree)
        // Closing the server and pointing the HTTP and HTTPS proxies at its old port makes every
        // request fail to connect. The screen must then show its access-failure message and stay
        // open.
        server.close() // the server cannot be reached
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", server.port().toString())
        click(register, R.id.tvOK)
        await("the failure message") { register.findViewById<TextView>(R.id.tvMsg).text.toString().takeIf { it == "数据访问失败！" } }
        assertFalse(register.isFinishing)
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        account(server, "13800000001", "right123")
        val login = loginScreen()
        logIn(login, "13800000001", "wrong123")
        // await returns once any toast has been shown, and the assertion then checks its text.
        await("the error toast") { ShadowToast.getTextOfLatestToast() }
        assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast())
        // Together with the first attempt, this makes six wrong passwords. After that the latest
        // toast must be the lock message, and no token may be stored.
        repeat(5) {
            // each attempt's own answer (a toast), so no login thread outlives the test
            val shown = ShadowToast.shownToastCount()
            logIn(login, "13800000001", "wrong123")
            // An attempt counts as answered once a new toast appears while the screen is still
            // open.
            await<Boolean>("an answer") { (ShadowToast.shownToastCount() > shown && !login.isFinishing).takeIf { it } }
        }
        await("the lock toast") { ShadowToast.getTextOfLatestToast().takeIf { it == "账号或密码错误多次，请明天再尝试。" } }
        assertEquals("", app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("token", ""))
    }

    @Test
    fun offlineLoginNeedsTheStoredAccountAndAnUnexpiredToken() {
        // Offline login relies on a stored user name and password and a token that expires 60 s
        // from now.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
            .putString("userName", "13800000004").putString("password", "secret12").apply()
        app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit()
            .putString("token", "t").putLong("expire", System.currentTimeMillis() + 60_000).apply()
        server.close() // the server cannot be reached
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", server.port().toString())
        val login = loginScreen()
        // A password that differs from the stored one fails with the same toast as an online wrong
        // password. The stored password opens the main screen in offline mode.
        logIn(login, "13800000004", "other123")
        await("the error toast") { ShadowToast.getTextOfLatestToast() }
        assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast())
        logIn(login, "13800000004", "secret12")
        val main = nextScreen()
        assertTrue(main is MainActivity)
        assertEquals(LoginMode.Offline.value, main.intent.getIntExtra("loginMode", -1))
    }

    @Test
    fun frozenAccountShowsTheDateAndHotline() {
        account(server, "13800000005", "secret12")
        server.frozen["13800000005"] = "2027-01-31"
        logIn(loginScreen(), "13800000005", "secret12")
        // Collects the text of every TextView under a view, depth first, so that the whole dialog
        // can be searched.
        fun texts(v: android.view.View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())
        val text = await("the frozen dialog") { texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString().takeIf { "账号登录失败" in it } }
        // The dialog must contain both the freeze date set on the server and the hotline.
        assertTrue(text.contains("2027-01-31") && text.contains("0000-00000000"))
    }

    @Test
    fun withoutNetworkTheUserEntersAsNonMember() {
        // With no active network, pressing login with empty fields still opens the main screen,
        // and payState 5 is stored.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(loginScreen(), R.id.login_login_button)
        assertTrue(nextScreen() is MainActivity)
        assertEquals(5, app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getInt("payState", 0))
    }

    @Test
    fun agreementLinksOpenTheirPagesAndConsentIsKept() {
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        val popup = ShadowDialog.getLatestDialog()
        val content = popup.findViewById<TextView>(R.id.dialog_agreement_content)
        // The agreement text holds clickable spans; the second one opens a web page whose title
        // and loaded page the test checks.
        val links = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        links[1].onClick(content)
        val page = nextScreen() as DealWebActivity
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.actionbar_title).text.toString())
        assertEquals("http://www.app.example/document/protocol/user-agreement.html",
            shadowOf(page.findViewById<WebView>(R.id.web_user_help)).lastLoadedUrl)
        popup.findViewById<android.view.View>(R.id.dialog_consent_deal).performClick()
        // Consenting stores hasAgree, and on the next start the agree checkbox is already checked.
        assertTrue(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("hasAgree", false))
        // the next start does not ask again
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(again.findViewById<android.widget.CheckBox>(R.id.login_agree).isChecked)
    }

    @Test
    fun backTwiceExitsTheApp() {
        val login = loginScreen()
        // The first back press only shows a toast; the second one finishes the screen.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        login.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(login.isFinishing)
    }
}
