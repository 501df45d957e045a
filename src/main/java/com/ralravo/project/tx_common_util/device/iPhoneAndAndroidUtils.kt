/*
 * Reports connectivity from the connectivity service's active network; when there is no active
 * network, the null-safe check yields false.
 */
package com.ralravo.project.tx_common_util.device

import android.content.Context
import android.net.ConnectivityManager

/**
 * 设备工具
 */
object iPhoneAndAndroidUtils {
    /** 当前是否有可用网络 */
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
