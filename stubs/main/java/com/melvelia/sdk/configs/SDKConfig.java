// Stand-in for the melvelia RTCM correction SDK (not served): its configuration.
package com.melvelia.sdk.configs;

import android.os.Looper;

import com.melvelia.sdk.core.IRtcmSDKCallback;

public final class SDKConfig {
    public final AccountInfo accountInfo;
    public final IRtcmSDKCallback callback;
    public final Looper looper;

    private SDKConfig(Builder b) {
        accountInfo = b.accountInfo;
        callback = b.callback;
        looper = b.looper;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private AccountInfo accountInfo;
        private IRtcmSDKCallback callback;
        private Looper looper;

        public Builder setAccountInfo(AccountInfo v) { accountInfo = v; return this; }

        public Builder setRtcmSDKCallback(IRtcmSDKCallback v) { callback = v; return this; }

        public Builder setLooper(Looper v) { looper = v; return this; }

        public SDKConfig build() { return new SDKConfig(this); }
    }
}
