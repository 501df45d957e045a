/*
 * Hosts a web-based hardware order page in a WebView and connects it to native payment and login.
 * onCreate sets up the WebView, adds a JavaScript bridge, loads the home page and then registers
 * the payment callback. When a page on the home host finishes loading, the stored login token is
 * pushed into it. The page calls webProductPay, which reads the same token and starts a payment
 * through TxPayManager. On success the order details screen opens, a PayResultEvent is posted and
 * this screen closes; back presses walk the WebView history first.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.event.PayResultEvent
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.widget.MyWebView
import com.ralravo.project.tx_pay_tools.PayCallback
import com.ralravo.project.tx_pay_tools.TxPayManager
import pay.tool.PayType

class BeiDouOrderActivity : BaseActivity() {
    private val homeUrl = "https://www.vendor.example/hardware.html"

    /**
     * Compares only the host, ignoring case, so any path or query on the home host matches; a null
     * url or one with no host (such as a "tel:" link) gives false.
     */
    private fun isHomeHost(url: String?): Boolean {
        if (url == null) return false
        val host = Uri.parse(url).host ?: return false
        return host.equals(Uri.parse(homeUrl).host, ignoreCase = true)
    }

    /**
     * 初始化三方
     */
    private fun initPay() {
        TxPayManager.initPay(this)
                .initPayCallback(object : PayCallback {
                    // The details screen is started before finish(), with the order id passed
                    // under the "orderId" extra; the posted event reports success to any other
                    // listeners.
                    override fun onPaySuccess(payTotalFee: Long, orderId: String) {

                        val intent = Intent(this@BeiDouOrderActivity, BeiDouOrderDetailsActivity::class.java)
                        intent.putExtra("orderId", orderId)
                        startActivity(intent)
                        org.greenrobot.eventbus.EventBus.getDefault().post(PayResultEvent(true))
                        finish()
                    }

                    override fun onTokenUpdate(token: String) {

                    }

                    // Looks up the login service by its route path each time this is called, then
                    // asks it to start login from this activity.
                    override fun onLoginRequired() {
                        val loginService = ARouter.getInstance()
                                .build("/login/loginservice")
                                .navigation() as LoginService
                        loginService.toLogin(this@BeiDouOrderActivity)
                    }

                    override fun error() {
                    }
                })
    }


    /**
     * 传递token
     */
    fun takeToken() {
        try {
            // Reads the token from the "loginInfo" preferences; a missing value becomes an empty
            // string, so the page always gets a string argument.
            val sp = this.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
            var token = sp.getString("token", "") ?: ""

            val webview = this.findViewById<MyWebView>(R.id.shop_equipment_webview)
            // Calls the page's rsetToken function with the token in single quotes. It is triggered
            // from onPageFinished so the page script exists by then.
            webview.evaluateJavascript("javascript:rsetToken('$token')", null)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Steps back through WebView history while there is any; otherwise the default back
        // handling closes the activity.
        if (!isDestroyed && findViewById<MyWebView>(R.id.shop_equipment_webview) != null && findViewById<MyWebView>(R.id.shop_equipment_webview).canGoBack()) {
            findViewById<MyWebView>(R.id.shop_equipment_webview).goBack()
            return
        }
        super.onBackPressed()
    }
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_beidou_order_list_again)

        findViewById<MyWebView>(R.id.shop_equipment_webview).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Only pages on the home host receive the token; pages from other hosts do not.
                if (isHomeHost(url)) {
                    takeToken();
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Web links on the home host load in this WebView; all others, including other
                // http hosts and custom schemes, go to the system through ACTION_VIEW. Returning
                // true in every case means the WebView never follows a link by itself.
                if ((url.startsWith("http:") || url.startsWith("https:")) && isHomeHost(url)) {
                    view.loadUrl(url)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles this link, so the error is logged and the click
                        // does nothing.
                        e.printStackTrace()
                    }
                }
                return true
            }
        }


        findViewById<MyWebView>(R.id.shop_equipment_webview)!!.setBackgroundColor(Color.TRANSPARENT)
        val settings = findViewById<MyWebView>(R.id.shop_equipment_webview).settings
        //排版适应屏幕
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        //setLoadWithOverviewMode()和setUseWideViewPort()两个合用可以使得webview自适应大小
        settings.loadWithOverviewMode = true


        //支持缩放，默认为true。
        settings.builtInZoomControls = true
        settings.setSupportZoom(true)
        //隐藏缩放按钮
        settings.displayZoomControls = false

        // 设置WebView支持JavaScript
        settings.setJavaScriptEnabled(true)
        //支持通过JS打开新窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        findViewById<MyWebView>(R.id.shop_equipment_webview).setFocusable(true)
        //javaScript交互


        findViewById<MyWebView>(R.id.shop_equipment_webview)!!.addJavascriptInterface(MyJavascriptInterface(this), "ralravoAndroid")
        // The bridge was added under the name "ralravoAndroid" before this load, so the first page
        // can call it.
        findViewById<MyWebView>(R.id.shop_equipment_webview)!!.loadUrl(homeUrl);

        // Sets the callback that receives the results of payments started from the page.
        initPay()
    }

    inner class MyJavascriptInterface(context: Context) {
        /**
         * 支付操作
         */
        @JavascriptInterface
        fun webProductPay(payType: String, productId: String, priceId: String, numberCount: String, orderInfo: String, productCode: String) {
            val sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
            val token = sp.getString("token", "") ?: ""

            // Only the exact string "Ali" selects PayType.ALI; any other value, including an empty
            // one, uses PayType.WXin.
            if (payType == "Ali") {
                TxPayManager.payHardWareOrder(token, orderInfo, productId, priceId, PayType.ALI,productCode,numberCount)
            } else {
                TxPayManager.payHardWareOrder(token, orderInfo, productId, priceId, PayType.WXin,productCode,numberCount)
            }

        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Handles the back key before onBackPressed runs. It goes back in history or falls back to
        // the default back handling, and returns false either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//是否是返回键
            if (findViewById<MyWebView>(R.id.shop_equipment_webview)!!.canGoBack()) {
                findViewById<MyWebView>(R.id.shop_equipment_webview)!!.goBack()//返回上一页面
            } else {
                super.onBackPressed()
            }
            return false//重写方法，return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
