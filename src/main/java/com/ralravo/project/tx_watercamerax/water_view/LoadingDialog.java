/*
 * Shows a modal loading dialog with a message, using a custom style and layout. setMessage stores
 * the text and sends message 0 to a Handler. The handler then updates the TextView on the looper
 * of the thread that constructed the dialog. Before onCreate, messageView is null, so the handler
 * skips the update and onCreate shows the latest stored message.
 */
package com.ralravo.project.tx_watercamerax.water_view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ralravo.project.tx_watercamerax.R;

/**
 * 加载对话框
 */
public class LoadingDialog extends Dialog {

    private String message;//信息

    /**
     * Used only as the touch-outside-to-cancel setting in onCreate. It defaults to true through
     * the two-argument constructor.
     */
    private boolean cancelable;//能否取消

    private TextView messageView;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && messageView != null) {
                messageView.setText(message);
            }
        }
    };


    public LoadingDialog(Context context, String message) {
        this(context, message, true);
    }

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context, R.style.LoadProgressDialog);
        this.message = message;
        this.cancelable = cancelable;
    }

    public void setMessage(String message) {
        this.message = message;
        handler.sendEmptyMessage(0);
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_dialog);
        messageView = (TextView) findViewById(R.id.tv_message);

        // This must run after setContentView, and before messageView is used.
        this.setCanceledOnTouchOutside(cancelable);

        messageView.setText(message);
    }
}
