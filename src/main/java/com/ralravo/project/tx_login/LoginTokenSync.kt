/*
 * Saves the token and expiry as a ZKTXHttpDataBean through PreferenceUtils, replacing any copy
 * already stored under that class name.
 */
package com.ralravo.project.tx_login

import android.content.Context
import com.ralravo.project.tx_common_util.preference.PreferenceUtils
import com.ralravo.project.tx_login.beans.ZKTXHttpDataBean

/**
 * 保存登录凭证（token 与到期时间戳）
 */
fun syncLoginToken(token: String, expiredTime: Long, context: Context) {
    PreferenceUtils.putObject(context, ZKTXHttpDataBean().also {
        it.token = token
        it.expiredTime = expiredTime
    })
}
