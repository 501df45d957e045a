package com.ralravo.project.tx_base.service

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 登录服务（ARouter "/login/loginservice"）
 */
interface LoginService : IProvider {
    /** 已有未过期 token 时的自动登录；type 0 在线（向服务器刷新 token），1 离线 */
    fun autoLogin(context: Context, type: Int)

    /** 记录登录状态（退出登录时为 2） */
    fun showLogin(context: Context, state: Int)

    /** 打开登录页 */
    fun toLogin(context: Context)

    /** 0：已登录（token 未过期）；2：未登录 */
    fun getLoginState(context: Context): Int

    /** 1：会员有效；0：非会员 */
    fun getVipStatus(context: Context): Int
}
