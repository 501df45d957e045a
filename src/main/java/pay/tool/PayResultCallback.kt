package pay.tool

/** 支付客户端的结果 */
interface PayResultCallback {
    /** 微信：0 成功，-1 错误，-2 取消 */
    fun onPayResult(resultCode: Int)
    fun onAliPayResult(result: String)
}
