/*
 * Payment result callback. Only error and onPaySuccess must be implemented, and the other events
 * default to doing nothing.
 */
package com.ralravo.project.tx_pay_tools

/**
 * 支付结果回调
 */
interface PayCallback {
    fun error()
    /** 支付成功，expiredTime 为会员到期时间戳 */
    fun onPaySuccess(expiredTime: Long, orderId: String)
    fun onPayFailure() {}
    fun onServiceExpire(token: String) {}
    fun onCancel() {}
    fun onTokenUpdate(token: String) {}
    fun onLoginRequired() {}
}
