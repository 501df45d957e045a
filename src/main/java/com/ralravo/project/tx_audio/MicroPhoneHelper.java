/*
 * Asks for the microphone permission through AndPermission, using the caller's request code. If
 * permission was refused before, a dialog lets the user resume or cancel the request. When
 * permission is granted, the listener is told whether this is the helper's first grant. On denial,
 * the app shows the settings dialog if the user chose never to be asked again, and otherwise shows
 * a short toast.
 */
package com.ralravo.project.tx_audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class MicroPhoneHelper {

    private Context mContext;

    private Activity mActivity;

    private int mRequestCode;

    private MicroPhoneStartListener microPhoneStartListener;

    public MicroPhoneHelper(Context context, Activity activity, int requestCode, MicroPhoneStartListener microPhoneStartListener) {
        this.mContext = context;
        this.mActivity = activity;
        this.mRequestCode = requestCode;
        this.microPhoneStartListener = microPhoneStartListener;
    }

    public void startMicroPhone() {
        // The rationale and result listeners below are attached before start, so every answer
        // passes through them.
        AndPermission.with(mContext).requestCode(mRequestCode).permission(Permission.MICROPHONE).rationale(rationaleListener).callback(listener).start();
    }

    /**
     * True until the first successful grant, then false for every later grant on this helper
     * instance.
     */
    private boolean isFirst=true;

    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Callbacks for other request codes are ignored, here and in both result handlers.
            if (requestCode == mRequestCode) {
                new AlertDialog.Builder(mContext)
                        .setTitle("友情提醒")
                        .setMessage("你已拒绝过录音权限，，没有录音权限无法录音，是否赋予权限！")
                        .setPositiveButton("给你权限", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // resume continues the pending request, and cancel ends it so that
                                // it fails.
                                rationale.resume();
                            }
                        })
                        .setNegativeButton("就是不给", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                rationale.cancel();
                            }
                        })
                        .create().show();
            }
        }
    };

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == mRequestCode) {
                // The current isFirst value is passed before the flag is cleared, so only the
                // first grant sees true.
                microPhoneStartListener.onMicroPhoneStartSuccess(isFirst);
                isFirst=false;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == mRequestCode) {
                // A permanent denial cannot be asked for again in-app, so the settings dialog is
                // shown instead, with request code 400.
                if (AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(mActivity, 400).show();
                } else {
                    Toast.makeText(mContext, "对不起没有对应权限，无法录音", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * Receives one call per successful grant of the microphone permission.
     */
    public interface MicroPhoneStartListener {
        void onMicroPhoneStartSuccess(boolean isFirst);
    }
}
