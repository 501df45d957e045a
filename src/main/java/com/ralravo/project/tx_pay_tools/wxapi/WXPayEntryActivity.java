/*
 * Receives request and response callbacks from the WeChat Open SDK for the configured app id,
 * reports a payment result and closes itself. onCreate and onNewIntent feed the incoming intent to
 * IWXAPI.handleIntent, which calls onReq or onResp on this activity. onReq shows a toast for
 * message requests and finishes. onResp posts the error code to WxHandler, which passes it to
 * PayTool.INSTANCE.payResultAttention and then finishes the activity.
 */
package com.ralravo.project.tx_pay_tools.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import pay.tool.PayTool;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String logTag = "MicroMsg.WXEntryActivity";

    private WxHandler handler;

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(this, WxConstants.appId, false);
        // The handler must exist before handleIntent runs, because onResp, reached through it,
        // posts to this handler. Created in onCreate on the main thread, it delivers its messages
        // there.
        handler = new WxHandler(this);
        try {
            Intent intent = getIntent();
            // An exception while handling the launch intent is printed, and finish is not called
            // on that path.
            wxApi.handleIntent(intent,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                Toast.makeText(this, "wxGetMessage:" + baseReq.transaction, Toast.LENGTH_LONG).show();
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                Toast.makeText(this, "wxShowMessage:" + baseReq.transaction, Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
        // Finishes for every request type, including those that show no toast.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {

        int payCode = baseResp.errCode;

        Message message = new Message();
        // The error code is boxed as an Integer in obj; what = 1 is the only code WxHandler acts
        // on.
        message.obj = payCode;
        message.what = 1;
        handler.sendMessage(message);

    }

    @SuppressLint("HandlerLeak")
    private class WxHandler extends Handler {

        private final WeakReference<WXPayEntryActivity> activityRef;

        public WxHandler(WXPayEntryActivity activity) {
            activityRef = new WeakReference<WXPayEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            if(message.what == 1) {

                // Unboxes the Integer that onResp stored in obj.
                int payCode = (int) message.obj;

                PayTool.INSTANCE.payResultAttention(payCode);

                WXPayEntryActivity.this.finish();
            }
        }
    }

}
