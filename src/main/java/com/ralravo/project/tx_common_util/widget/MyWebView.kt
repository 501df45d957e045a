package com.ralravo.project.tx_common_util.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 布局中使用的 WebView
 */
class MyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
