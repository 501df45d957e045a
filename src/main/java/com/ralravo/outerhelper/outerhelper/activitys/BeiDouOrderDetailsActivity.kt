/*
 * Shows the order portal page in an in-app WebView and, each time a page from the portal host
 * finishes loading, pushes the saved login token and the orderId extra into that page's
 * JavaScript. onCreate sets up the WebView, its client and the bridge, then loads the page. The
 * client's onPageFinished checks the URL with isOrderPortalPage before calling injectOrderParams.
 * Back handling steps through WebView history before leaving, and page script can close the
 * activity through the bridge.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.widget.MyWebView

import org.json.JSONObject

/**
 * 北斗卫星 -> 订单详情 (内嵌 H5)。
 *
 * 页面加载完成后把 token 和订单 id 注入 H5, H5 可通过 ralravoAndroid bridge 关闭页面。
 * 入参:
 *   - orderId  (EXTRA_ORDER_ID)  订单 id
 */
class BeiDouOrderDetailsActivity : BaseActivity() {

    companion object {
        const val EXTRA_ORDER_ID = "orderId"
        private const val ORDER_PAGE_URL = "https://www.orderportal.example/mobile/payresult.html"
    }

    /**
     * Accepts a URL only when its scheme is https and its host matches the host of ORDER_PAGE_URL,
     * ignoring case. The path is not compared, so any https page on that host passes. A null URL,
     * an http URL or another host gives false.
     */
    private fun isOrderPortalPage(url: String?): Boolean {
        if (url == null) return false
        val uri = Uri.parse(url)
        val base = Uri.parse(ORDER_PAGE_URL)
        return "https".equals(uri.scheme, ignoreCase = true) &&
            base.host.equals(uri.host, ignoreCase = true)
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beidou_order_list_again)
        val shopWeb: MyWebView = findViewById(R.id.shop_equipment_webview)
        shopWeb.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (isOrderPortalPage(url)) {
                    injectOrderParams()
                }
            }

            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        }
        shopWeb.setBackgroundColor(Color.TRANSPARENT)
        val shopWebSettings = shopWeb.settings
        shopWebSettings.domStorageEnabled = true
        shopWebSettings.useWideViewPort = true
        shopWebSettings.loadWithOverviewMode = true
        shopWebSettings.builtInZoomControls = true
        shopWebSettings.setSupportZoom(true)
        shopWebSettings.displayZoomControls = false
        shopWebSettings.javaScriptEnabled = true
        shopWebSettings.javaScriptCanOpenWindowsAutomatically = true
        shopWeb.isFocusable = true
        // The H5 calls window.ralravoAndroid.closeWindow() to finish this activity.
        shopWeb.addJavascriptInterface(JavascriptBridge(this), "ralravoAndroid")
        shopWeb.loadUrl(ORDER_PAGE_URL)
    }

    /** 将 token + orderId 注入到 H5 的全局函数 setToken/setOrderId。 */
    fun injectOrderParams() {
        try {
            // A missing token becomes an empty string, which is still quoted and passed to
            // setToken.
            val token = getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("token", "") ?: ""
            // If the orderId extra is absent, !! throws before either script runs. The catch below
            // prints the error, so nothing is injected.
            val orderId = intent.getStringExtra(EXTRA_ORDER_ID)!!
            val shopWeb: MyWebView = findViewById(R.id.shop_equipment_webview)
            // 参数按 JS 字符串字面量转义后再拼接
            shopWeb.evaluateJavascript("javascript:setToken(${JSONObject.quote(token)})", null)
            shopWeb.evaluateJavascript("javascript:setOrderId(${JSONObject.quote(orderId)})", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back first walks the WebView history. The activity closes only when there is no history
        // left, or when the activity is destroyed or the view is missing.
        if (!isDestroyed && findViewById<MyWebView>(R.id.shop_equipment_webview) != null) {
            val myWebView: WebView = findViewById(R.id.shop_equipment_webview)
            if (myWebView.canGoBack()) {
                myWebView.goBack()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            val myWebView: WebView = findViewById(R.id.shop_equipment_webview)
            if (myWebView.canGoBack()) {
                val webViewUrl = myWebView.getUrl()!!
                // From an orderdetails URL the app routes to /order/welcome and finishes, and from
                // an orders URL it routes to /unlogin/userinfo. goBack still runs afterwards, and
                // false is returned, so the key is not reported as handled.
                if (webViewUrl.contains("hardware/orderdetails")) {
                    ARouter.getInstance().build("/order/welcome").navigation()
                    finish()
                } else if (webViewUrl.contains("hardware/orders")) {
                    ARouter.getInstance().build("/unlogin/userinfo").navigation()
                    finish()
                }
                webViewUrl.toString()
                myWebView.goBack()
            } else {
                super.onBackPressed()
            }
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    inner class JavascriptBridge(context: Context) {
        @JavascriptInterface
        fun closeWindow() {
            finish()
        }
    }

    /** 白色状态栏 + 深色状态栏图标，内容延伸到状态栏下。 */
    private fun applyLightStatusBar() {
        val w = window
        w.statusBarColor = Color.WHITE
        w.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
