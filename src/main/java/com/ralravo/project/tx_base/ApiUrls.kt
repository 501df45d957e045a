/*
 * Builds every service endpoint by joining strings onto one base address. Three center paths are
 * appended to baseUrl, and each versioned API path is appended to one of those centers, so
 * changing baseUrl moves every endpoint.
 */
package com.ralravo.project.tx_base

object ApiUrls {
    /**
     * For example, authLoginUrl is baseUrl followed by /authcenter/api/login/v1.0.0/.
     */
    val baseUrl = "https://service.example"

    // 服务中心地址
    val authCenterUrl = baseUrl + "/authcenter/"

    // 用户中心地址
    val userCenterUrl = baseUrl + "/usercenter/"

    // 商城地址
    val marketUrl = baseUrl + "/market/"

    // 【服务认证】接口
    val verifyCenterUrl = authCenterUrl + "api/verify/v1.0.0/"

    // 【用户登录】接口
    val authLoginUrl = authCenterUrl + "api/login/v1.0.0/"

    // 【用户注册】接口
    val userRegisterUrl = userCenterUrl + "api/register/v1.0.0/"

    // 【用户信息管理】接口
    val userInfoUrl = userCenterUrl + "api/userinfo/v1.0.0/"

    // 【通用】接口
    val userCommonUrl = userCenterUrl + "api/common/v1.0.0/"

    // 【我的订单】的订单接口
    val userOrderUrl = marketUrl + "api/order/v1.0.0/"

    // 【我的订单】的活动接口
    val userOrderOutdoorUrl = marketUrl + "api/outdoor/v1.0.0/"

    // 【我的服务】接口
    @JvmStatic
    val userServiceUrl = marketUrl + "api/txUserService/"

    // 【验证码】接口
    @JvmStatic
    val validCodeServiceUrl = userCommonUrl

    // 【账号注册】接口
    @JvmStatic
    val accountServiceUrl = userRegisterUrl

}
