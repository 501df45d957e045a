/*
 * Singleton permission callback: its denial method passes the denied permission list and the quick
 * flag to StartActivity.PermissionCallback.notifyDenied, and its other method delegates to a
 * library helper.
 */
package com.ralravo.tools.tuxinfilepicker;

import com.hjq.permissions.i_2;

import java.util.List;

public final class FilePickerPermissionCallback implements i_2 {
    public static final FilePickerPermissionCallback INSTANCE = new FilePickerPermissionCallback();

    private FilePickerPermissionCallback() {
    }

    @Override
    public void a(List list, boolean z) {
        com.hjq.permissions.h_2.a(this, list, z);
    }

    @Override
    public final void b(List deniedList, boolean quick) {
        StartActivity.PermissionCallback.notifyDenied(deniedList, quick);
    }
}
