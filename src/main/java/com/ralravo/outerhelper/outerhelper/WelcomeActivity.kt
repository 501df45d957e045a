/*
 * Splash screen that fetches a remote XML config, then either shows a start-up ad with a skip
 * countdown or goes straight on to the next screen. onCreate sets up the managers and calls
 * checkAdver, which parses the config on a worker thread and posts its choice back to the UI
 * thread. Here, initView shows the ad, while crashRepairDialog may first offer a repair dialog
 * before routing. Every path ends in goTomain, which picks MainActivity or LoginActivity from the
 * saved token and its expiry. The countdown handler, the skip button and a tap on the ad image can
 * each call goTomain, so pending ticks are removed before the button or the tap calls it.
 */
package com.ralravo.outerhelper.outerhelper

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.view.Window
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ralravo.outerhelper.outerhelper.R
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.databases.RecyclerHelper
import com.ralravo.outerhelper.outerhelper.databases.UmengAnalyticsHelper
import com.ralravo.outerhelper.outerhelper.enums.UmengAnalytics
import com.ralravo.outerhelper.outerhelper.mainmap.MainActivity
import com.ralravo.outerhelper.outerhelper.settings.MapConfigManager
import com.ralravo.outerhelper.outerhelper.settings.UserManager
import com.ralravo.outerhelper.outerhelper.utils.CrashTagHelper
import com.ralravo.outerhelper.outerhelper.utils.XmlConfigParser
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.network.NetworkUtil
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.project.tx_common_util.widget.MyWebView
import com.ralravo.project.tx_common_util.widget.ToastUtils
import com.ralravo.project.tx_location.LocationOptionsManager
import com.ralravo.project.tx_login.LoginActivity
import com.ralravo.project.tx_login.mode.LoginMode
import com.ralravo.project.tx_login.ui.PopupDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The router can open this activity by its path as well as by an explicit Intent.
 */
@Route(path = "/welcome/welcome")
class WelcomeActivity : BaseActivity(), OnClickListener {
    private var web: MyWebView? = null
    private var advertising_bg: ImageView? = null
    private var settings: WebSettings? = null
    private var button: TextView? = null
    /**
     * Set to true by showErrorPage and to false by hideErrorPage.
     */
    private var mIsErrorPage = false
    private var mErrorView: View? = null

    /**
     * Parsed config, written on the worker thread in checkAdver and read on the UI thread by
     * initView and the ad-image click listener.
     */
    private var mHashMap: HashMap<String, String>? = null
    var sharedPreferences: SharedPreferences? = null
    private val HTTPCustomer = "http://appupdate.example/app/config/version.xml"

    val loginService: LoginService by lazy { ARouter.getInstance().navigation(LoginService::class.java) }

    /**
     * Filled from the "advurl" entry by initAdvanceBoard.
     */
    private var DEFAULT_LINK = ""

    /**
     * 跳过按钮的倒计时秒数
     */
    private var DEFAULT_TIME_DELAY = 3

    private val CHANGE_TIME = 1

    /**
     * Message 100 is one countdown tick. Starting from 3, the first tick is sent 1 s after
     * initView and shows 3, then 2 and 1 a second apart, and at 0 calls goTomain, about 4 s after
     * the ad appears.
     */
    private val handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            if (msg.what == 100) {
                if (DEFAULT_TIME_DELAY > 0) {
                    button!!.text = "$DEFAULT_TIME_DELAY" + " S 跳过"
                    DEFAULT_TIME_DELAY--
                    sendEmptyMessageDelayed(100, 1000)

                } else {
                    // Any exception from goTomain is caught and discarded here.
                    try {
                        goTomain()
                    } catch (e: Exception) {
                    }
                }
            }

        }
    }
    /**
     * 判断是否应该显示广告，如果一切成功显示的话。
     */
    private fun checkAdver(){
        // HttpURLConnection can't be used on the main thread, so the request runs on its own
        // thread and each UI change is posted back with runOnUiThread.
        Thread(object :Runnable{
            override fun run() {
                try {
                    val url = URL(DataBasesTools.MarkerIconRegistry.updateUrl)
                    val httpURLConnection = url.openConnection() as HttpURLConnection
                    // The 3 s connect and read limits bound how long the splash waits before the
                    // catch branch routes onward without an ad.
                    httpURLConnection.connectTimeout = 3000
                    httpURLConnection.readTimeout = 3000
                    httpURLConnection.requestMethod = "GET"
                    val inputStream = httpURLConnection.inputStream
                    mHashMap = (XmlConfigParser.parseXml(inputStream))
                    mHashMap?.let { hashMap ->
                        val startAds = hashMap["startAds"]
                        // Ads are considered only when startAds is exactly "1"; any other value or
                        // a missing entry takes the no-ad path.
                        if (!startAds.isNullOrEmpty() && startAds == "1") {
                            // The roll is 0..99 and an ad is chosen when it is <= startRandom. For
                            // example, "30" passes on 0..30, which is 31 of 100 values, and "0"
                            // still passes once in 100. A value that isn't an integer makes toInt
                            // throw, which lands in the catch below.
                            val radomNumber = (Math.random() * 100).toInt()
                            val startRandomString = hashMap["startRandom"]
                            if (!startRandomString.isNullOrEmpty() && radomNumber <= startRandomString.toInt()) {
                                val startImage = hashMap["startImage"]
                                if (!startImage.isNullOrEmpty()) {
                                    // The ad is shown only when a startImage value is present as
                                    // well.
                                    runOnUiThread { initView() }
                                } else {
                                    runOnUiThread { crashRepairDialog { goTomain() } }
                                }
                                // These returns skip the null check below once a decision has been
                                // posted.
                                return
                            }
                            runOnUiThread { crashRepairDialog { goTomain() } }
                            return
                        } else {
                            runOnUiThread { crashRepairDialog { goTomain() } }
                        }
                    }
                    // A null result from the parser also leads to the no-ad path.
                    if (mHashMap == null) {
                        runOnUiThread { crashRepairDialog { goTomain() } }
                    }
                } catch (e: Exception) {
                    // Network, parse or number errors all fall back to the repair check and
                    // routing.
                    runOnUiThread { crashRepairDialog { goTomain() } }
                }
            }
        }).start()
    }

    /**
     * 如果上次异常退出，先弹出修复对话框，否则直接执行 action
     */
    private fun crashRepairDialog(action: () -> Unit) {
         // The crash tag marks an abnormal exit last time. Both dialog buttons run action and
         // dismiss, and with no tag, action runs at once.
         if (CrashTagHelper.getCrashTag(applicationContext)) {
             val dialogView = View.inflate(this, R.layout.dialog_repair, null)
             val dialog = PopupDialog.Builder(this).setContentView(dialogView).setCanceledOnTouchOutside(false).setWidthRatio(0.8F).setGravity(Gravity.CENTER).create()
             dialog.show()
             dialogView.findViewById<View>(R.id.repair_btn).setOnClickListener {
                 // Plain repair only clears the tag and goes on.
                 CrashTagHelper.saveCrashTag(applicationContext, false)
                 action.invoke()
                 dialog.dismiss()
             }
             dialogView.findViewById<View>(R.id.restore_settings_btn).setOnClickListener {
                 val separator = File.separator
                 // The settings file lives in the app's private files directory.
                 val settingFile = File(filesDir.path + separator + "图源管理.json")
                 val markerIconRegistry = DataBasesTools.MarkerIconRegistry
                 val file = File(markerIconRegistry.baseDirectory)
                 // RasterCache is removed only when the base directory exists and holds that
                 // subdirectory; the cache directory is deleted unconditionally.
                 if (file.isDirectory) {
                     val rasterFile = File(markerIconRegistry.baseDirectory + separator + "RasterCache")
                     if (rasterFile.exists() && rasterFile.isDirectory) {
                         FileUtil2.deleteDirectory(rasterFile.path)
                     }
                 }
                 FileUtil2.deleteDirectory(markerIconRegistry.cacheDirectory)
                 // An absent settings file counts as success, so the tag is cleared only when the
                 // file is gone afterwards.
                 val deleteSuccess = if (settingFile.exists()) settingFile.delete() else true
                 if (deleteSuccess) {
                     ToastUtils.showDelayedToast(this, "修复成功。", 2000L)
                     CrashTagHelper.saveCrashTag(applicationContext, false)
                 } else {
                     ToastUtils.showDelayedToast(this, "修复失败，请联系管理员。", 2000L)
                 }
                 // Routing goes on even after a failed repair, with the crash tag left set.
                 action.invoke()
                 dialog.dismiss()
             }
         } else {
             action.invoke()
         }
     }

    /**
     * 判断是否登录，如果失效就重新登录
     * 判断当前的网络，是否有网或者没网
     * 如果是离线登录，就使用离线登录
     */
    private fun goTomain() {
        // Marks the registry as initialised before any screen is chosen.
        DataBasesTools.MarkerIconRegistry.isInit = true
        val loginPrefs = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        val token = loginPrefs.getString("token", "")
        // An expiry in epoch milliseconds. The default of 0 is always in the past, so a token
        // without an expiry is sent to login.
        val overdue = loginPrefs.getLong("expire", 0L)
        val userInfoPrefs = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        val payExpire = loginPrefs.getLong("payExpired", 0L)
        val payState = loginPrefs.getInt("payState", 0)
        val accountNumber = userInfoPrefs.getString("userName", "")
        val accountPassword = userInfoPrefs.getString("password", "")
        // With a network, an unexpired token triggers autoLogin(this, 0) and then opens
        // MainActivity in Auto login mode; a missing or expired token opens LoginActivity. Each
        // branch finishes this activity.
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (!token.isNullOrEmpty()) {//有token
                if (System.currentTimeMillis() <= overdue) {//没有过期
                    loginService.autoLogin(this, 0)
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("loginMode", LoginMode.Auto.value)
                    startActivity(intent)
                    finish()
                } else {//重新登录
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        } else {
            // The offline branch uses the same rules but starts MainActivity first and then calls
            // autoLogin with 1.
            if (token!!.isNotEmpty()) {
                if (System.currentTimeMillis() <= overdue) {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("loginMode", LoginMode.Auto.value)
                    startActivity(intent)
                    loginService.autoLogin(this, 1)
                    finish()
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
    }

    /**
     * 显示解析完成后的广告
     */
    private fun initAdvanceBoard(hashMap: HashMap<String, String>) {
        // Runs on the main dispatcher because it touches the web view. The web view is bound only
        // by initView, so before that the safe call skips loading.
        GlobalScope.launch(Dispatchers.Main) {
            DEFAULT_LINK = hashMap["advurl"] ?: ""
            if (DEFAULT_LINK.isNotEmpty()) {
                web?.loadUrl(DEFAULT_LINK)
            }
        }
    }

    /**
     * 显示启动广告图片并开始倒计时
     */
    private fun initView() {
        // Reached only through runOnUiThread from checkAdver; this is where the views are bound
        // and shown.
        web = findViewById<View>(R.id.advertising_web) as MyWebView
        button = findViewById<View>(R.id.advertising_button) as TextView
        button!!.setOnClickListener(this)
        advertising_bg = findViewById<View>(R.id.advertising_bg) as ImageView
        advertising_bg!!.visibility = View.VISIBLE
        button!!.visibility = View.VISIBLE
        val picture = mHashMap?.get("startImage")
        // The image goes to the disk cache at high priority, with startdrawable shown while
        // loading and on error.
        val requestOptions = RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH)
                .error(R.drawable.startdrawable).placeholder(R.drawable.startdrawable)
        val into = Glide.with(this).load(picture).apply(requestOptions)
                .listener(object : RequestListener<Drawable> {
                    // On failure the ad image, web view and skip button are hidden. Returning
                    // false lets Glide still apply the error drawable, and the countdown keeps
                    // running, so goTomain still happens.
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource:
                            Boolean
                    ): Boolean {
                        advertising_bg!!.visibility = View.GONE
                        web!!.visibility = View.GONE
                        button!!.visibility = View.GONE
                        return false
                    }

                    override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
        into.into(advertising_bg!!)

        // Starts the countdown handled by the handler.
        handler.sendEmptyMessageDelayed(100, 1000)

        // A tap with no advurl does nothing. Otherwise the countdown is stopped so goTomain isn't
        // called twice, the next screen is started and this one finished, and then the link opens
        // in a VIEW activity on top.
        advertising_bg!!.setOnClickListener {
            val advUrl = mHashMap?.get("advurl")
            if (advUrl.isNullOrEmpty()) { return@setOnClickListener }
            handler.removeMessages(100)
            goTomain()
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val url = Uri.parse(advUrl)
            intent.data = url
            startActivity(intent)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.advertising_button -> {
                // Records the skip as an analytics event before leaving.
                UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.StartPageAdvSkip)
                try {
                    // Removing pending ticks first keeps the countdown from calling goTomain a
                    // second time.
                    handler.removeMessages(100)
                    goTomain()
                } catch (e: Exception) {
                    // If the first attempt throws, routing is tried once more without a guard.
                    goTomain()

                }
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome2)
        // The managers are given the application context before the config fetch starts.
        MapConfigManager.init(application)
        LocationOptionsManager.init(application)
        UserManager.init(application)
        RecyclerHelper.initialize(application)
        checkAdver()

    }

    override fun onDestroy() {
        // Drops pending countdown ticks so goTomain isn't called after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * @description 隐藏错误页
     */
    protected fun hideErrorPage() {
        mIsErrorPage = false
        // Removes children from the front until at most one is left, the last one added.
        while (true) {
            if (web!!.childCount <= 1) {
                break
            }
            web!!.removeViewAt(0)
        }
    }

    protected fun initErrorPage() {
        // The error view is inflated once and reused on later calls.
        if (mErrorView == null) {
            mErrorView =
                    View.inflate(this, R.layout.activity_error,
                            null)
            val mOnlineErrorBtnRetry = mErrorView!!.findViewById<RelativeLayout>(R.id.online_error_btn_retry)
            val retryClickListener: OnClickListener = object : OnClickListener {
                override fun onClick(v: View) {
                    // Retry reloads the web view's current page.
                    web!!.reload()
                }
            }
            mOnlineErrorBtnRetry.setOnClickListener(retryClickListener)
            // Setting even a null listener marks the root clickable, so taps on the error page are
            // consumed there.
            mErrorView!!.setOnClickListener(null)
        }
    }

    protected fun showErrorPage() {
        // Makes sure the error view exists before it is added.
        initErrorPage()
        while (true) {
            if (web!!.childCount <= 1) {
                break
            }
            web!!.removeViewAt(0)
        }
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        // All children are then cleared, and the error view is added at index 0, filling the web
        // view.
        web!!.removeAllViews()
        web!!.addView(mErrorView, 0, layoutParams)
        mIsErrorPage = true
    }
}
