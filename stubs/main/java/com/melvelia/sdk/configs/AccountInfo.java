// Stand-in for the melvelia RTCM correction SDK (not served): the account the SDK signs in with.
package com.melvelia.sdk.configs;

import com.melvelia.sdk.types.KeyType;

public final class AccountInfo {
    public final KeyType keyType;
    public final String key, secret, deviceId, deviceType;

    private AccountInfo(Builder b) {
        keyType = b.keyType;
        key = b.key;
        secret = b.secret;
        deviceId = b.deviceId;
        deviceType = b.deviceType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private KeyType keyType;
        private String key, secret, deviceId, deviceType;

        public Builder setKeyType(KeyType v) { keyType = v; return this; }

        public Builder setKey(String v) { key = v; return this; }

        public Builder setSecret(String v) { secret = v; return this; }

        public Builder setDeviceId(String v) { deviceId = v; return this; }

        public Builder setDeviceType(String v) { deviceType = v; return this; }

        public AccountInfo build() { return new AccountInfo(this); }
    }
}
