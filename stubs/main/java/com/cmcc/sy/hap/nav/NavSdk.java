// Stand-in for the CMCC positioning SDK (not served; native library): its entry point. The SDK signs in with a device ID
// or an app key and secret; the stand-in has no service and refuses: startSdk answers code 3030
// (CORS authentication failed) and no correction data is delivered.
package com.cmcc.sy.hap.nav;

import com.cmcc.sy.hap.sdk.ServerPortEnum;

public final class NavSdk {
    public static final int CODE_AUTH_FAILED = 3030;

    public interface Callback {
        void onResult(byte[] bytes, Integer status, Integer code);
    }

    private NavSdk() {
    }

    public static void setDeviceID(String deviceId) {
    }

    public static void setTimeUserInfo(String appKey, String appSecret, String deviceId) {
    }

    public static void setServerPort(ServerPortEnum port) {
    }

    public static void startSdk(Callback callback) {
        callback.onResult(new byte[0], -1, CODE_AUTH_FAILED);
    }

    public static void sendGGA(String gga) {
    }

    public static void stopSdk() {
    }
}
