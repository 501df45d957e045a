/*
 * Waits for the app's own USB permission broadcast and passes the granted flag to a callback,
 * unregistering itself after the first matching intent.
 */
package com.lanlanix.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final Function1<Boolean, Unit> callback;

    public UsbPermissionReceiver(Function1<Boolean, Unit> callback) {
        this.callback=callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Other actions are ignored and leave the receiver registered; a missing granted extra
        // counts as denied.
        if ("com.lanlanix.device.GRANT_USB".equals(intent.getAction())) {
            // Report the user's USB permission decision once, then stop listening
            boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
            callback.invoke(hasPermission);
            context.unregisterReceiver(this);
        }
    }
}
