// Stand-in for the melvelia RTCM correction SDK (not served): key types.
package com.melvelia.sdk.types;

public enum KeyType {
    QXWZ_SDK_KEY_TYPE_AK
}
