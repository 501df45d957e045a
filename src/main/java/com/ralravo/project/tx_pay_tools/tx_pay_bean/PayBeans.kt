/*
 * Gson shapes for payment replies. Every constructor parameter has a default, so Kotlin generates
 * a no-arg constructor. Fields missing from a reply then keep their defaults: code 1, empty
 * strings and null data.
 */
package com.ralravo.project.tx_pay_tools.tx_pay_bean

// 支付相关接口的返回

class UserServiceResponse(val code: Int = 1, val data: UserService? = null)
class UserService(val type: String = "", val expireTime: String = "")

/**
 * Prices and periods arrive as strings, not numbers.
 */
class ComboResponse(val code: Int = 1, val data: List<OuterComboInfo>? = null)
class OuterComboInfo(
    val type: String = "", val productType: String = "", val period: String = "",
    val priceId: String = "", val productId: String = "", val price: String = "", val originalPrice: String = ""
)

class PayStatusResponse(val code: Int = 1, val data: PayStatus? = null)
class PayStatus(val status: String = "")

/**
 * The Alipay and WeChat replies carry no code field, only data.
 */
class AliPayResponse(val data: AliPayData? = null)
class AliPayData(val prepayId: String = "", val payUrl: String = "", val orderId: String = "")

class WxPayResponse(val data: WxPayData? = null)
class WxPayData(val prepayId: String = "", val payData: WxDataBean? = null, val orderId: String = "")
class WxDataBean(
    val appId: String = "", val partnerId: String = "", val prepayId: String = "", val packageValue: String = "",
    val nonceStr: String = "", val timeStamp: String = "", val sign: String = ""
)

class PayResult(val error: PayError? = null)
class PayError(val errorMessage: String? = null)
