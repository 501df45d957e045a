/*
 * Gson target for the login reply. Callers accept only code 0.
 */
package com.ralravo.project.tx_login.bean

import com.ralravo.project.tx_login.beans.UserInfoBean

/**
 * 登录接口的返回
 */
class LoginResponse {
    var code: Int = 1
    var data: UserInfoBean = UserInfoBean()
}
