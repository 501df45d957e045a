package com.ralravo.outerhelper

import android.content.Context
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
        val code = await("the SMS code") { server.codes["13912345678"] }
        type(register, R.id.tvValidCode, code)
        click(register, R.id.register_agree)
        click(register, R.id.tvOK)
        await("registration") { register.isFinishing.takeIf { it } }
        assertEquals("abc123", server.accounts["13912345678"]!![0])

        logIn(login, "13912345678", "abc123")
        val main = nextScreen()
        assertTrue(main is MainActivity)
        assertEquals(LoginMode.Normal.value, main.intent.getIntExtra("loginMode", -1))
        val prefs = app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        assertTrue(server.tokens.containsKey(prefs.getString("token", "")))
        assertTrue(prefs.getLong("expire", 0) > System.currentTimeMillis())
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        account(server, "13800000001", "right123")
        val login = loginScreen()
        logIn(login, "13800000001", "wrong123")
        await("the error toast") { ShadowToast.getTextOfLatestToast() }
        assertEquals("用户名或密码错误！", ShadowToast.getTextOfLatestToast())
        repeat(5) {
            logIn(login, "13800000001", "wrong123")
            await("an answer") { ShadowToast.getTextOfLatestToast()?.takeIf { _ -> !login.isFinishing } }
            Thread.sleep(200)
        }
        await("the lock toast") { ShadowToast.getTextOfLatestToast().takeIf { it == "账号或密码错误多次，请明天再尝试。" } }
        assertEquals("", app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("token", ""))
    }
}
