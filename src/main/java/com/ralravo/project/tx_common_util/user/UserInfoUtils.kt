/*
 * Saves the object through PreferenceUtils under its class name and returns whether the commit
 * succeeded.
 */
package com.ralravo.project.tx_common_util.user

import android.content.Context
import com.ralravo.project.tx_common_util.preference.PreferenceUtils

/**
 * 保存登录返回的用户信息（用户信息页用 PreferenceUtils.getBean 读取）
 */
object UserInfoUtils {
    @JvmStatic
    fun saveUserInfo(context: Context, userInfo: Any) = PreferenceUtils.putObject(context, userInfo)
}
