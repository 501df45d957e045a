/*
 * Exposes TeamConfig, which writes the user name under userName in the private tl_config
 * preferences. getInstance builds a new factory on every call; it does not cache one.
 */
package com.ralravo.project.tx_teamlocation_provider.tl_config

import android.content.Context

/**
 * 团队位置共享的配置入口：保存当前用户名
 */
class TlProviderFactory private constructor(context: Context) {
    /**
     * Built from applicationContext, so the factory does not keep the passed-in context.
     */
    val teamConfig = TeamConfig(context.applicationContext)

    class TeamConfig(private val context: Context) {
        fun setUserName(name: String) =
            context.getSharedPreferences("tl_config", Context.MODE_PRIVATE).edit().putString("userName", name).apply()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = TlProviderFactory(context)
    }
}
