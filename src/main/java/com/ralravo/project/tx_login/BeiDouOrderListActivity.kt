/*
 * Hosts the fixed order page in a web view and hands it the saved login token. onCreate installs a
 * client whose onPageFinished calls injectToken, registers the close bridge, and loads orderUrl
 * last. injectToken calls the page's setToken only while the current URL shares scheme and host
 * with orderUrl. Back steps through web history before leaving, and page script can end the
 * activity through ralravoAndroid.closeWindow().
 */
package com.ralravo.project.tx_login

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.alibaba.android.arouter.facade.annotation.Route
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.widget.MyWebView
import org.json.JSONObject

@Route(path = "/order/welcome")
class BeiDouOrderListActivity : BaseActivity() {

    /**
     * Looked up on every access, so it is null until setContentView runs in onCreate.
     */
    private val shop_equipment_webview get() = findViewById<MyWebView>(R.id.shop_equipment_webview)

    private val orderUrl = "https://www.vendor.example/mobile/hardware/orders.html"

    private fun isOrderOrigin(url: String?): Boolean {
        if (url == null) return false
        val page = Uri.parse(url)
        val home = Uri.parse(orderUrl)
        return page.scheme == home.scheme && page.host == home.host
    }

    private fun initStatusBar() {
        val window = window
        window.statusBarColor = Color.WHITE
        val decorView = window.decorView
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    fun injectToken() {
        try {
            val loginSP = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
            // A missing token becomes an empty string, which is still sent.
            val token = loginSP.getString("token", "") ?: ""
            val webView = findViewById<MyWebView>(R.id.shop_equipment_webview)
            // Checked against the page currently shown, so a navigation to another host gets no
            // token.
            if (!isOrderOrigin(webView.url)) return
            // Quote the token as a JS string literal so it cannot break out of the call
            webView.evaluateJavascript("javascript:setToken(${JSONObject.quote(token)})", null)
        } catch (e: Exception) {
            // Failures are printed and swallowed.
            e.printStackTrace()
        }
    }


    override fun onBackPressed() {
        // Leaves the activity only when the web view has no history to go back to.
        if (!isDestroyed && shop_equipment_webview != null) {
            if (shop_equipment_webview.canGoBack()) {
                shop_equipment_webview.goBack()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beidou_order_list_again)
        shop_equipment_webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every finished page, so each same-origin navigation receives the
                // token again.
                injectToken()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false keeps every link loading inside this web view.
                return false
            }
        }
        shop_equipment_webview.clearCache(true)
        shop_equipment_webview.clearHistory()
        shop_equipment_webview.setBackgroundColor(Color.TRANSPARENT)
        shop_equipment_webview!!.settings.apply {
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            displayZoomControls = false
            builtInZoomControls = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Needed for both setToken injection and the ralravoAndroid bridge.
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }
        shop_equipment_webview!!.isFocusable = true
        // Pages can call ralravoAndroid.closeWindow() to finish this activity.
        shop_equipment_webview!!.addJavascriptInterface(JsCloseBridge(this), "ralravoAndroid")
        // Loaded last so the client and bridge are in place for the first page.
        shop_equipment_webview!!.loadUrl(orderUrl)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key goes back in web history or falls through to super.onBackPressed, returning
        // false either way.
        return if ((keyCode == KeyEvent.KEYCODE_BACK)
        ) {
            if (shop_equipment_webview!!.canGoBack()) {
                shop_equipment_webview!!.goBack()
            } else {
                super.onBackPressed()
            }
            false
        } else super.onKeyDown(keyCode, event)
    }

    inner class JsCloseBridge(context: Context) {
        @JavascriptInterface
        fun closeWindow() {
            // Called from page script; finish() closes this activity.
            finish()
        }
    }
}
