/*
 * Shows a web page under an action bar, with the title and URL taken from the intent extras
 * "dealTitle" and "dealUrl". The extras are read before initActionBar, which needs dealTitle.
 */
package com.ralravo.project.tx_login

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle

import com.ralravo.project.tx_common_util.system.BaseActivity
import android.webkit.WebView
import android.widget.TextView

class DealWebActivity : BaseActivity() {

    private val actionbar_title get() = findViewById<TextView>(R.id.actionbar_title)
    private val actionbar_back get() = findViewById<android.view.View>(R.id.actionbar_back)
    private val web_user_help get() = findViewById<WebView>(R.id.web_user_help)
    private var dealTitle: String = ""
    private var dealUrl: String = ""

    @SuppressLint("WrongConstant")
    private fun initActionBar() {
        actionbar_title.text = dealTitle
        actionbar_back.setOnClickListener { onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deal_web)
        // Both extras are required; a missing one makes !! throw and onCreate fails.
        dealTitle = intent.getStringExtra("dealTitle")!!
        dealUrl = intent.getStringExtra("dealUrl")!!
        initActionBar()
        web_user_help.isFocusable = true
        web_user_help.loadUrl(dealUrl)
        web_user_help.setBackgroundColor(Color.WHITE)
    }
}
