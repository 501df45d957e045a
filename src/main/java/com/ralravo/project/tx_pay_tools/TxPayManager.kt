/*
 * Drives in-app payments for membership and hardware orders through WeChat and Alipay, and queries
 * membership status. Public entry points show a bottom sheet or an overlay for choosing a channel.
 * A choice launches a coroutine that posts an order form to the server on IO and hands the
 * returned pay URL or pay data to PayTool. When the pay client reports success, a callback polls
 * the server for the order status and the user service. UI results go as messages to a main-looper
 * handler that shows toasts and the status dialog and calls PayCallback. initPay must set the
 * activity first, and currentProductId/currentPriceId carry the item being bought from selection
 * to order.
 */
package com.ralravo.project.tx_pay_tools

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.ralravo.project.tx_base.ApiUrls
import com.ralravo.project.tx_pay_tools.tx_pay_bean.AliPayResponse
import com.ralravo.project.tx_pay_tools.tx_pay_bean.ComboResponse
import com.ralravo.project.tx_pay_tools.tx_pay_bean.OuterComboInfo
import com.ralravo.project.tx_pay_tools.tx_pay_bean.PayStatusResponse
import com.ralravo.project.tx_pay_tools.tx_pay_bean.ServiceState
import com.ralravo.project.tx_pay_tools.tx_pay_bean.UserServiceResponse
import com.ralravo.project.tx_pay_tools.tx_pay_bean.WxPayResponse
import com.ralravo.project.txhttputil.HttpClient
import pay.tool.PayTool
import pay.tool.PayType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pay.tool.PayResultCallback
import kotlin.coroutines.CoroutineContext
import java.text.SimpleDateFormat

/**
 * The singleton keeps the Activity passed to initPay in a field, so the lint warning about static
 * context references is suppressed; that activity stays referenced until initPay replaces it.
 */
@SuppressLint("StaticFieldLeak")
object TxPayManager {

    /**
     * Set only by initPay; because the property is lateinit, any dialog, toast or
     * SharedPreferences call made before that throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Optional receiver of results; when it is null the handler branches just show their toast and
     * return.
     */
    private var payCallback: PayCallback? = null
    /**
     * Message codes for mHandler; background coroutines report to the UI by posting one of these
     * codes, and the main looper runs the matching branch.
     */
    val HANDLER_CHECK_ORDER = 4
    val HANDER_CHECK_ORDER_DISMISS = 5
    val HANDER_CHECK_ORDER_ERROR = 6
    val HANDER_CHECK_ORDER_SUCCESS = 7
    val HANDER_CHECK_SERVICE_EXPIRE = 8
    val HANDER_CHECK_ORDER_FAILURE = 9
    /**
     * Full-screen overlay added to the activity by getPayDialog; it is non-null while created and
     * cleared by cancelPayDialog.
     */
    private var payDialog: View? = null
    /**
     * Product and price written into every order's products JSON. They are filled by getComboInfo,
     * the setters or payHardWareOrderTask, and later orders reuse them until they are overwritten.
     */
    private var currentPriceId = ""
    private var currentProductId = ""
    /**
     * Built on the first check-order message and reused for every later check.
     */
    private var payCheckDialog: AlertDialog? = null
    /**
     * Shared retry budget for checkPayStatus; postHandler resets it to 20 before each check, which
     * allows about 20 one-second waits.
     */
    private var payOrderPollCount: Int = 20

    /**
     * Bound to the main looper, so every branch runs on the UI thread in the order the messages
     * were sent; an ERROR or SUCCESS queued before DISMISS is therefore handled first.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                HANDLER_CHECK_ORDER -> {
                    if (payCheckDialog == null) {
                        payCheckDialog = AlertDialog.Builder(activity).setView(R.layout.dialog_pay_check_status).create()
                    }
                    try {
                        // Showing a dialog for a finishing activity can fail, so the dialog is
                        // skipped then, and any exception from show is only printed.
                        if (!activity.isFinishing) {
                            if (payCheckDialog != null && !payCheckDialog!!.isShowing) {
                                payCheckDialog!!.show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                HANDER_CHECK_ORDER_DISMISS -> {
                    if (payCheckDialog != null && payCheckDialog!!.isShowing) {
                        if (!activity.isDestroyed) {
                            payCheckDialog!!.dismiss()
                        }
                    }
                }

                // Shows a long toast, removes the pay overlay and tells the callback; the elvis
                // return only matters when no callback is set.
                HANDER_CHECK_ORDER_ERROR -> {
                    Toast.makeText(
                        activity,
                        "服务异常，请查看会员状态或网络状态，如出现异常，请添加微信联系管理员",
                        Toast.LENGTH_LONG
                    ).show()
                    cancelPayDialog()
                    payCallback?.error() ?: return
                }

                // Expects msg.obj to be a Bundle with orderId and expiredTime, as sent by
                // postHandler; a missing orderId skips the callback, but the toast and the overlay
                // removal still happen.
                HANDER_CHECK_ORDER_SUCCESS -> {
                    val bundle = msg.obj as Bundle
                    val orderId = bundle.getString("orderId")
                    val expiredTime = bundle.getLong("expiredTime")
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_LONG).show()
                    cancelPayDialog()
                    orderId?.let {
                        payCallback?.onPaySuccess(expiredTime, it)
                    } ?: return
                }

                // Unlike the error branch, this branch leaves the pay overlay in place.
                HANDER_CHECK_ORDER_FAILURE -> {
                    Toast.makeText(activity, "支付失败，请检查网络或点击菜单-用户名重新登录后发起支付，如果问题仍未解决，请添加微信联系管理员", Toast.LENGTH_LONG).show()
                    payCallback?.onPayFailure() ?: return
                }

                // msg.obj carries the token string from checkUserService, and it is passed through
                // to onServiceExpire.
                HANDER_CHECK_SERVICE_EXPIRE -> {
                    val obj = msg.obj as String
                    payCallback?.onServiceExpire(obj) ?: return
                }
            }
        }
    }

    /**
     * Click handler for the hardware sheet's WeChat button: it starts the order in the background
     * and closes the sheet at once, without waiting for the result.
     */
    private fun onWeixinPayClick(
        token: String,
        wuLiuJson: String,
        productId: String,
        priceId: String,
        productCode: String,
        buyNum: String,
        payBottomSheet: BottomSheetDialog,
        it: View
    ) {
        payHardWareOrder(token, wuLiuJson, productId, priceId, PayType.WXin, productCode, buyNum)
        payBottomSheet.dismiss()
    }

    private fun onAliPayClick(
        token: String,
        wuLiuJson: String,
        productId: String,
        priceId: String,
        productCode: String,
        buyNum: String,
        payBottomSheet: BottomSheetDialog,
        it: View
    ) {
        payHardWareOrder(token, wuLiuJson, productId, priceId, PayType.ALI, productCode, buyNum)
        payBottomSheet.dismiss()
    }

    /**
     * The overlay's Alipay button asks for confirmation first. It then starts the member payment
     * with the given token, else the cached login token, else an empty string.
     */
    private fun onPayDialogClick(token: String?, it: View) {
        mapAttentionDialog {
            val sharedPreferences = activity.getSharedPreferences("loginInfo", MODE_PRIVATE)
            val cacheToken = sharedPreferences.getString("token", "")
            paySuccessCheck(token ?: cacheToken ?: "", PayType.ALI)
        }

    }

    private fun onWxPayDialogClick(token: String?, it: View) {
        mapAttentionDialog {
            val sharedPreferences = activity.getSharedPreferences("loginInfo", MODE_PRIVATE)
            val cacheToken = sharedPreferences.getString("token", "")
            paySuccessCheck(token ?: cacheToken ?: "", PayType.WXin)
        }

    }

    /**
     * Removes the overlay from its parent but leaves payDialog set; the next getPayDialog or
     * cancelPayDialog clears it.
     */
    private fun onPayDialogCloseClick(it: View) {
        val r = payDialog?.parent as ViewGroup?
        r?.removeView(payDialog)
    }

    /**
     * Opens a fixed web page with ACTION_VIEW; startActivity throws ActivityNotFoundException if
     * no app can handle the intent.
     */
    private fun onVipInfoClick(it: View) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val contentUrl = Uri.parse("http://ts.paytools.example/waiye/vipinfo.html")
        intent.data = contentUrl
        activity.startActivity(intent)
    }

    /**
     * The member sheet's WeChat button uses the same token fallback as the overlay buttons, but
     * shows no confirmation dialog.
     */
    private fun onBottomWeixinClick(token: String?, payBottomSheet: BottomSheetDialog, it: View) {

        val sharedPreferences = activity.getSharedPreferences("loginInfo", MODE_PRIVATE)
        val cacheToken = sharedPreferences.getString("token", "")
        paySuccessCheck(token ?: cacheToken ?: "", PayType.WXin)
        payBottomSheet.dismiss()
    }

    private fun onBottomAliClick(
        token: String?,
        payBottomSheet: BottomSheetDialog,
        it: View
    ) {
        val sharedPreferences = activity.getSharedPreferences("loginInfo", MODE_PRIVATE)
        val cacheToken = sharedPreferences.getString("token", "")
        paySuccessCheck(token ?: cacheToken ?: "", PayType.ALI)
        payBottomSheet.dismiss()
    }

    /**
     * Confirmation dialog that runs action only on the positive button; the negative button just
     * closes it.
     */
    private fun mapAttentionDialog(action: () -> Unit) {
        val create = AlertDialog.Builder(activity)
            .setTitle(activity.resources.getString(R.string.pay_map_attention_title))
            .setMessage(activity.resources.getString(R.string.pay_map_attention_message))
            .setPositiveButton(activity.resources.getString(R.string.pay_map_attention_continue)) { dialogInterface, i ->
                onAttentionContinueClick(action, dialogInterface, i)
            }.setNegativeButton(activity.resources.getString(R.string.pay_map_attention_close)) { dialogInterface, i ->
                onAttentionCloseClick(dialogInterface, i)
            }.create()
        create.show()
        // getButton returns the button only after show(), so the colour can only be set once the
        // dialog is showing.
        val button = create.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setTextColor(activity.resources.getColor(R.color.textblue))
    }

    /**
     * Runs the action before dismissing, so the payment coroutine is already launched when the
     * dialog goes away.
     */
    private fun onAttentionContinueClick(
        action: () -> Unit,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        action()
        dialogInterface.dismiss()
    }

    private fun onAttentionCloseClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

    /**
     * Runs on an IO coroutine after the pay client reports success. It shows the status dialog and
     * waits up to about 20 seconds for the order to reach "over". It then asks the user service
     * for code, the product code, and counts a non-trial service type as success. Each result path
     * queues DISMISS after ERROR or SUCCESS.
     */
    private fun postHandler(
        token: String,
        tempRealOrderId: String,
        orderId: String,
        code: String
    ) {
        mHandler.sendEmptyMessage(HANDLER_CHECK_ORDER)
        // Resets the budget so each payment gets a full round of polls, even if an earlier check
        // used the budget up.
        payOrderPollCount = 20
        // tempRealOrderId here is the prepayId that the pay callback passed in, not orderId.
        val payStatus = checkPayStatus(token, tempRealOrderId)
        if (payStatus == 0) {
            val responseWithHeaders = HttpClient.getResponseWithHeaders(
                ApiUrls.userOrderOutdoorUrl + "getUserService?code=${code}",
                hashMapOf("token" to token)
            )
            // body!! throws if the response has no body; the exception reaches PayExceptionHandler
            // and is reported as FAILURE.
            val string = responseWithHeaders.body!!.string()
            val payStatusResponse = Gson().fromJson(string, UserServiceResponse::class.java)
            if (payStatusResponse.code != 0) {
                mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_ERROR)
                mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_DISMISS)
            } else {
                val userService = payStatusResponse.data
                if (userService == null) {
                    payOrderPollCount = 20
                    mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_ERROR)
                    mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_DISMISS)
                } else {
                    // Type "0" is treated as still on trial, so the purchase has not taken effect
                    // and the error path runs.
                    if (userService.type != "0") {
                        // The time is parsed in the device's default time zone. An expireTime that
                        // does not match the pattern throws ParseException, which ends as FAILURE
                        // through the coroutine handler.
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        val expiredTime = simpleDateFormat?.parse(userService.expireTime)
                        val expiredMill = expiredTime?.time ?: 0L
                        val message = Message()
                        val bundle = Bundle()
                        bundle.putLong("expiredTime", expiredMill)
                        bundle.putString("orderId", orderId)
                        message.what = HANDER_CHECK_ORDER_SUCCESS
                        message.obj = bundle
                        mHandler.sendMessage(message)
                        mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_DISMISS)
                    } else {
                        mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_ERROR)
                        mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_DISMISS)
                    }
                    payOrderPollCount = 20
                }
            }
        } else {
            mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_ERROR)
            mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_DISMISS)
        }
    }

    /**
     * Launches the member payment on a new Main scope. With SupervisorJob plus
     * PayExceptionHandler, an exception in the task is logged and turned into a FAILURE message
     * rather than propagated; the task itself switches to IO.
     */
    private fun paySuccessCheck(token: String, payType: PayType = PayType.ALI) {
        val handler = PayExceptionHandler(CoroutineExceptionHandler.Key)
        CoroutineScope(Dispatchers.Main + SupervisorJob() + handler).launch {
            paySuccessCheckTask(token, payType)
        }
    }

    /**
     * Posts the order form to getAliAndroidPay, then hands the returned payUrl to the Alipay
     * client. The callback created here keeps token, orderId and prepayId so the later status
     * check can find the order.
     */
    private suspend fun aliPayOrder(
        params: HashMap<String, Any>, headerParams: HashMap<String, String>,
        token: String, buyNum: String, productCode: String = "outdoor"
    ) {
        // buyNum must parse as an Int. For product p1, price s2 and buyNum "3" this gives
        // [{"productId":"p1","priceId":"s2","buyNum":3}]; a non-numeric value throws
        // NumberFormatException and ends as FAILURE.
        val productsJson =
            "[{\"productId\":\"$currentProductId\",\"priceId\":\"$currentPriceId\",\"buyNum\":${buyNum.toInt()}}]"
        params["products"] = productsJson
        val payResponse = HttpClient.postFormWithHeaders(
            ApiUrls.userOrderUrl + "getAliAndroidPay",
            headerParams, params
        )
        val response = Gson().fromJson(payResponse, AliPayResponse::class.java)
        val data = response.data
        // A response without data means no order was created, so the user sees the failure toast
        // and the pay client is not opened.
        if (data == null) {
            mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_FAILURE)
            return
        }
        val prepayId = data.prepayId
        val payUrl = data.payUrl
        val orderId = data.orderId
        val payTool = PayTool.initResultCallback(
            AliPayResultCallback(
                token, orderId,
                prepayId, productCode
            )
        )
        // When initTxPayTool yields null, nothing is sent to the pay client and no message is
        // posted.
        payTool.initTxPayTool(activity, PayType.ALI)?.let {
            it.initFactory(PayType.ALI)
            it.send2PayClient(payUrl, null)
        }
    }


    /**
     * Same flow as aliPayOrder, but against getWxAndroidPay. The WeChat client receives payData in
     * the second argument, and buyNum goes into the JSON as given, without toInt.
     */
    private suspend fun wxPayOrder(
        params: HashMap<String, Any>,
        headerParams: HashMap<String, String>,
        token: String,
        buyNum: String,
        productCode: String = "outdoor"
    ) {
        val productsJson =
            "[{\"productId\":\"$currentProductId\",\"priceId\":\"$currentPriceId\",\"buyNum\":$buyNum}]"
        params["products"] = productsJson
        val payResponse = HttpClient.postFormWithHeaders(
            ApiUrls.userOrderUrl + "getWxAndroidPay",
            headerParams, params
        )
        val response = Gson().fromJson(payResponse, WxPayResponse::class.java)
        val data = response.data
        if (data == null) {
            mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_FAILURE)
            return
        }
        val prepayId = data.prepayId
        val payData = data.payData
        val orderId = data.orderId
        val payTool = PayTool.initResultCallback(
            WxPayResultCallback(
                token, orderId,
                prepayId, productCode
            )
        )
        payTool.initTxPayTool(activity, PayType.WXin)?.let {
            it.initFactory(PayType.WXin)
            it.send2PayClient(null, payData)
        }
    }

    /**
     * Fetches the combos and keeps the first one whose productType is outdoor and whose period is
     * 1Y, storing its ids for the next order. Returns false on an empty body, a non-zero code or
     * no match; malformed JSON makes Gson throw.
     */
    private fun getComboInfo(token: String): Boolean {
        val combo = HttpClient.getResponseWithHeaders(
            ApiUrls.userOrderOutdoorUrl + "getUserComboInfo",
            hashMapOf("token" to token)
        ).body?.string() ?: ""
        if (combo.isEmpty()) return false
        val comboJson = Gson().fromJson(combo, ComboResponse::class.java)
        if (comboJson.code != 0) return false

        val comboInfo = comboJson.data?.firstOrNull { it.productType == "outdoor" && it.period == "1Y" }
        if (comboInfo == null) {
            return false
        } else {
            currentPriceId = comboInfo.priceId
            currentProductId = comboInfo.productId
        }
        return true
    }

    // ====================================== 公有方法Start ================================================


    // 获取支付的BottomSheetDialog
    fun getHardWarePayDialog(
        rootView: View,
        wuLiuJson: String,
        productId: String,
        priceId: String,
        productCode: String,
        buyNum: String,
    ) {
        // 创建BottomSheetDialog实例
        val bottomSheetDialog = BottomSheetDialog(activity)
        // 加载视图
        val payBottomSheet =
            LayoutInflater.from(activity).inflate(R.layout.bottom_pay, null).apply {
                // 绑定按钮事件
                val weixinButton = findViewById<LinearLayoutCompat>(R.id.bottom_pay_weixin)
                val aliButton = findViewById<LinearLayoutCompat>(R.id.bottom_pay_ali)
                // The token is read once, when the sheet is built, so the buttons do not see a
                // login that happens later; a null token becomes an empty string.
                val sharedPreferences = activity.getSharedPreferences("loginInfo", MODE_PRIVATE)
                val token = sharedPreferences.getString("token", "")
                weixinButton.setOnClickListener {
                    onWeixinPayClick(
                        token ?: "", wuLiuJson, productId, priceId, productCode,
                        buyNum, bottomSheetDialog, it
                    )
                }
                aliButton.setOnClickListener {
                    onAliPayClick(
                        token ?: "",
                        wuLiuJson,
                        productId,
                        priceId,
                        productCode,
                        buyNum,
                        bottomSheetDialog,
                        it
                    )
                }
            }
        bottomSheetDialog.setContentView(payBottomSheet)
        bottomSheetDialog.show()
    }

    // 获取BottomSheetDialog
    fun getPayMemberDialog(token: String?) {
        // 创建BottomSheetDialog实例
        val bottomSheetDialog = BottomSheetDialog(activity)
        // 加载bottomSheet布局中的按钮
        val payBottomSheet =
            LayoutInflater.from(activity).inflate(R.layout.bottom_pay, null).apply {
                // Same layout as the hardware sheet, but these buttons start a member payment
                // whose product comes from currentPriceId or from getComboInfo.
                val weixinButton = findViewById<LinearLayoutCompat>(R.id.bottom_pay_weixin)
                val aliButton = findViewById<LinearLayoutCompat>(R.id.bottom_pay_ali)
                weixinButton.setOnClickListener {
                    onBottomWeixinClick(
                        token,
                        bottomSheetDialog,
                        it
                    )
                }
                aliButton.setOnClickListener {
                    onBottomAliClick(
                        token,
                        bottomSheetDialog,
                        it
                    )
                }
            }
        bottomSheetDialog.setContentView(payBottomSheet)
        bottomSheetDialog.show()
    }

    // 获取Dialog支付界面
    fun getPayDialog(token: String?) {
        // Only one overlay is kept: an existing one is removed before a new one is inflated.
        if (payDialog != null) {
            cancelPayDialog()
        }
        payDialog = View.inflate(activity, R.layout.dialog_pay, null)
        payDialog?.apply {
            findViewById<AppCompatButton>(R.id.pay_dialog_pay)?.setOnClickListener {
                onPayDialogClick(token, it)
            }
            findViewById<AppCompatButton>(R.id.pay_dialog_pay_wx)?.setOnClickListener {
                onWxPayDialogClick(token, it)
            }
            findViewById<AppCompatImageView>(R.id.pay_dialog_close)?.setOnClickListener {
                onPayDialogCloseClick(it)
            }
            findViewById<AppCompatTextView>(R.id.pay_dialog_vipinfo)?.setOnClickListener {
                onVipInfoClick(it)
            }
            // -1 is MATCH_PARENT for both sizes, so the overlay covers the whole content area, on
            // top of the activity's views.
            activity.addContentView(payDialog, ViewGroup.LayoutParams(-1, -1))
        }
    }

    // 移除Dialog支付布局
    fun cancelPayDialog() {
        // 从视图层次结构中移除对话框视图
        val r = payDialog?.parent as ViewGroup?
        r?.removeView(payDialog)
        // Cleared after removal so that getPayDialog knows no overlay is active.
        payDialog = null
    }

    // 初始化
    fun initPay(activity: Activity): TxPayManager {
        // Must run before any other call that touches views or preferences; it returns the
        // singleton so initPayCallback can be chained.
        this.activity = activity
        return this
    }

    // 设置支付回调
    fun initPayCallback(callback: PayCallback): TxPayManager {
        this.payCallback = callback
        return this
    }

    fun setCurrentPriceId(currentPriceId: String) {
        this.currentPriceId = currentPriceId
    }

    fun setCurrentProductId(currentProductId: String) {
        this.currentProductId = currentProductId
    }

    // 生成硬件订单
    fun payHardWareOrder(
        token: String,
        wuLiuJson: String,
        productId: String,
        priceId: String,
        payType: PayType = PayType.ALI,
        productCode: String,
        buyNum: String
    ) {
        // Runs on a new Main scope with its own exception handler, so a failed hardware order
        // reports FAILURE without cancelling other payments.
        val payScopeHandler = HardWareOrderExceptionHandler(CoroutineExceptionHandler.Key)
        CoroutineScope(Dispatchers.Main + SupervisorJob() + payScopeHandler).launch {
            payHardWareOrderTask(
                token, wuLiuJson, productId,priceId, payType,  buyNum, productCode
            )
        }
    }

    // 开通试用
    fun activeTheTrial(token: String) {
        // getComboInfo also overwrites currentProductId and currentPriceId, which later member
        // orders reuse. Both network calls run on the caller's thread, and the setFreeService
        // response is not read.
        if (getComboInfo(token)) {
            HttpClient.postFormWithHeaders(
                ApiUrls.userServiceUrl + "setFreeService",
                hashMapOf("token" to token),
                hashMapOf("productId" to currentProductId, "SKUId" to currentPriceId)
            )
        }
    }

    /// 检查产品状态
    fun checkPayStatus(token: String, tempRealOrderId: String): Int {
        // Returns 0 when the server reports status "over", else 1. While the order is not over, it
        // sleeps a second and calls itself, and each nested call draws on the same
        // payOrderPollCount. With the budget at 20, the count drops from 20 to 0 across the nested
        // calls. The innermost call sees 0 and returns 1, so the callers unwind with 1 after about
        // 20 seconds and 21 requests. Any 0 returns straight up the chain.
        val responseWithHeaders = HttpClient.getResponseWithHeaders(
            ApiUrls.userOrderUrl + "getPayStatus?tempRealOrderId=$tempRealOrderId",
            hashMapOf("token" to token)
        )
        // body!! throws on a missing body; only the parsing below is inside the try, so that
        // exception goes to the caller.
        val string = responseWithHeaders.body!!.string()
        if (string.isEmpty()) return 1
        try {
            val payStatusResponse = Gson().fromJson(string, PayStatusResponse::class.java)
            if (payStatusResponse.code != 0) {
                return 1
            } else {
                val payStatus = payStatusResponse.data?.status ?: "null"
                if (payStatus == "over") {
                    return 0
                } else {
                    // 未完成时每秒重新查询，直到次数用尽
                    while (payOrderPollCount > 0) {
                        payOrderPollCount -= 1
                        Thread.sleep(1000)
                        if (checkPayStatus(token, tempRealOrderId) == 0) {
                            return 0
                        }
                    }
                    return 1
                }
            }
        } catch (e: Exception) {
        }
        // A parse failure is swallowed and treated as not paid.
        return 1
    }


    /**
     * Maps the outdoor user service to a ServiceState code: 0 trial valid, 1 pro valid, 2 trial
     * expired, 3 pro expired, 4 no data or any exception, 5 server refused with the local expiry
     * passed. When postHandler is true, it also posts ERROR or SERVICE_EXPIRE for the UI;
     * queryPayState passes false to stay silent.
     */
    fun checkUserService(
        token: String?,
        localState: Int,
        localExpire: Long = 0,
        postHandler: Boolean = true
    ): ServiceState {
        try {
            val userServiceUrl = ApiUrls.userOrderOutdoorUrl + "getUserService?code=${"outdoor"}"
            val responseWithHeaders =
                HttpClient.getResponseWithHeaders(userServiceUrl, hashMapOf("token" to token))
            val string = responseWithHeaders.body!!.string()
            val payStatusResponse = Gson().fromJson(string, UserServiceResponse::class.java)
            var expire: String
            var type: String
            // Starts as code 1 with expiry 0; each return path below sets its own code.
            val serviceState = ServiceState(1, 0)
            if (payStatusResponse.code == 0) {
                val userService = payStatusResponse.data
                if (userService == null) {
                    if (postHandler) {
                        mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_ERROR)
                    }
                    serviceState.setState(4)
                    return serviceState
                }
                type = userService.type
                expire = userService.expireTime
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val expiredTime = dateFormat?.parse(expire)
                val l = expiredTime?.time ?: 0
                // A time strictly earlier than now counts as expired; equal or later is still
                // valid.
                if (l < System.currentTimeMillis()) {
                    // 服务过期
                    if (postHandler) {
                        val message = Message()
                        message.what = HANDER_CHECK_SERVICE_EXPIRE
                        message.obj = token
                        mHandler.sendMessage(message)
                    }
                    if (type == "0") {
                        // 试用过期
                        serviceState.setState(2)
                        serviceState.setExpire(expiredTime?.time ?: 0)
                    } else {
                        // 专业版过期
                        serviceState.setState(3)
                        serviceState.setExpire(expiredTime?.time ?: 0)
                    }
                } else {
                    // 服务未过期
                    if (type == "0") {
                        // 当前是试用版
                        serviceState.setState(0)
                        serviceState.setExpire(expiredTime?.time ?: 0)
                    } else {
                        // 当前是专业版
                        serviceState.setState(1)
                        serviceState.setExpire(expiredTime?.time ?: 0)
                    }
                }
                return serviceState
            } else {
                // Falls back to the cached values. localState 1 with an expiry an hour ahead gives
                // code 1 with that expiry, and any other localState gives 0. localExpire 0, the
                // default, always gives 5.
                if (localExpire <= System.currentTimeMillis()) {
                    serviceState.setState(5)
                } else {
                    serviceState.setState(if (localState == 1) 1 else 0)
                    serviceState.setExpire(localExpire)
                }
                return serviceState
            }
        } catch (e: Exception) {
            // Network, body, JSON and date-parse failures all end here alike.
            if (postHandler) {
                mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_ERROR)
            }
            return ServiceState(4, 0)
        }
    }

    /**
     * Returns all combos unfiltered, or null on an empty body or a non-zero code; unlike
     * getComboInfo, it stores nothing.
     */
    fun getComboNewsInfo(token: String): List<OuterComboInfo>? {
        val combo = HttpClient.getResponseWithHeaders(
            ApiUrls.userOrderOutdoorUrl + "getUserComboInfo",
            hashMapOf("token" to token)
        ).body?.string() ?: ""
        if (combo.isEmpty()) return null
        val comboJson = Gson().fromJson(combo, ComboResponse::class.java)
        if (comboJson.code != 0) return null
        return comboJson.data
    }

// =================================================  公有方法End ================================================


    private var token = ""

    fun setToken(token: String) {
        this.token = token
    }

    // 登录时查询会员状态（不弹提示）
    fun queryPayState(token: String, payState: Int, payExpired: Long): ServiceState =
        checkUserService(token, payState, payExpired, false)

    // 同步会员状态，过期或异常通过回调通知
    fun syncPayState(token: String, payState: Int, payExpired: Long): ServiceState =
        checkUserService(token, payState, payExpired)

    // 取会员套餐后下单
    private suspend fun paySuccessCheckTask(token: String, payType: PayType) = withContext(Dispatchers.IO) {
        // getComboInfo is consulted only while no price is set, so ids from setCurrentPriceId or
        // an earlier order are reused. With no price and no matching combo, the user sees FAILURE.
        // Member orders always buy quantity 1 with the default product code.
        if (currentPriceId.isEmpty() && !getComboInfo(token)) {
            mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_FAILURE)
            return@withContext
        }
        val params = hashMapOf<String, Any>()
        val headers = hashMapOf("token" to token)
        if (payType == PayType.WXin) wxPayOrder(params, headers, token, "1") else aliPayOrder(params, headers, token, "1")
    }

    // 硬件下单
    private suspend fun payHardWareOrderTask(
        token: String, wuLiuJson: String, productId: String, priceId: String,
        payType: PayType, buyNum: String, productCode: String
    ) = withContext(Dispatchers.IO) {
        // The hardware item replaces the shared ids before ordering, and they stay set for later
        // calls that read them.
        currentProductId = productId
        currentPriceId = priceId
        // The logistics JSON travels as a form field alongside the products field that the order
        // method adds.
        val params = hashMapOf<String, Any>("wuLiuJson" to wuLiuJson)
        val headers = hashMapOf("token" to token)
        if (payType == PayType.WXin) wxPayOrder(params, headers, token, buyNum, productCode)
        else aliPayOrder(params, headers, token, buyNum, productCode)
    }

    /**
     * Registered under CoroutineExceptionHandler.Key so the coroutine machinery finds it in the
     * context; any uncaught exception is printed and shown as the payment-failure toast.
     */
    private class PayExceptionHandler(override val key: CoroutineContext.Key<*>) : CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_FAILURE)
        }
    }

    /**
     * Behaves the same as PayExceptionHandler, as a separate type used for hardware orders.
     */
    private class HardWareOrderExceptionHandler(override val key: CoroutineContext.Key<*>) : CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_FAILURE)
        }
    }

    // 支付客户端返回后，以服务器的订单状态为准
    private open class AliPayResultCallback(
        val token: String, val orderId: String, val prepayId: String, val productCode: String
    ) : PayResultCallback {
        /**
         * Result code 0 starts the server-side check; any other code is shown as failure without
         * asking the server.
         */
        override fun onPayResult(resultCode: Int) {
            if (resultCode == 0) onAliPayResult("") else mHandler.sendEmptyMessage(HANDER_CHECK_ORDER_FAILURE)
        }

        override fun onAliPayResult(result: String) {
            // Runs postHandler on IO because it waits on network calls and one-second sleeps;
            // prepayId is passed as the temporary order id to poll.
            CoroutineScope(Dispatchers.IO + PayExceptionHandler(CoroutineExceptionHandler.Key)).launch {
                postHandler(token, prepayId, orderId, productCode)
            }
        }
    }

    /**
     * Reuses the Alipay callback behaviour unchanged, which is why AliPayResultCallback is open.
     */
    private class WxPayResultCallback(token: String, orderId: String, prepayId: String, productCode: String) :
        AliPayResultCallback(token, orderId, prepayId, productCode)

}
