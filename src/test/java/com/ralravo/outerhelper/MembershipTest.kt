/*
 * Drives membership purchase and account state against a proxied AccountServer. vipScreen logs in
 * through the login screen, then opens user info and its VIP entry; buyTwoYears places an Alipay
 * order that the server records. The tests read the combo prices and leave an order unpaid until
 * the app's status polling ends. They also mark an order paid and read the expiry, switch to a
 * second account without service, and pay for a hardware order through the shop page's JavaScript
 * bridge. Each test starts with fresh ARouter and EventBus state and an empty server.
 */
package com.ralravo.outerhelper

import android.content.Context
import android.content.DialogInterface
import android.widget.TextView
import com.ralravo.outerhelper.AppDriver.account
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.AppDriver.click
import com.ralravo.outerhelper.AppDriver.nextScreen
import com.ralravo.outerhelper.AppDriver.type
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.activitys.BeiDouOrderActivity
import com.ralravo.outerhelper.outerhelper.activitys.BeiDouOrderDetailsActivity
import com.ralravo.outerhelper.outerhelper.setting.VipPayActivity
import com.ralravo.outerhelper.testsupport.AccountServer
import com.ralravo.project.tx_base.observer.member.MemberObserver
import com.ralravo.project.tx_login.LoginActivity
import com.ralravo.project.tx_login.UserInfoActivity
import com.ralravo.project.tx_login.service.LoginServiceImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MembershipTest {
    private lateinit var server: AccountServer

    /**
     * Fresh ARouter and EventBus, and an empty server, for each test.
     */
    @Before fun up() { AppDriver.reinitARouter(); server = AccountServer().asProxy() }
    @After fun down() = server.close()

    /** logs in, then opens user info (as the map's menu does) and its VIP entry */
    private fun vipScreen(): VipPayActivity {
        account(server, "13800000010", "secret12")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The consent dialog shows on the first login screen and is accepted before logging in.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.ralravo.project.tx_login.R.id.dialog_consent_deal).performClick()
        type(login, com.ralravo.project.tx_login.R.id.login_user_name, "13800000010")
        type(login, com.ralravo.project.tx_login.R.id.login_user_password, "secret12")
        click(login, com.ralravo.project.tx_login.R.id.login_login_button)
        // Consumes the screen the login starts; it is not used further.
        nextScreen()
        // Built directly, as the map's menu would start it.
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        click(info, com.ralravo.project.tx_login.R.id.userinfo_vip)
        return nextScreen() as VipPayActivity
    }

    private fun text(vip: VipPayActivity, id: Int) = vip.findViewById<TextView>(id).text.toString()

    /** chooses two years, buys with Alipay through the pay dialog and its notice */
    private fun buyTwoYears(vip: VipPayActivity): Map<String, String> {
        // The combos come from the server; waiting for the two-year price makes sure the layout is
        // filled before it is chosen.
        await("the combos") { text(vip, R.id.select_two_year_money).takeIf { it == "358" } }
        click(vip, R.id.member_two_year_layout)
        click(vip, R.id.buy_member_button)
        // The pay dialog's pay button, then the notice dialog's positive button, which sends the
        // order.
        click(vip, R.id.pay_dialog_pay)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server's record of the order, keyed by field name.
        return await("the order") { server.orders.values.firstOrNull() }
    }

    @Test
    fun vipScreenListsTheServersCombos() {
        val vip = vipScreen()
        // Waits for the last price to arrive, then reads the rest at once.
        await("the prices") { text(vip, R.id.select_three_year_money).takeIf { it == "498" } }
        assertEquals("198", text(vip, R.id.select_one_year_money))
        assertEquals("298", text(vip, R.id.one_year_old))
        // The struck prices scale with the years: 894 is three times 298.
        assertEquals("894", text(vip, R.id.three_year_old))
    }

    @Test
    fun payAttemptEndsUnpaidAndStateStaysNonMember() {
        val vip = vipScreen()
        val order = buyTwoYears(vip)
        // p2y is the price id of the two-year combo.
        assertEquals("p2y", order["priceId"])
        // the app asks the order's status once a second, 20 times
        await("the unpaid answer", 40_000) { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("服务异常") } }
        // The 40 s timeout leaves room for about 20 s of polling; afterwards the server still
        // holds the order as unpaid and nothing made the account a member.
        assertEquals("wait", order["status"])
        assertTrue(MemberObserver.nonMemberState)
        assertEquals(0, LoginServiceImpl().getVipStatus(app))
        assertEquals("下一等级", text(vip, R.id.advanced_member_message))
    }

    @Test
    fun markedPaidOrderShowsTheExpiry() {
        val vip = vipScreen()
        buyTwoYears(vip)
        // Marks the only order paid, so the app's status polling sees it as paid.
        server.markPaid(server.orders.keys.first())
        // Expiry two years from today, in the form the app shows.
        val end = Calendar.getInstance().apply { add(Calendar.YEAR, 2) }
        val expected = "到期时间：" + SimpleDateFormat("yyyy-MM-dd").format(end.time)
        await("the expiry") { text(vip, R.id.advanced_member_time).takeIf { it == expected } }
        // The paid state is stored as payState 1.
        assertEquals(1, app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getInt("payState", 0))
        // the state check of a new visit reads it from the server too
        val again = Robolectric.buildActivity(VipPayActivity::class.java).setup().get()
        await("the checked state") { text(again, R.id.advanced_member_time).takeIf { it == expected } }
        // The membership flag was cleared as well.
        assertTrue(!MemberObserver.nonMemberState)
    }

    @Test
    fun aSecondAccountWithoutServiceIsNoMember() {
        account(server, "13800000011", "secret12")
        account(server, "13800000012", "secret12")
        // A service entry keyed by mobile and outdoor, holding a status and an expiry timestamp,
        // given to the first account only.
        server.services["13800000011/outdoor"] = arrayOf("1", "2028-12-16 00:00:00") // the first account paid
        // Fills in and sends the login form, then consumes the screen the login starts.
        fun logIn(login: LoginActivity, user: String) {
            type(login, com.ralravo.project.tx_login.R.id.login_user_name, user)
            type(login, com.ralravo.project.tx_login.R.id.login_user_password, "secret12")
            click(login, com.ralravo.project.tx_login.R.id.login_login_button)
            nextScreen()
        }
        // Each call builds a new user info screen, which reads the account again.
        fun expiry() = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        val first = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(com.ralravo.project.tx_login.R.id.dialog_consent_deal).performClick()
        logIn(first, "13800000011")
        val info = expiry()
        // The expiry is shown as the date part of the server's timestamp.
        assertEquals("2028-12-16", info.findViewById<TextView>(com.ralravo.project.tx_login.R.id.userinfo_expiry_text).text.toString())
        assertEquals(1, LoginServiceImpl().getVipStatus(app))
        click(info, com.ralravo.project.tx_login.R.id.userinfo_unregister) // log out

        // Logging out starts the login screen; the second account logs in there with no consent
        // click.
        logIn(nextScreen() as LoginActivity, "13800000012")
        // The default of -1 tells a stored 0 apart from no value, so the new login really wrote
        // the state.
        assertEquals(0, app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getInt("payState", -1))
        assertEquals(0, LoginServiceImpl().getVipStatus(app))
        assertTrue(MemberObserver.nonMemberState)
        // user info asks the server again: still no membership, and not the first account's expiry
        assertNotEquals("2028-12-16", expiry().findViewById<TextView>(com.ralravo.project.tx_login.R.id.userinfo_expiry_text).text.toString())
        assertEquals(0, LoginServiceImpl().getVipStatus(app))
    }

    @Test
    fun aPaidHardwareOrderOpensItsDetails() {
        // Only the login is needed here; the VIP screen is closed at once.
        vipScreen().finish()
        val shop = Robolectric.buildActivity(BeiDouOrderActivity::class.java).setup().get()
        val web = shop.findViewById<android.webkit.WebView>(R.id.shop_equipment_webview)
        // The shop page's bridge object, registered under this name, is called as the page's
        // script would call it.
        val bridge = shadowOf(web).getJavascriptInterface("ralravoAndroid") as BeiDouOrderActivity.MyJavascriptInterface
        // The checks below show where the arguments land: Ali becomes kind ali, rtk-r1 the
        // productId, 2 the buyNum and the JSON the wuLiuJson.
        bridge.webProductPay("Ali", "rtk-r1", "rtk-std", "2", "{\"address\":\"测试路1号\"}", "hardware")
        val order = await("the hardware order") { server.orders.values.firstOrNull() }
        assertEquals("rtk-r1", order["productId"])
        assertEquals("2", order["buyNum"])
        assertEquals("ali", order["kind"])
        assertEquals("{\"address\":\"测试路1号\"}", order["wuLiuJson"])
        // the account has no membership; the order is paid: the app checks the bought product's service
        val id = server.orders.keys.first()
        server.markPaid(id)
        // Paying leads to the details screen being started; the 40 s covers the app's polling of
        // the order.
        val details = await("the order details", 40_000) { shadowOf(app).nextStartedActivity }
        assertEquals(BeiDouOrderDetailsActivity::class.java.name, details.component!!.className)
        // The details screen receives the id of the paid order.
        assertEquals(id, details.getStringExtra("orderId"))
    }
}
