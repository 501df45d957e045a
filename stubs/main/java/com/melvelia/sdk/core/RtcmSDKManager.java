// Stand-in for the melvelia RTCM correction SDK (not served): the manager. The SDK signs in to the vendor's
// service with the app key and secret; the stand-in has no service and refuses: auth() answers
// -301 (authentication failed) on the configured looper, and no correction data is delivered.
package com.melvelia.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvelia.sdk.configs.SDKConfig;

import java.util.Collections;

public final class RtcmSDKManager {
    public static final int AUTH_FAILED = -301;
    private static RtcmSDKManager instance;
    private SDKConfig config;

    public interface CoordSysCallback {
        void onResult(int code);
    }

    public static synchronized RtcmSDKManager getInstance(Context context) {
        if (instance == null) instance = new RtcmSDKManager();
        return instance;
    }

    public void init(SDKConfig config) {
        this.config = config;
    }

    public void auth() {
        SDKConfig c = config;
        if (c == null || c.callback == null) return;
        new Handler(c.looper != null ? c.looper : Looper.getMainLooper())
                .post(() -> c.callback.onAuth(AUTH_FAILED, Collections.emptyList()));
    }

    public void start(int capability) {
    }

    public void setCoordSys(int type, CoordSysCallback callback) {
        callback.onResult(AUTH_FAILED);
    }

    public void sendGga(String gga) {
    }

    public void stop(int capability) {
    }

    public void cleanup() {
        config = null;
    }
}
