package com.ralravo.project.tx_base.service

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.ralravo.project.tx_base.entity.UserInfo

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

    /** 保存的当前用户，未登录过为 null */
    fun getUserInfo(context: Context): UserInfo?

    /** 用记住的账号重新登录，刷新保存的用户信息 */
    fun refreshUserInfo(context: Context)

    /** 弹出会员支付框 */
    fun startPay(activity: Activity)
}
