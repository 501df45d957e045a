/*
 * Builds a WebView with JavaScript and DOM storage enabled. A plain WebViewClient keeps link
 * navigation inside the view. toJson serializes objects with Gson.
 */
package com.ralravo.project.tx_common_util.widget

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 创建一个已设置好的 WebView（页面在本 WebView 内打开）
 */
object WebViewUtils {
    @JvmStatic
    fun webViewSetting(context: Context): WebView {
        val web = WebView(context)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        web.webViewClient = WebViewClient()
        return web
    }

    /** 转为 JSON 文本 */
    @JvmStatic
    fun toJson(obj: Any): String = com.google.gson.Gson().toJson(obj)
}
