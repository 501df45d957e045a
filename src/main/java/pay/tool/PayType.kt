package pay.tool

/** 支付方式 */
enum class PayType { ALI, WXin }
