/*
 * Singleton permission callback: a denial falls through to the default behaviour of the library's
 * OnPermissionCallback interface, while a grant passes the permission list and flag unchanged to
 * WaterActivity.PermissionHandler.notifyIgnored.
 */
package com.ralravo.project.tx_watercamerax.water_activity;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public final class PermissionCallback implements OnPermissionCallback {

    /**
     * Only instance, since the constructor is private.
     */
    public static final PermissionCallback INSTANCE = new PermissionCallback();

    private PermissionCallback() {
    }

    @Override
    public void onDenied(List<String> permissions, boolean flag) {
        OnPermissionCallback.super.onDenied(permissions, flag);
    }

    @Override
    public final void onGranted(List<String> permissions, boolean flag) {
        WaterActivity.PermissionHandler.notifyIgnored(permissions, flag);
    }
}
