/*
 * Holds login user data. expireTime is in minutes, and LoginServiceImpl converts it to an absolute
 * expiry in milliseconds.
 */
package com.ralravo.project.tx_login.beans

/**
 * 登录返回的用户信息，登录后保存，用户信息页读取
 */
class UserInfoBean {
    var userName: String? = null
    var phone: String? = null
    var email: String? = null
    var token: String = ""
    /** token 有效期（分钟） */
    var expireTime: Long = 0
    /** 注销冻结的截止时间 */
    var cancellationTime: String? = null
    /** token 到期的时间戳（毫秒） */
    var expiredAt: Long = 0
}
