// Stand-in for the melvelia RTCM correction SDK (not served): its callback.
package com.melvelia.sdk.core;

import java.util.List;

public interface IRtcmSDKCallback {
    void onData(int type, byte[] data);

    void onAuth(int code, List<CapInfo> caps);

    void onStatus(int code);

    void onStart(int code, int err);
}
