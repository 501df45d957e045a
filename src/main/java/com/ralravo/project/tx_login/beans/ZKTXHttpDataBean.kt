package com.ralravo.project.tx_login.beans

/**
 * 当前登录凭证，供需要 token 的页面读取
 */
class ZKTXHttpDataBean {
    var token: String = ""
    var expiredTime: Long = 0
}
