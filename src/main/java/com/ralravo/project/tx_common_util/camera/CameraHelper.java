/*
 * Requests the camera permission through AndPermission and tells the listener when it is granted.
 * The constructor stores the context, activity, request code and listener, and
 * requestCameraPermission starts the request. Both callbacks ignore results whose request code
 * differs from the stored one. A grant calls onCameraStartSuccess. A denial shows the settings
 * dialog on the activity when the permission is permanently denied, and otherwise shows a short
 * toast.
 */
package com.ralravo.project.tx_common_util.camera;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 申请相机权限（与 tx_audio.MicroPhoneHelper 同样经 AndPermission），获准后通知 listener 开相机
 */
public class CameraHelper {

    private final Context mContext;
    private final Activity mActivity;
    private final int mRequestCode;
    private final CameraStartListener cameraStartListener;

    public CameraHelper(Context context, Activity activity, int requestCode, CameraStartListener cameraStartListener) {
        this.mContext = context;
        this.mActivity = activity;
        this.mRequestCode = requestCode;
        this.cameraStartListener = cameraStartListener;
    }

    public void requestCameraPermission() {
        AndPermission.with(mContext).requestCode(mRequestCode).permission(Permission.CAMERA).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                // A result carrying another request code belongs to a different request, so it is
                // dropped and the listener fires only for this helper's own request.
                if (requestCode == mRequestCode) cameraStartListener.onCameraStartSuccess();
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                if (requestCode != mRequestCode) return;
                if (AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions)) {
                    AndPermission.defaultSettingDialog(mActivity, 400).show();
                } else {
                    Toast.makeText(mContext, "对不起没有相机权限，无法拍照", Toast.LENGTH_SHORT).show();
                }
            }
        }).start();
    }

    public interface CameraStartListener {
        void onCameraStartSuccess();
    }
}
