/*
 * Runs the login screen: it checks that the user has agreed to the agreement, posts the account
 * and password on a worker thread, then stores the token and membership state and opens
 * /main/main. Two SharedPreferences files share the state: "userInfo" holds the remembered
 * credentials and the hasAgree flag, and "loginInfo" holds the token, its expiry, the login mode
 * and the pay fields. onCreate must assign both before any other method reads them. The worker
 * thread never touches views directly; it either posts codes to mHandler, which shows toasts and
 * closes the progress dialog kept in the dialog field, or uses runOnUiThread. When the server
 * fails, an offline login is allowed only if the typed credentials match the remembered ones and
 * the stored token expiry is still in the future.
 */
package com.ralravo.project.tx_login

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.ralravo.project.tx_base.ApiUrls
import com.ralravo.project.tx_base.MyApplication
import com.ralravo.project.tx_base.observer.member.MemberObserver
import com.ralravo.project.tx_common_util.interaction.ClickUtils
import com.ralravo.project.tx_common_util.network.NetworkUtil
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.user.UserInfoUtils
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.tx_common_util.widget.WebViewUtils.webViewSetting
import com.ralravo.project.tx_login.bean.LoginResponse
import com.ralravo.project.tx_login.mode.LoginMode
import com.ralravo.project.tx_login.ui.PopupDialog
import com.ralravo.project.tx_login.ui.SpanHelper
import com.ralravo.project.tx_pay_tools.PayCallback
import com.ralravo.project.tx_pay_tools.TxPayManager
import com.ralravo.project.txhttputil._postSync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.FormBody

/**
 * The class is registered under this ARouter route, so other screens open it by path through
 * ARouter.
 */
@Route(path = "/login/login")
class LoginActivity : BaseActivity() {
    /**
     * Flipped only by togglePasswordVisible and always matches the transformation method on the
     * password field; false matches the hidden state that initData sets.
     */
    private var isPasswordVisible = false//密码是否可见
    /**
     * Progress dialog for an online login: onLoginClick creates it and cancelLoginDialog sets it
     * back to null, but only when it was still showing.
     */
    private var dialog: AlertDialog? = null
    /**
     * The "userInfo" preferences (userName, password, hasAgree); they are lateinit and assigned in
     * onCreate, so reading them earlier throws.
     */
    private lateinit var userInfoRecord: SharedPreferences
    /**
     * The "loginInfo" preferences: token, expire as epoch milliseconds, state as a LoginMode
     * value, and payState and payExpired for the membership query.
     */
    private lateinit var loginTokenRecord: SharedPreferences
    /**
     * The password saved by the last successful login, read once in onCreate; it is empty when
     * none was saved, and offline login needs it to be non-empty.
     */
    private lateinit var recordPassWord: String

    companion object {
        /**
         * Request codes for ARouter navigation; onActivityResult matches each one together with
         * result code 1 (register) or 2 (find password).
         */
        val REGISTER_REQUEST = 1
        val FIND_PASSWORD_REQUEST = 2
        /**
         * Message codes for mHandler, sent from the login worker thread.
         */
        val HANDLER_CANCEL_DIALOG = 1
        val HANDLER_SHOW_PASSWORD = 2
        val HANDLER_SERVER_ERROR = 3
        val HANDLER_PASSWORD_RETRAY_ERROR = 4
        /**
         * Lives in the companion, so it is shared by every instance; onCreate overwrites it with
         * the stored name ("" if none), and a successful login sets it to the typed name.
         */
        var recordUserName: String = "游客"
    }

    /**
     * handler处理
     * 1取消登陆框,2账号或者密码错误,3服务器错误,4登陆失败次数过多
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    /**
     * Bound to the main looper so the worker thread in performLogin can trigger toasts and dialog
     * dismissal safely on the UI thread.
     */
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Every error branch ends with cancelLoginDialog, so a HANDLER_CANCEL_DIALOG sent
            // right after it finds dialog already null and does nothing.
            when (msg.what) {
                HANDLER_CANCEL_DIALOG -> {
                    cancelLoginDialog()
                }

                HANDLER_SHOW_PASSWORD -> {
                    Toast.makeText(this@LoginActivity, "用户名或密码错误！", Toast.LENGTH_LONG).show()
                    cancelLoginDialog()
                }

                HANDLER_SERVER_ERROR -> {
                    Toast.makeText(this@LoginActivity, "服务器异常,请检查网络后重试,或尝试找回密码", Toast.LENGTH_LONG).show()
                    cancelLoginDialog()
                }

                HANDLER_PASSWORD_RETRAY_ERROR -> {
                    Toast.makeText(this@LoginActivity, "账号或密码错误多次，请明天再尝试。", Toast.LENGTH_LONG).show()
                    cancelLoginDialog()
                }
            }
        }
    }
    /**
     * 登陆方法
     */
    @RequiresApi(9)
    private fun login(userName: String, passWord: String, dialog: AlertDialog) {
        // 开启工作线程联网
        val activity = this
        // Runs the login on a plain background thread because the request is synchronous; every UI
        // effect inside goes through mHandler or runOnUiThread.
        Thread {
            performLogin(userName, passWord, activity, dialog)
        }.start()
    }
    /**
     * 执行登陆操作
     */
    private fun performLogin(userName: String, passWord: String, activity: LoginActivity, dialog: AlertDialog) {
        // Holds the first failure from either try block; a non-null value later turns code into
        // 6666 unless code already holds one of the two special values.
        var exception: Exception? = null
        // Starts at 1, so a request that fails before parsing can never count as success (0).
        var code: Int = 1
        // Token lifetime in minutes, as the ×60×1000 conversions below show.
        var expire: Long = 0
        //注销冻结的截止时间
        var cancelTime: String = ""
        //创建服务端参数
        val loginUrl = ApiUrls.authLoginUrl + "login"
        // Form-encoded body with the fields account and password.
        val bodyBuilder = FormBody.Builder()
        bodyBuilder.add("account", userName).add("password", passWord)
        var token: String = ""
        var response: LoginResponse? = null
        //获取登陆返回的状态码（是否登陆成功）
        try {
            // The body string is parsed by Gson; if the result is null, `!!` throws, the throw is
            // caught below and the login is treated as failed.
            val s1 = _postSync(loginUrl, bodyBuilder.build())
            response = Gson().fromJson(s1, LoginResponse::class.java)
            code = response!!.code
            //获取到期时间
            expire = response.data.expireTime
        } catch (e: Exception) {
            // Resets expire so no partial value leaks into later computations.
            expire = 0L
            exception = e
        }
        //获取登陆后的用户信息
        if (exception == null) {
            // Reads data even when code is non-zero; if data is missing the throw lands here,
            // while code keeps the server's value.
            try {
                val userInfo = response!!.data
                token = userInfo.token
                cancelTime = userInfo.cancellationTime.toString()
                // The token goes to TxPayManager before code is checked, so this also happens on a
                // failed login.
                TxPayManager.setToken(token)
                // Absolute expiry in milliseconds; for example, expire = 30 gives now + 1,800,000.
                userInfo.expiredAt = System.currentTimeMillis() + 60 * expire * 1000
                // User info is saved only for a successful code 0.
                if (code == 0) {
                    UserInfoUtils.saveUserInfo(activity, userInfo)
                }
            } catch (e: Exception) {
                exception = e
            }
        }
        //出现异常时,除账号冻结和错误次数过多外,均按服务器异常处理
        if (exception != null) {
            // A failure while the code is 12055 (frozen) or 120051 (too many tries) keeps that
            // code so the user sees the specific message. For example, a network error leaves code
            // at 1, which becomes 6666 and triggers the offline check.
            if (code != 12055 && code != 120051) {
                code = 6666
            }
            exception.printStackTrace()
        }

        //登陆成功，跳转主界面
        if (code == 0) {
            //更新用户名密码
            userInfoRecord.edit().putString("userName", userName).putString("password", passWord).apply()
            //更新token
            val localExpireTime = System.currentTimeMillis() + expire * 60L * 1000
            // Stores the token, its expiry (same formula as expiredAt) and the Normal mode; the
            // offline branch later compares the current time against this "expire" value.
            loginTokenRecord.edit().putString("token", token).putLong("expire", localExpireTime)
                    .putInt("state", LoginMode.Normal.value).apply()
            // Updates the shared name, so a later offline check in this process matches against
            // this account.
            recordUserName = userName
            // Token sync starts asynchronously; this thread does not wait for it.
            activity.appendUserIdCode(token, localExpireTime)
            //根据会员状态进入主界面
            val payState = loginTokenRecord.getInt("payState", 0)
            val payExpired = loginTokenRecord.getLong("payExpired", 0L)
            // The membership query runs synchronously on this worker thread, seeded with the
            // cached payState and payExpired.
            val payResult = TxPayManager.queryPayState(token, payState, payExpired)
            // States 0 and 1 are stored as returned; states 2, 3 and 5 are stored as payState 0
            // (non-member); state 4 keeps the user on this screen with the server error toast.
            when (val state = payResult.state) {
                0, 1 -> {
                    // Only state 1 counts as a member: 0 gives setNonMember(true) and 1 gives
                    // setNonMember(false).
                    MemberObserver.setNonMember(state != 1)
                    loginTokenRecord.edit().putLong("payExpired", payResult.expiredTime)
                            .putInt("payState", state).apply()
                    // Navigation is started from the worker thread; the dialog dismissal is posted
                    // to the main thread before finish().
                    ARouter.getInstance().build("/main/main")
                            .withInt("loginMode", LoginMode.Normal.value).navigation()
                    mHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG)
                    activity.finish()
                }

                2, 3, 5 -> {
                    MemberObserver.setNonMember(true)
                    loginTokenRecord.edit().putLong("payExpired", payResult.expiredTime)
                            .putInt("payState", 0).apply()
                    ARouter.getInstance().build("/main/main")
                            .withInt("loginMode", LoginMode.Normal.value).navigation()
                    mHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG)
                    activity.finish()
                }

                4 -> {
                    // The second message finds the dialog already cleared by the first.
                    mHandler.sendEmptyMessage(HANDLER_SERVER_ERROR)
                    mHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG)
                }
            }
        } else {
            //根据不同的登陆结果返回不同的界面
            when (code) {
                //账号被冻结
                12055 -> {
                    // Builds views, so it must run on the UI thread; it dismisses the passed-in
                    // dialog directly instead of going through mHandler.
                    activity.runOnUiThread {
                        //关闭登录动画
                        dialog.dismiss()
                        //弹出提示窗，点击可拨打客服电话
                        val view = TextView(activity);
                        // Colours the phone number inside the message; cancelTime is
                        // cancellationTime.toString() from the response, or "" if that was never
                        // read.
                        view.text = SpanHelper.colorize(
                                "您的账号处于注销账号冻结状态，您可以在" + cancelTime + "之前，通过客服热线 0000-00000000 撤销注销账号申请。", "0000-00000000",
                                resources.getColor(R.color.textblue)
                        )
                        view.textSize = 16f;
                        view.setPadding(40, 10, 40, 10)
                        view.setTextColor(resources.getColor(R.color.black))
                        val builder = AlertDialog.Builder(activity)
                        val newDialog = builder
                                .setTitle("账号登录失败")
                                .setView(view)
                                .setPositiveButton(R.string.ok) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .create()
                        newDialog.show()
                        // A tap anywhere on the text opens the dialer with the number filled in;
                        // ACTION_DIAL only shows the number and places no call on its own.
                        view.setOnClickListener {
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data = Uri.parse("tel:0000-00000000")
                            intent.data = data
                            activity.startActivity(intent)
                        }
                    }
                }

                //登陆失败，尝试使用离线登陆
                else -> {
                    // Epoch milliseconds written by the last successful login; 0 if there was
                    // none, so the time check below fails and the server error toast is shown.
                    val expiredAt = loginTokenRecord.getLong("expire", 0)
                    //6666代表服务器异常,尝试使用离线登陆
                    if (code == 6666 && recordUserName != "") {
                        //有记录的密码时才尝试离线登陆
                        if (recordPassWord != "") {
                            //还未到离线过期时间
                            if (System.currentTimeMillis() < expiredAt) {
                                // 登陆密码和上次一致,才允许登陆
                                if (passWord == recordPassWord && userName == recordUserName) {
                                    //跳转主界面
                                    ARouter.getInstance().build("/main/main")
                                            .withInt("loginMode", LoginMode.Offline.value).navigation()
                                    //离线信息保存
                                    loginTokenRecord.edit().putInt("state", LoginMode.Offline.value).apply()
                                }
                                //密码错误，发送离线登陆密码错误消息
                                else {
                                    // Server unreachable, token still valid, but the typed
                                    // credentials differ from the remembered ones.
                                    mHandler.sendEmptyMessage(HANDLER_SHOW_PASSWORD)
                                }
                            } else {
                                // The remembered token has expired, so offline login is refused.
                                mHandler.sendEmptyMessage(HANDLER_SERVER_ERROR)
                            }
                            //发送取消Dialog信息
                            mHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG)
                            // Reached on every offline attempt (code 6666, remembered name and
                            // password both non-empty); returning skips the generic error messages
                            // below.
                            return
                        }
                    }
                    //登陆失败次数过多
                    if (code == 120051) {
                        // 120051 shows the too-many-attempts toast; any other code, including 6666
                        // without a remembered password, shows the wrong-credentials toast.
                        mHandler.sendEmptyMessage(HANDLER_PASSWORD_RETRAY_ERROR)
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_SHOW_PASSWORD)
                    }
                    mHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG)
                }
            }
        }
    }

    /**
     * 初始化隐私权dialog
     */
    private fun privacyDialogCreate() {
        // Consent dialog opened from the checkbox; both buttons write hasAgree and set the
        // checkbox to match, so the checkbox always reflects the stored choice after either button
        // is pressed.
        val view = View.inflate(this, R.layout.dialog_privacy, null)
        val builder = AlertDialog.Builder(this).setView(view)
        val dialog = builder.create()
        val txtTitle = view.findViewById<AppCompatTextView>(R.id.privacy_message)
        val cancel = view.findViewById<AppCompatTextView>(R.id.privacy_disagree)
        val ok = view.findViewById<AppCompatTextView>(R.id.privacy_agree)
        //对应的文字点击初始化
        cancel.setOnClickListener {
            // Refusing clears consent, so the next login tap shows the agreement popup again.
            userInfoRecord.edit().putBoolean("hasAgree", false).apply()
            findViewById<AppCompatCheckBox>(R.id.login_agree).setChecked(false)
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        ok.setOnClickListener {
            userInfoRecord.edit().putBoolean("hasAgree", true).apply()
            findViewById<AppCompatCheckBox>(R.id.login_agree).setChecked(true)
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        //获取隐私权策里面的隐私协议中需要在对应位置添加点击事件
        val privacyText = resources.getString(R.string.privacy_message)
        // The clickable range runs from the first 《 to the first 》 inclusive; the end is +1
        // because span ends are exclusive. For example, in "请阅读《隐私政策》", 《 is at 3 and 》 at 8,
        // giving the span 3..9. The string resource must contain both brackets, with 《 first.
        val startPrivacy = privacyText.indexOf("《", 0, true)
        val endPrivacy = privacyText.indexOf("》", 0, true)
        val privacySpannableString = SpannableString(privacyText)
        // Tapping the bracketed title opens the page in an external browser through ACTION_VIEW.
        privacySpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //点击事件,打开用户隐私权策略
                val url = Uri.parse("http://www.app.example/document/protocol/user-agreement.html");
                val intent = Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }

            // The link text stays blue without an underline.
            override fun updateDrawState(ds: TextPaint) {
                //是否显示下划线
                ds.isUnderlineText=false
                ds.color = resources.getColor(R.color.textblue)
            }
        }, startPrivacy, endPrivacy+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        //根据设定好的spanable初始化
        txtTitle.text = privacySpannableString
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod; the
        // transparent highlight hides the press colour.
        txtTitle.movementMethod = LinkMovementMethod.getInstance()
        txtTitle.highlightColor = resources.getColor(R.color.transparency)
        dialog.show()
        // On dismiss, the inflated content view is removed from the dialog's container.
        dialog.setOnDismissListener {
            //移除内部视图
            val parent = view.parent as ViewGroup
            parent.removeView(view)
        }
        //隐私权策dialog去除外部点击
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * 隐私权策中的隐私协议链接
     */
    private fun privacyPopup(view: View) {
        // Shows the page in a full-screen WebView inside a focusable PopupWindow anchored to the
        // tapped view.
        val web: WebView = webViewSetting(this)
        web.isFocusable = true
        web.loadUrl("http://www.app.example/document/protocol/user-agreement.html")
        web.setBackgroundColor(Color.WHITE)
        val popupWindow = PopupWindow(web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * 协议弹窗弹出
     */
    private fun showPrivacyPopup() {
        // The agreement popup is non-cancelable and 76% of the screen width, so only its two
        // buttons can close it.
        val contentView = View.inflate(this, R.layout.dialog_agreement, null)

        val customDialog = PopupDialog.Builder(this)
            .setContentView(contentView)
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .setWidthRatio(0.76f)
            .setGravity(Gravity.CENTER)
            .create()
        customDialog.show()

        // Adds tappable links inside the agreement text; the dialog is passed along with the text
        // view.
        SpanHelper.setAgreementLinks(
            this,
            this.resources.getString(R.string.agreement_content),
            contentView.findViewById<TextView>(R.id.dialog_agreement_content),
            customDialog
        )

        //初始化点击关闭粘性提示框
        contentView.findViewById<TextView>(R.id.dialog_disagree_deal).setOnClickListener {
            // Closing without agreeing writes nothing, so onLoginClick opens this popup again on
            // the next tap.
            dismissCustomDialog(customDialog, it)
        }

        //初始化点击同意协议，并且恢复用户可用
        val activity = this
        // `this` is captured as activity so the click lambda can pass the activity on.
        contentView.findViewById<TextView>(R.id.dialog_consent_deal).setOnClickListener {
            consentAgreement(activity, customDialog, it)
        }
    }

    /**
     * 取消关闭协议粘性提示框
     */
    private fun dismissCustomDialog(customDialog: PopupDialog, view: View) {
        customDialog.dismiss()
    }

    /**
     * 同意关闭协议粘性提示框
     */
    private fun consentAgreement(thisLogin: LoginActivity, customDialog: PopupDialog, view: View) {
        // Saves consent first, then checks the box, so the box and the stored flag stay in step.
        thisLogin.userInfoRecord.edit().putBoolean("hasAgree", true).apply()
        thisLogin.findViewById<AppCompatCheckBox>(R.id.login_agree).isChecked = true
        customDialog.dismiss()
    }

    /**
     * 检查是否同意协议
     */
    private fun startCheckPrivacy() {
        // Called from onCreate; the popup appears only while no consent has been stored.
        val hasAgree = userInfoRecord.getBoolean("hasAgree", false)
        if (!hasAgree) {
            showPrivacyPopup()
        }
    }

    /**
     * 用户协议弹窗
     */
    private fun tiaokuanPopup(view: View) {
        // Same full-screen WebView popup as privacyPopup, loading the terms page.
        val web: WebView = webViewSetting(this)
        web.isFocusable = true
        web.loadUrl("http://help.app.example/agreement/index.html")
        web.setBackgroundColor(Color.WHITE)
        val popupWindow = PopupWindow(web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isOutsideTouchable = true
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     *  登陆凭证处理
     *
     *  token:登陆凭证
     *  expiredTime:凭证的到期时间戳
     **/
     private fun appendUserIdCode(token: String, expiredTime: Long) {
         // Runs on GlobalScope with the IO dispatcher, so it is not tied to this activity's
         // lifecycle and keeps running after finish().
         GlobalScope.launch(Dispatchers.IO) {
             syncLoginToken(token, expiredTime, this@LoginActivity)
        }
    }

     /**
      * 自动登录检查
      */
     private fun autoLgoinCheck() {
         // When the stored state equals 3, it fires the login button's handler, which applies the
         // same consent, network and empty-field checks as a manual tap.
         if (loginTokenRecord.getInt("state", 0) == 3) {
             // 自动登录
             findViewById<AppCompatButton>(R.id.login_login_button).callOnClick()
         }
     }

    /**
     * 取消Dialog
     */
    private fun cancelLoginDialog() {
        // Runs on the main thread through mHandler; it returns early for a destroyed activity and
        // clears the field only after an actual dismiss.
        dialog?.let {
            if (this.isDestroyed) {
                return
            }
            if (it.isShowing) {
                it.dismiss()
                dialog = null
            }
        }
    }

    /**
     * The sequence runs: window feature, brought-to-front check, preferences, layout, consent
     * check, then view wiring.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must be called before any content is added to the window, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // A relaunch that only brought an existing task to the front finishes at once and skips
        // setup, so the lateinit fields stay unassigned in that instance.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish();
            return;
        }
        // Registers with the application so exitApp can close this screen.
        MyApplication.getInstance().addActivity(this)
        userInfoRecord = getSharedPreferences("userInfo", MODE_PRIVATE)
        loginTokenRecord = getSharedPreferences("loginInfo", MODE_PRIVATE)
        // Empty-string defaults mean "nothing remembered": the fields are not prefilled and
        // offline login is not possible.
        recordUserName = userInfoRecord.getString("userName", "")!!
        recordPassWord = userInfoRecord.getString("password", "")!!
        // The layout must be set before startCheckPrivacy and initData, because both look up
        // views.
        setContentView(R.layout.activity_login)
        // 检查协议
        startCheckPrivacy()
        // 初始化数据
        initData()
    }

    // 输入的用户名和密码都不为空
    private fun checkEmpty(): Boolean {
        // Compares against "" only, so whitespace-only input passes.
        return findViewById<AppCompatEditText>(R.id.login_user_name).text.toString() != "" &&
                findViewById<AppCompatEditText>(R.id.login_user_password).text.toString() != ""
    }

    // 退出程序
    private fun exit() {
        // Needs two back presses within 2000 ms; exitTime starts at 0, so the first press always
        // shows the hint.
        if (System.currentTimeMillis() - exitTime > 2000) {
            val toast = Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.show()
            exitTime = System.currentTimeMillis()
        } else {
            MyApplication.getInstance().exitApp()
        }
    }

    /**
     * 初始化数据
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @RequiresApi(9)
    fun initData() {
        //隐藏顶栏
        supportActionBar?.setHomeButtonEnabled(false)
        // The action bar is hidden because the layout has its own header controls.
        supportActionBar?.hide()
        //自动写入记录的用户名
        if (recordUserName != "") {
            // The name field is prefilled only when a name was remembered.
            findViewById<AppCompatEditText>(R.id.login_user_name).setText(recordUserName)
        }
        //有记录的用户名时写入记录的密码
        if (recordUserName != "") {
            // The password is prefilled only when a name was remembered.
            val text = findViewById<AppCompatEditText>(R.id.login_user_password)
            text.setText(recordPassWord)
        }

        // 支付成功后保存会员状态和到期时间
        TxPayManager.initPay(this).initPayCallback(object : PayCallback {
            override fun onCancel() {
            }

            override fun onTokenUpdate(token: String) {
            }

            override fun error() {
            }

            override fun onPaySuccess(expiredTime: Long, orderId: String) {
                loginTokenRecord.edit().putInt("payState", 1)
                        .putLong("payExpired", expiredTime).apply()
            }
        })

        //修复页面:出现一直登陆不了的,引导进去清空缓存
        findViewById<LinearLayout>(R.id.login_repair).setOnClickListener {view->
            showRepairDialog(this,view)
        }

        //点击注册
        findViewById<AppCompatTextView>(R.id.login_fast_register).setOnClickListener {view ->
            openRegister(view)
        }
        //点击忘记密码
        findViewById<AppCompatTextView>(R.id.login_find_password).setOnClickListener {view ->
            openFindPassword(this,view)
        }
        //点击后清空用户名
        findViewById<AppCompatImageView>(R.id.login_username_cancel).setOnClickListener {view ->
            clearUsername(this,view)
        }
        //密码默认不可见
        findViewById<AppCompatEditText>(R.id.login_user_password).transformationMethod = PasswordTransformationMethod.getInstance()
        // The closed-eye icon matches isPasswordVisible = false.
        findViewById<AppCompatImageView>(R.id.login_password_visible).setImageResource(R.drawable.login_eye_close)
        findViewById<AppCompatImageView>(R.id.login_password_visible).setOnClickListener {view ->
            togglePasswordVisible(this,view)
        }
        //登陆按钮
        findViewById<AppCompatButton>(R.id.login_login_button).setOnClickListener {view ->
            onLoginClick(this,view)
        }
        //隐私协议
        findViewById<TextView>(R.id.login_yinsi).setOnClickListener {view ->
            onPrivacyClick(this,view)
        }
        //用户协议
        findViewById<TextView>(R.id.login_tiaokuan).setOnClickListener {view ->
            onTermsClick(this,view)
        }
        //用户同意
        findViewById<AppCompatCheckBox>(R.id.login_agree).setOnClickListener {view ->
            onAgreeClick(this,view)
        }
        // Reflects the stored consent; setting isChecked in code does not fire the
        // OnClickListener, so privacyDialogCreate is not opened here.
        findViewById<AppCompatCheckBox>(R.id.login_agree).isChecked =
            userInfoRecord.getBoolean("hasAgree", false)
    }

    /**
     * 打开修复弹窗
     */
    private fun showRepairDialog(thisLogin: LoginActivity, view: View) {
        // The dialog shows instructions and an image in a scroll view; the "修复" button opens the
        // system app details page for this package.
        val scrollView = NestedScrollView(thisLogin)
        val imageView = AppCompatImageView(thisLogin)
        imageView.setImageDrawable(thisLogin.resources.getDrawable(R.drawable.delcache_small, null))
        scrollView.addView(imageView)
        val alertDialog = AlertDialog.Builder(thisLogin)
                .setTitle("温馨提示")
                .setMessage("出现无法登录、进入黑屏等情况，点击修复进入应用详情界面，进行如下操作：\n1、点击存储；\n2、点击清空缓存；\n3、点击删除数据；\n，详细咨询")
                .setView(scrollView)
                .setPositiveButton("修复") { dialogInterface, i ->
                    val intent = Intent()
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    // A "package:" URI selects this app's own settings page.
                    intent.data = Uri.parse("package:" + this.packageName)
                    this.startActivity(intent)
                    dialogInterface.dismiss()
                }
                .setNegativeButton("取消") { dialog, i -> dialog.dismiss() }
                .create()
        alertDialog.show()
    }

    /**
     *  打开注册页面
     */
    private fun openRegister(view:View) {
        // A request code is passed so the result comes back to onActivityResult.
        ARouter.getInstance().build("/login/register").navigation(this, REGISTER_REQUEST)
    }

    /**
     *  打开重置密码页面
     */
    private fun openFindPassword(thisLogin: LoginActivity,view:View) {
        ARouter.getInstance().build("/login/forget_pwd").navigation(thisLogin, FIND_PASSWORD_REQUEST, object : NavCallback() {
            override fun onFound(postcard: Postcard?) {
                // Posted with runOnUiThread so the toast shows on the main thread, whichever
                // thread ARouter calls onFound on.
                this@LoginActivity.runOnUiThread { toastNotLoggedIn(thisLogin) }
            }
            override fun onLost(postcard: Postcard?) {
            }

            override fun onArrival(postcard: Postcard?) {
            }

            override fun onInterrupt(postcard: Postcard?) {
            }
        })
    }

    private fun toastNotLoggedIn(thisLogin: LoginActivity) {
        Toast.makeText(thisLogin, "未登录，不能使用反馈信息页面", Toast.LENGTH_SHORT).show()
    }

    /**
     *  清空用户名
     */
    private fun clearUsername(thisLogin: LoginActivity,view:View) {
        // Only the name field is cleared; the password field keeps its text.
        thisLogin.findViewById<AppCompatEditText>(R.id.login_user_name).setText("")
    }

    /**
     *  切换密码可见性
     */
    private fun togglePasswordVisible(thisLogin: LoginActivity,view:View) {
        // HideReturnsTransformationMethod shows plain text; PasswordTransformationMethod masks it
        // again.
        if (!this.isPasswordVisible) {
            thisLogin.findViewById<AppCompatEditText>(R.id.login_user_password).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            thisLogin.findViewById<AppCompatImageView>(R.id.login_password_visible).setImageResource(R.drawable.login_eye_open)
            this.isPasswordVisible = true
        } else {
            thisLogin.findViewById<AppCompatEditText>(R.id.login_user_password).transformationMethod =
                PasswordTransformationMethod.getInstance()
            thisLogin.findViewById<AppCompatImageView>(R.id.login_password_visible).setImageResource(R.drawable.login_eye_close)
            this.isPasswordVisible = false
        }
    }

    /**
     *  登陆点击事件-检查登录信息
     */
    private fun onLoginClick(thisLogin: LoginActivity,view:View) {
        // Checks run in order: consent, network, non-empty fields; only when all pass is the
        // progress dialog shown and login started.
        if (!thisLogin.userInfoRecord.getBoolean("hasAgree", false)) {
            thisLogin.showPrivacyPopup()
        } else {
            // 网络可用时在线登陆,否则直接以非会员身份进入
            if (NetworkUtil.isNetworkAvailable(thisLogin)) {
                //用户名密码不为空,并且已经同意协议状态下,登录框打开
                if (thisLogin.checkEmpty()) {
                    // The dialog is stored before show(); if building it throws, dialog keeps its
                    // earlier value, null when none was set, and the let below then starts no
                    // login.
                    try {
                        val dialogTmp = AlertDialog.Builder(thisLogin)
                                .setView(ProgressBar(thisLogin, null))
                                .setMessage("正在登录中...")
                                .create()
                        thisLogin.dialog = dialogTmp
                        dialogTmp.setCanceledOnTouchOutside(false)
                        dialogTmp.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The same dialog is passed to login so the frozen-account branch can dismiss
                    // it directly.
                    thisLogin.dialog?.let {
                        // 调用登陆方法
                        thisLogin.login(thisLogin.findViewById<AppCompatEditText>(R.id.login_user_name).text.toString(),
                                thisLogin.findViewById<AppCompatEditText>(R.id.login_user_password).text.toString(),
                                it
                        )
                    }
                } else {
                    ToastUtils.showToast(thisLogin, "请检查用户名密码是否为空", 2000L)
                }
            }else {
                // Without network there is no credential check: the user enters as a non-member,
                // with payState 5 and payExpired 0.
                try{
                    MemberObserver.setNonMember(true)
                    thisLogin.loginTokenRecord.edit().putLong("payExpired", 0L)
                        .putInt("payState", 5).apply()
                    ARouter.getInstance().build("/main/main").navigation()
                    mHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG)
                    mHandler.sendEmptyMessage(HANDLER_CANCEL_DIALOG)
                }catch (e:Exception){
                    ToastUtils.showToast(thisLogin, "登录失败", 2000L)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     *  隐私协议点击事件
     */
    private fun onPrivacyClick(thisLogin: LoginActivity ,view:View) {
        // isFastClick filters out repeated taps so multiple WebView popups are not stacked.
        if (!ClickUtils.isFastClick()) {
            val txtPrivacy = thisLogin.findViewById<TextView>(R.id.login_yinsi)
            thisLogin.privacyPopup(txtPrivacy)
        }
    }

    /**
     *  用户协议点击事件
     */
    private fun onTermsClick(thisLogin: LoginActivity,view:View){
        if (!ClickUtils.isFastClick()) {
            val txtPrivacy = thisLogin.findViewById<TextView>(R.id.login_tiaokuan)
            thisLogin.tiaokuanPopup(txtPrivacy!!)
        }
    }

    /**
     *  用户同意事件
     */
    private fun onAgreeClick(thisLogin: LoginActivity,view:View){
        // Every tap opens the consent dialog, whatever the current checked state; the dialog's
        // buttons then set the final state.
        thisLogin.privacyDialogCreate()
    }

    /**
     * requestCode:源界面
     * resultCode:结果码
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            //注册界面的用户名
            if (requestCode == REGISTER_REQUEST && resultCode == 1) {
                val userName = data.getStringExtra("userName")
                if (userName != null && userName != "" && userName.contains("&")) {
                    ToastUtils.showToast(this, "注册成功", 2000L)
                    findViewById<AppCompatEditText>(R.id.login_user_name).setText(userName.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]) // 取&之前的账号
                    findViewById<AppCompatEditText>(R.id.login_user_password).setText("") // 密码输入置空
                }
            }
            // After a password reset the "&" is optional; "bob" fills the name field with "bob",
            // and "bob&x" fills it with the text before the first "&".
            if (requestCode == FIND_PASSWORD_REQUEST && resultCode == 2) {
                val userName = data.getStringExtra("userName")
                if (userName != null && userName != "") {
                    ToastUtils.showToast(this, "修改密码成功", 2000L)
                    findViewById<AppCompatEditText>(R.id.login_user_name).setText(userName.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]) // 取&之前的账号
                    findViewById<AppCompatEditText>(R.id.login_user_password).setText("") // 密码输入置空
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Time of the last back press; 0 makes the first press always show the hint.
     */
    private var exitTime: Long = 0L

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back presses go only to exit() and never reach super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            exit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
