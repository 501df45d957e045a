package com.ralravo.project.tx_login.mode

/**
 * 登录方式，存于 loginInfo 的 state，并作为 loginMode 传给主界面
 */
enum class LoginMode(val value: Int) {
    Normal(1),
    Offline(2),
    Auto(3)
}
