package com.ralravo.project.tx_watercamerax.water_activity;

import com.hjq.permissions.h_2;
import com.hjq.permissions.i_2;

import java.util.List;

public final class PermissionCallback implements i_2 {

    /**
     * Stateless, so one shared instance serves every permission request; the private constructor
     * keeps it the only one.
     */
    public static final PermissionCallback INSTANCE = new PermissionCallback();

    private PermissionCallback() {
    }

    @Override
    public void a(List permissions, boolean flag) {
        h_2.a(this, permissions, flag);
    }

    @Override
    public final void b(List permissions, boolean flag) {
        WaterActivity.PermissionHandler.notifyIgnored(permissions, flag);
    }
}
