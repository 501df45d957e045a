// Stand-in for the Fenvanex correction SDK (not served; native library): key types.
package com.fenvanex.sdk.types;

public final class APIType {
    public static final int API_TYPE_AK = 0;

    private APIType() {
    }
}
