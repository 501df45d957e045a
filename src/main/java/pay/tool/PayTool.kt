/*
 * Starts WeChat or Alipay payments and passes their results to one registered callback. PayTool is
 * a singleton that holds one shared PayFactory and one PayResultCallback, and every payment path
 * reads both. Call initTxPayTool to pick the pay type and initResultCallback to register a
 * listener, then call send2PayClient on the returned factory. Results reach the callback either
 * directly from send2PayClient or through payResultAttention.
 */
package pay.tool

import android.app.Activity
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.ralravo.project.tx_pay_tools.tx_pay_bean.PayResult
import com.ralravo.project.tx_pay_tools.tx_pay_bean.WxDataBean
import com.ralravo.project.tx_pay_tools.wxapi.WxConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PayTool {

    //支付回调方式
    private var resultCallback: PayResultCallback? = null

    //支付入口工厂
    private var payFactory: PayFactory? = null

    /**
     * 初始化支付工厂并设置支付方式
     */
    fun initTxPayTool(activity: Activity, type: PayType): PayFactory? {
        // The factory is built only on the first call, so later calls keep the first activity and
        // only change the pay type.
        payFactory = payFactory ?: PayFactory(activity)
        return payFactory?.apply { initFactory(type) }
    }

    /**
     * 支付结果回调设置
     */
    fun initResultCallback(callback: PayResultCallback): PayTool {
        // Replaces any earlier callback and returns the object so that calls can be chained.
        this.resultCallback = callback
        return this
    }

    /**
     * 支付回调结果
     */
    fun payResultAttention(resultCode: Int) {
        // Runs on the main thread, so the callback gets results on that thread whichever thread
        // calls this method; with no callback registered, the result code is only logged.
        GlobalScope.launch(Dispatchers.Main) {
            resultCallback?.run {
                this.onPayResult(resultCode)
            }
                ?: run {
                    Log.e("pay", "the resultCallback has not be registered")
                }
        }
    }

    fun setEnvEnviroment() {
    }


    /*支付工具提供工厂*/
    class PayFactory constructor(activity: Activity) {
        var activity: Activity

        /**
         * Any type other than WXin takes the Alipay branch of send2PayClient.
         */
        var payType = PayType.ALI

        fun initFactory(type: PayType) {
            this.payType = type
        }

        @Volatile
        var wxapi: IWXAPI? = null

        init {
            this.activity = activity
        }


        //发起支付：微信支付使用wxDataBean，支付宝支付使用orderInfo
        suspend fun send2PayClient(orderInfo: String?, wxDataBean: WxDataBean?) {
            // Both branches, including the Alipay call, run inside the main-thread context.
            withContext(Dispatchers.Main) {
                when (payType) {
                    PayType.WXin -> {
                        // A null wxDataBean skips the WeChat branch entirely, and no result is
                        // reported.
                        wxDataBean?.apply {
                            //通过WXAPIFactory工厂，获取IWXAPI的实例
                            wxapi = WXAPIFactory.createWXAPI(activity, WxConstants.appId, false)
                            //将应用的appid注册到微信
                            wxapi?.registerApp(WxConstants.appId)
                            val payReq = PayReq()
                            payReq.appId = appId
                            payReq.partnerId = partnerId
                            payReq.prepayId = prepayId
                            payReq.packageValue = packageValue
                            payReq.nonceStr = nonceStr
                            payReq.timeStamp = timeStamp
                            payReq.sign = sign
                            val canRun = payReq.checkArgs()
                            val canSend: Boolean = wxapi?.isWXAppInstalled ?: false
                            // The request goes out only if checkArgs passes and WeChat is
                            // installed; otherwise -1 is reported at once.
                            if (canRun && canSend) {
                                wxapi?.sendReq(payReq)
                            } else
                                resultCallback?.onPayResult(-1)
                        }
                    }

                    else -> {
                        //构造PayTask 对象
                        val alipay = PayTask(activity)
                        //调用支付接口，获取支付结果
                        val result: Map<String, String> = alipay.payV2(orderInfo, true)
                        val resultStatus = result["resultStatus"]?.toInt()
                        val memo = result["memo"]
                        val resultString = result["result"]
                        // A missing result becomes an empty string, for which Gson returns null,
                        // so the callback receives "Error".
                        val payResult = Gson().fromJson(resultString ?: "", PayResult::class.java)
                        resultCallback?.onAliPayResult(payResult?.error?.errorMessage ?: "Error")
                    }
                }
            }
        }

    }

}
