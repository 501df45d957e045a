/*
 * Builds a native positioning session and starts it through JniImp.startBDPA as soon as the object
 * is constructed. It passes the credentials, the device identity, the app storage directories and
 * a WGS84 flag. Its priority is fixed at 99, both in the superclass call and in the local field.
 */
package com.lanlanix.device;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class BdpaSession extends DiffService {
    public final Context context;
    public final String appKey;
    public final String appSecret;
    public final String deviceType;
    public final String deviceId;
    public final CoordinateSystem coordinateSystem;
    public final int priority;

    /**
     * Uses the external files subdirectory "qxlog" as both the root and the log directory, with
     * log flag 1. The internal files path is the socket directory, and the last argument is true
     * only for WGS84.
     */
    public final void startBdpa() {
        Context context = this.context;
        String externalFilesDir = context.getExternalFilesDir("qxlog").getAbsolutePath();
        Jni.INSTANCE.startBDPA(this.appKey, this.appSecret, this.deviceId, this.deviceType, externalFilesDir, 1, externalFilesDir, context.getFilesDir().getPath(), this.coordinateSystem == CoordinateSystem.WGS84);
    }

    public BdpaSession(Context context, String appKey, String appSecret, String deviceType, String deviceId, CoordinateSystem coordinateSystem, String script, kotlin.jvm.functions.Function2<? super Integer, ? super String, kotlin.Unit> listener) {
        super(script, 99, listener);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(appKey, "appKey");
        Intrinsics.checkNotNullParameter(appSecret, "appSecret");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(coordinateSystem, "coordinateSystem");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.coordinateSystem = coordinateSystem;
        this.priority = 99;
        // Runs only after every field is assigned, because startBdpa reads them.
        startBdpa();
    }

    @Override
    public final void accept(String gga) {
        Intrinsics.checkNotNullParameter(gga, "gga");
    }

    @Override
    public final int getPriority() {
        return this.priority;
    }
}
