/*
 * Shows the page named by the "url" argument in a WebView that serves as the fragment's whole
 * view. It also caches findViewById lookups on that view until the view is destroyed.
 */
package com.ralravo.outerhelper.outerhelper.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.ralravo.project.tx_common_util.widget.WebViewUtils

class WebViewFragment : Fragment() {
    private lateinit var url: String
    private var webView: WebView? = null
    private lateinit var thisView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Creating the fragment without arguments, or without a "url" string, throws here.
        val bundle = arguments!!
        url = bundle.getString("url")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        webView = WebViewUtils.webViewSetting(requireActivity())
        webView!!.loadUrl(url)
        return webView
    }

    //缓存控件的Map
    private val viewCache = mutableMapOf<Int, View?>()

    //根据ID找到控件并缓存到viewCache中，下次直接读取不去重新findViewById
    fun getCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            // Lookups go through the fragment's current view, so before onCreateView or after
            // onDestroyView this returns null. Null results are not cached and are tried again on
            // the next call.
            v = view?.findViewById(id)
            if (v != null) viewCache[id] = v
        }
        return v
    }

    //清空缓存的控件集合
    fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
