/*
 * Implements the login service over the loginInfo and userInfo preference files. autoLogin and
 * showLogin record the login mode in loginInfo's state and set member status. Online auto-login
 * and refreshUserInfo post the remembered account to the login endpoint on a new thread.
 * getLoginState, getVipStatus and startPay only read what earlier logins and payments stored in
 * loginInfo.
 */
package com.ralravo.project.tx_login.service

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.ralravo.project.tx_base.ApiUrls
import com.ralravo.project.tx_base.observer.member.MemberObserver
import com.ralravo.project.tx_base.entity.UserInfo
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.project.tx_common_util.preference.PreferenceUtils
import com.ralravo.project.tx_common_util.user.UserInfoUtils
import com.ralravo.project.tx_login.beans.UserInfoBean
import com.ralravo.project.tx_pay_tools.TxPayManager
import com.ralravo.project.tx_login.bean.LoginResponse
import com.ralravo.project.tx_login.mode.LoginMode
import com.ralravo.project.tx_login.syncLoginToken
import com.ralravo.project.txhttputil._postSync
import okhttp3.FormBody

/**
 * 登录服务
 */
@Route(path = "/login/loginservice")
class LoginServiceImpl : LoginService {
    override fun init(context: Context?) {}

    override fun autoLogin(context: Context, type: Int) {
        val loginInfo = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        // Membership here depends only on payState: any value other than 1 means non-member, and
        // payExpired is not consulted.
        MemberObserver.setNonMember(loginInfo.getInt("payState", 0) != 1)
        // Type 1 only records offline mode, and no request is made.
        if (type == 1) {
            loginInfo.edit().putInt("state", LoginMode.Offline.value).apply()
            return
        }
        loginInfo.edit().putInt("state", LoginMode.Auto.value).apply()
        // 在线时用记住的账号刷新 token
        val userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        // A missing account or password is sent as an empty string.
        val body = FormBody.Builder().add("account", userInfo.getString("userName", "")!!)
            .add("password", userInfo.getString("password", "")!!).build()
        Thread {
            try {
                val response = Gson().fromJson(_postSync(ApiUrls.authLoginUrl + "login", body), LoginResponse::class.java)
                if (response.code == 0) {
                    // expireTime is in minutes, so 120 gives now plus 7,200,000 ms.
                    val expire = System.currentTimeMillis() + response.data.expireTime * 60L * 1000
                    // The token and expiry are written to loginInfo, which getLoginState and
                    // startPay read, and also to the ZKTXHttpDataBean copy.
                    loginInfo.edit().putString("token", response.data.token).putLong("expire", expire).apply()
                    syncLoginToken(response.data.token, expire, context)
                }
            } catch (e: Exception) {
                // Any failure, including a null or malformed reply, leaves the stored token
                // unchanged.
                e.printStackTrace()
            }
        }.start()
    }

    override fun showLogin(context: Context, state: Int) {
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).edit().putInt("state", state).apply()
        // Showing login always marks the user as non-member.
        MemberObserver.setNonMember(true)
    }

    override fun toLogin(context: Context) {
        ARouter.getInstance().build("/login/login").navigation(context)
    }

    override fun getLoginState(context: Context): Int {
        val loginInfo = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        // Returns 0 for a non-empty token whose expiry has not passed, and 2 otherwise. An expiry
        // that was never saved reads as 0 and is always past.
        val valid = !loginInfo.getString("token", "").isNullOrEmpty() && System.currentTimeMillis() <= loginInfo.getLong("expire", 0)
        return if (valid) 0 else 2
    }

    override fun getVipStatus(context: Context): Int {
        val loginInfo = context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
        // Paid requires payState 1 and a payExpired no earlier than now.
        val paid = loginInfo.getInt("payState", 0) == 1 && loginInfo.getLong("payExpired", 0) >= System.currentTimeMillis()
        return if (paid) 1 else 0
    }

    /**
     * Only the name and phone from the saved UserInfoBean are passed on. The result is null when
     * nothing is saved.
     */
    override fun getUserInfo(context: Context) =
        PreferenceUtils.getObject(context, UserInfoBean::class.java)?.let { UserInfo(it.userName, it.phone) }

    override fun refreshUserInfo(context: Context) {
        val userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
        val body = FormBody.Builder().add("account", userInfo.getString("userName", "")!!)
            .add("password", userInfo.getString("password", "")!!).build()
        Thread {
            try {
                val response = Gson().fromJson(_postSync(ApiUrls.authLoginUrl + "login", body), LoginResponse::class.java)
                // Unlike autoLogin, this saves the whole user data but leaves loginInfo's token
                // and expiry unchanged.
                if (response.code == 0) UserInfoUtils.saveUserInfo(context, response.data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    override fun startPay(activity: Activity) {
        // An empty token is passed when none is stored.
        val token = activity.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("token", "")
        TxPayManager.initPay(activity).getPayDialog(token)
    }
}
