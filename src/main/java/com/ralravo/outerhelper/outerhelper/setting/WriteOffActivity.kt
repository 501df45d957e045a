/*
 * Shows a confirmation dialog whose OK button posts the saved token to the writeOff endpoint on a
 * background thread, then handles the reply on the UI thread. A reply code of 0 clears the stored
 * token and expiry, reports state 2 to the login service, opens the login page and closes this
 * screen. Any other code, or a failed request or parse, only shows a failure toast.
 */
package com.ralravo.outerhelper.outerhelper.setting

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.project.tx_base.ApiUrls
import com.ralravo.project.tx_base.MyApplication
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.system.BaseActivity
import com.ralravo.project.tx_common_util.widget.MessageDialog
import com.ralravo.project.txhttputil.HttpClient
import okhttp3.FormBody

/**
 * 注销账号：确认后向服务器申请注销，账号进入注销冷静期，本机退出登录
 */
class WriteOffActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_off)
        // Registered with the application so that exitApp can finish it.
        MyApplication.getInstance().addActivity(this)
        findViewById<android.view.View>(R.id.write_off_confirm).setOnClickListener {
            MessageDialog.create(this).setMessage("注销后账号将无法登录，确定注销？")
                .setOkButton("注销", DialogInterface.OnClickListener { _, _ -> writeOff() }).show()
        }
    }

    private fun writeOff() {
        val loginSp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        // With no saved token, an empty string is sent.
        val body = FormBody.Builder().add("token", loginSp.getString("token", "")!!).build()
        Thread {
            // Any exception, from the network call or from a reply without a numeric code, becomes
            // -1 and so counts as a failure.
            val code = try {
                JsonParser.parseString(HttpClient.postBody(ApiUrls.userInfoUrl + "writeOff", body)).asJsonObject["code"].asInt
            } catch (e: Exception) {
                -1
            }
            // The toast and the navigation touch the UI, so they run on the main thread rather
            // than on the worker.
            runOnUiThread {
                if (code != 0) {
                    Toast.makeText(this, "注销失败，请稍后再试", Toast.LENGTH_LONG).show()
                    return@runOnUiThread
                }
                loginSp.edit().putString("token", "").putLong("expire", 0).apply()
                ARouter.getInstance().navigation(LoginService::class.java)?.showLogin(this, 2)
                ARouter.getInstance().build("/login/login").navigation(this)
                finish()
            }
        }.start()
    }
}
