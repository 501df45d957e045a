/*
 * Runs a QR scanner built on zxing-lite's CaptureActivity and also lets the user decode a QR code
 * from a gallery image. A camera decode arrives in onResultCallback; a picked image returns to
 * onActivityResult under request code PROJECT_INFO_QRCODE and is decoded there. Both paths post
 * the text as a QrCodeEvent on the default EventBus. The activity registers itself with EventBus
 * in onStart and unregisters in onDestroy. The layout comes from getLayoutId, and it must contain
 * qr_layer_dcim for the gallery button.
 */
package com.ralravo.outerhelper.outerhelper.activitys

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import com.king.zxing.CaptureActivity
import com.king.zxing.util.CodeUtils
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.databases.UmengAnalyticsHelper
import com.ralravo.outerhelper.outerhelper.enums.UmengAnalytics
import com.ralravo.outerhelper.outerhelper.events.QrCodeEvent
import com.ralravo.outerhelper.outerhelper.utils.UriPathHelper
import com.ralravo.project.tx_common_util.widget.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class QrLayerActivity : CaptureActivity() {

    private var dcimImg: AppCompatImageView? = null


    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * registerForActivityResult must be called before the activity reaches STARTED, which is why
     * onCreate calls this method first.
     */
    private fun initResult() {
        resultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            val data = it.data ?: return@registerForActivityResult
            if (data.data == null) {
                return@registerForActivityResult
            }
            it.resultCode
            val result = CodeUtils.parseQRCode(UriPathHelper.getPath(this, data.data!!))
        }
    }


    private fun initView() {
        dcimImg = findViewById(R.id.qr_layer_dcim)
        dcimImg?.setOnClickListener {
            onDcimClick(this, it)
        }
    }

    /**
     * Logs an analytics action, then opens the system content picker limited to images; the pick
     * is handled in onActivityResult.
     */
    private fun onDcimClick(activity: QrLayerActivity, view: View) {
        UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.QrcodeDcim)

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("image/*")
        this@QrLayerActivity.startActivityForResult(intent, PROJECT_INFO_QRCODE)
    }

    /**
     * A null scan result posts nothing; any non-null text is posted as a QrCodeEvent before false
     * is returned.
     */
    override fun onResultCallback(result: String?): Boolean {
        if (result == null) {
            return false
        }
        EventBus.getDefault().post(QrCodeEvent(result))
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code and a non-null intent are checked. An intent that carries no URI
        // is treated as a failed decode.
        if (PROJECT_INFO_QRCODE == requestCode && data != null) {
            val uri = data.data
            val result = if (uri != null) CodeUtils.parseQRCode(UriPathHelper.getPath(this, uri)) else null
            if (result != null) {
                EventBus.getDefault().post(QrCodeEvent(result))
            } else {
                ToastUtils.showDelayedToast(this, "扫码失败，请重新尝试", 2000L)
            }
            // Reached for both a decoded and a failed image, but only for this request code with a
            // non-null intent. A picker cancelled with no data leaves the scanner open.
            finish()
        }
    }

    /**
     * Request code shared by onDcimClick and onActivityResult; the two must match for a picked
     * image to be handled.
     */
    private val PROJECT_INFO_QRCODE = 1024

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initResult()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only in onDestroy keeps the activity subscribed while it is stopped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered guard is needed because onStart runs again each time the activity
        // returns to the foreground, and registering twice throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe
    fun onQrEvent(qrCodeEvent: QrCodeEvent) {


    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qr_layer
    }

    var viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Same memoized lookup as in other activities: a hit returns the stored view, while a miss
     * calls findViewById and stores only non-null results.
     */
    fun getCachedView(id: Int): View? {
        var containsView = viewCache.get(id)
        if (containsView == null) {
            containsView = findViewById(id)
            if (containsView != null) {
                viewCache.put(id, containsView)
            }
        }
        return containsView
    }
}
