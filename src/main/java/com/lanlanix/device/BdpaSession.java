package com.lanlanix.device;

import android.content.Context;

import p.d3.x.l0;

public final class BdpaSession extends DiffService {
    public final Context context;
    public final String appKey;
    public final String appSecret;
    public final String deviceType;
    public final String deviceId;
    public final CoordinateSystem coordinateSystem;
    public final int port;

    public final void startBdpa() {
        Context context = this.context;
        String externalFilesDir = context.getExternalFilesDir("qxlog").getAbsolutePath();
        Jni.INSTANCE.startBDPA(this.appKey, this.appSecret, this.deviceId, this.deviceType, externalFilesDir, 1, externalFilesDir, context.getFilesDir().getPath(), this.coordinateSystem == CoordinateSystem.WGS84);
    }

    public BdpaSession(Context context, String appKey, String appSecret, String deviceType, String deviceId, CoordinateSystem coordinateSystem, String script, ErrorRelay1 listener) {
        super(script, 99, listener);
        l0.p(context, "context");
        l0.p(appKey, "appKey");
        l0.p(appSecret, "appSecret");
        l0.p(deviceType, "deviceType");
        l0.p(deviceId, "deviceId");
        l0.p(coordinateSystem, "coordinateSystem");
        l0.p(listener, "listener");
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.deviceType = deviceType;
        this.deviceId = deviceId;
        this.coordinateSystem = coordinateSystem;
        this.port = 99;
        startBdpa();
    }

    @Override
    public final void accept(String gga) {
        l0.p(gga, "gga");
    }

    @Override
    public final int getPriority() {
        return this.port;
    }
}
