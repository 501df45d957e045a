/*
 * Shows the signed-in user's profile screen, reading a stored UserInfoBean and the pay state and
 * expiry kept in the "loginInfo" preferences. onCreate loads the bean and its token, then passes
 * the stored pay values to TxPayManager for syncing. The sync's callback writes new values back to
 * those preferences and redraws the expiry label. initView fills the text fields and sends every
 * row's clicks to onClick, which opens the agreement popup, signs out, or opens help or the order
 * list. The bean must be loaded before initView runs, because initView dereferences it with !!.
 */
package com.ralravo.project.tx_login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.edit

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.project.tx_base.ApiUrls
import com.ralravo.project.tx_base.MyApplication
import com.ralravo.project.tx_base.observer.member.MemberObserver
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.interaction.ClickUtils
import com.ralravo.project.tx_common_util.preference.PreferenceUtils
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.widget.WebViewUtils
import com.ralravo.project.tx_login.beans.UserInfoBean
import com.ralravo.project.tx_pay_tools.PayCallback
import com.ralravo.project.tx_pay_tools.TxPayManager
import com.ralravo.project.txhttputil.HttpClient

import java.text.SimpleDateFormat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.FormBody

/**
 * Registered under this ARouter path so other modules can open the screen by route instead of by
 * class.
 */
@Route(path = "/unlogin/userinfo")
class UserInfoActivity : BaseActivity(), View.OnClickListener {

    private var userNameView: TextView? = null
    /**
     * Set in onCreate from PreferenceUtils; the token read and initView both assume it is non-null
     * and throw otherwise.
     */
    private var currentUserInfo: UserInfoBean? = null
    private var phoneView: TextView? = null
    private var emailView: TextView? = null
    private var feedbackView: AppCompatTextView? = null
    private var helperView: AppCompatTextView? = null
    private var unregisterView: AppCompatTextView? = null
    private var expiryView: TextView? = null
    private var vipView: AppCompatTextView? = null
    private var copyCodeButton: Button? = null
    private var cancelLoginButton: Button? = null
    private var backLayout: RelativeLayout? = null
    private var phoneLayout: RelativeLayout? = null
    private var orderLayout: RelativeLayout? = null
    private var headImgChanged = false
    private var webView: WebView? = null
    /**
     * Holds payState and payExpired, which refreshExpiryText reads and the pay callback writes;
     * the sign-out branch of onClick uses its own local preferences named by a string resource.
     */
    private val loginSp by lazy { getSharedPreferences("loginInfo", Context.MODE_PRIVATE) }
    private var headImgPath: String = ""
    private val loginService: LoginService? by lazy { ARouter.getInstance().navigation(LoginService::class.java) }
    /**
     * Copied from the bean in onCreate; sent both to the pay sync and to the logout request.
     */
    private var token = ""
    val CODE_SELECT_IMAGE = 1
    private var picturePath: String = ""
    private var extraInfo = ""

    // 同步会员状态，回调中保存并刷新到期信息
    private fun syncPayState(token: String, payState: Int, payExpired: Long) {
        // The callback is attached before the sync coroutine starts, so the result handlers are in
        // place when the sync reports back.
        TxPayManager.initPay(this)
            .initPayCallback(object : PayCallback {
                // An expired service is stored as payState 1 with payExpired 0, so
                // refreshExpiryText takes its second branch (0 is before now) and shows
                // pay_expired in red.
                override fun onServiceExpire(payToken: String) {
                    loginSp.edit {
                        putInt("payState", 1)
                        putLong("payExpired", 0)
                    }
                    refreshExpiryText()
                }

                // Stores the new expiry time with payState 1, redraws the label, then tells
                // MemberObserver the user is a member.
                override fun onPaySuccess(expireTime: Long, orderId: String) {
                    loginSp.edit {
                        putInt("payState", 1)
                        putLong("payExpired", expireTime)
                    }
                    refreshExpiryText()
                    MemberObserver.setNonMember(false)
                }

                override fun onCancel() {
                }

                override fun error() {
                }

            })
        // The sync runs in a GlobalScope coroutine, so onCreate goes on to initView without
        // waiting for it.
        GlobalScope.launch {
            TxPayManager.initPay(this@UserInfoActivity).syncPayState(token, payState, payExpired)
        }
    }

    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        // Each lookup goes through the included action_bar layout; the safe calls skip any child
        // that is missing.
        val actionTitle = findViewById<View>(R.id.action_bar).findViewById<AppCompatTextView>(R.id.actionbar_title)
        actionTitle?.text = resources.getString(R.string.user_personal_info)
        val actionButton = findViewById<View>(R.id.action_bar).findViewById<AppCompatTextView>(R.id.actionbar_other_button)
        actionButton?.visibility = View.VISIBLE
        val actionMenu = findViewById<View>(R.id.action_bar).findViewById<AppCompatImageButton>(R.id.actionbar_back)
        actionMenu?.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initView() {
        // Inside apply, userName, phone and email refer to the bean's properties.
        currentUserInfo!!.apply {

            //会员到期信息
            expiryView = findViewById<TextView>(R.id.userinfo_expiry_text)
            // expiryView must be assigned before this call, because refreshExpiryText uses
            // expiryView!! and would throw on null.
            refreshExpiryText()
            vipView = findViewById<AppCompatTextView>(R.id.userinfo_vip)
            vipView?.setOnClickListener {
                ARouter.getInstance().build("/vip/welcome").navigation()
            }

            //用户名称
            userNameView = findViewById<View>(R.id.userinfo_user_text) as TextView
            // A null or empty user name falls back to the phone number.
            if (this.userName?.isNotEmpty() == true) {
                userNameView?.text = this.userName
            } else {
                userNameView?.text = this.phone

            }
            //用户电话
            phoneView = findViewById<View>(R.id.userinfo_phone_text) as TextView
            // The phone is shown only when it is non-empty and does not contain the text "null";
            // otherwise the layout's default text stays. The email below follows the same rule.
            if (this.phone?.isNotEmpty() == true && !this.phone!!.contains("null")) {
                phoneView?.text = this.phone
            }
            //邮箱账号
            emailView = findViewById<View>(R.id.userinfo_email_text) as TextView
            if (this.email?.isNotEmpty() == true && !this.email!!.contains("null")) {
                emailView?.text = this.email
            }

            feedbackView = findViewById<AppCompatTextView>(R.id.userinfo_feedback)
            // All rows share onClick, which tells them apart by view id.
            feedbackView!!.setOnClickListener(this@UserInfoActivity)
            helperView = findViewById<AppCompatTextView>(R.id.userinfo_helper)
            helperView!!.setOnClickListener(this@UserInfoActivity)
            unregisterView = findViewById<AppCompatTextView>(R.id.userinfo_unregister)
            unregisterView!!.setOnClickListener(this@UserInfoActivity)
            copyCodeButton = findViewById<View>(R.id.userinfo_copyCode) as Button
            copyCodeButton!!.setOnClickListener(this@UserInfoActivity)
            cancelLoginButton = findViewById<View>(R.id.userinf_cancelLogin) as Button
            cancelLoginButton!!.setOnClickListener(this@UserInfoActivity)

            phoneLayout = findViewById<View>(R.id.userinfo_phone) as RelativeLayout
            phoneLayout!!.setOnClickListener(this@UserInfoActivity)
            orderLayout = findViewById<View>(R.id.userinfo_order) as RelativeLayout
            orderLayout!!.setOnClickListener(this@UserInfoActivity)

        }
    }

    /**
     * Builds a WebView, loads the agreement page into it and shows it in a full-screen focusable
     * popup centred over the given view; touches outside the popup dismiss it.
     */
    private fun showAgreement(mActivity: Activity, view: View) {
        val webView = WebViewUtils.webViewSetting(this)
        webView.isFocusable = true
        webView.loadUrl("http://www.vendor.example/document/protocol/user-agreement.html")
        webView.setBackgroundColor(Color.WHITE)
        val popupWindow = PopupWindow(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * Picks one of four label styles from the stored state. With payState 1 and an expiry of
     * tomorrow, the date shows in green. With payState 1 and yesterday, pay_expired shows in red.
     * With payState 0 and a future time, pay_try shows with the date in orange. Anything else,
     * including the defaults 0 and 0, shows pay_try_expired in red.
     */
    private fun refreshExpiryText() {
        val payState = loginSp.getInt("payState", 0)
        val payExpired = loginSp.getLong("payExpired", 0)
        // The date is formatted in the device's default time zone before a branch is chosen, but
        // only the first and third branches use it.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val dateString = formatter.format(payExpired)
        expiryView?.textSize = 15f
        if (payState == 1 && payExpired >= System.currentTimeMillis()) {
            expiryView!!.text = dateString
            expiryView!!.setTextColor(resources.getColor(R.color.textGreen))
        } else if (payState == 1 && payExpired < System.currentTimeMillis()) {
            expiryView!!.text = resources.getString(R.string.pay_expired)
            expiryView!!.setTextColor(resources.getColor(R.color.red))
        } else if (payState == 0 && payExpired > System.currentTimeMillis()) {
            expiryView!!.text = resources.getString(R.string.pay_try, dateString)
            expiryView!!.setTextColor(resources.getColor(R.color.buttonOrange))
        } else {
            expiryView!!.text = resources.getString(R.string.pay_try_expired)
            expiryView!!.setTextColor(resources.getColor(R.color.red))
        }
    }

    /**
     * Maps integer codes to info kinds.
     */
    private enum class UserInfoType(var value: Int) {
        ADDRESS(0),
        EMAIL(1),
        INDUSTRY(2),
        COMPANY(3),
        NONE(4);

        companion object {
            /**
             * Looks up the entry by its code; an unknown code such as 7 gives NONE instead of
             * throwing.
             */
            fun valueOf(value: Int): UserInfoType {
                return values().find { it.value == value } ?: NONE
            }
        }
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onClick(v: View) {
        var passTv = EditText(this)
        passTv.setTextColor(Color.WHITE)
        passTv.isSingleLine = true
        // Ids with no branch here, such as the phone row, do nothing when clicked.
        when (v.id) {
            R.id.userinfo_feedback -> {
                //用户协议和隐私政策
                if (!ClickUtils.isFastClick()) {
                    val view = findViewById<AppCompatTextView>(R.id.userinfo_feedback)
                    showAgreement(this, view)
                }
            }
            R.id.userinfo_phone -> {

            }
            R.id.userinfo_unregister -> {
                //退出登录
                if (!ClickUtils.isFastClick()) {
                    val loginSp = getSharedPreferences(resources.getString(R.string.login_info), Context.MODE_PRIVATE)
                    val userSp = getSharedPreferences(resources.getString(R.string.user_info), Context.MODE_PRIVATE)
                    val loginEd = loginSp.edit()
                    val userEd = userSp.edit()

                    // The logout request is posted on the IO dispatcher. The stored token is
                    // cleared only if postBody does not throw, and a failure is just printed.
                    // Local sign-out below goes ahead at once without waiting for the request.
                    GlobalScope.launch(Dispatchers.IO) {
                        var loginOut = ApiUrls.authLoginUrl + "loginOut"
                        val mBuilder = FormBody.Builder()
                        mBuilder.add("token", token)
                        try {
                            HttpClient.postBody(loginOut, mBuilder.build())
                            loginEd.putString("token", "").apply()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }.start()

                    // Blanks the saved password and user name so they are not filled in again at
                    // the next login.
                    loginEd.putString(resources.getString(R.string.user_pwd), "").apply()
                    loginEd.putString(resources.getString(R.string.user_name), "").apply()

                    userEd.putString(resources.getString(R.string.user_pwd), "").apply()
                    // Removes the stored bean, so a later onCreate of this screen finds no user.
                    PreferenceUtils.removeBean(this, UserInfoBean::class.java)

                    // Skipped when ARouter provides no LoginService, because loginService is then
                    // null.
                    loginService?.showLogin(this, 2)

                    // Opens the login screen by route after local state is cleared.
                    ARouter.getInstance().build("/login/login").navigation()
                }
            }
            R.id.userinfo_helper -> {
                //帮助与返回
                if (!ClickUtils.isFastClick()) {
                    val intent = Intent(this, HelpBackActivity::class.java)
                    startActivity(intent)
                }
            }
            // Unlike the other rows, the order list opens without the fast-click check.
            R.id.userinfo_order -> {
                val intent = Intent(this, BeiDouOrderListActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userinfo)
        MyApplication.getInstance().addActivity(this)
        initActionBar()
        // Must come before the token read and initView; initActionBar is called earlier because it
        // does not use the bean.
        currentUserInfo = PreferenceUtils.getBean(this, UserInfoBean::class.java)
        token = currentUserInfo!!.token
        // The stored values are passed to the sync as its starting state.
        val payState = loginSp.getInt("payState", 0)
        val payExpired = loginSp.getLong("payExpired", 0)
        syncPayState(token, payState, payExpired)
        // Until the sync callback fires, the label shows the state that was already stored.
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
