// Stand-in for the Fenvanex correction SDK (not served; native library): status callback.
package com.fenvanex.sdk.base;

public interface IStatusCallBack {
    void onStatus(int code);
}
