// Stand-in for the Fenvanex correction SDK (not served; native library): correction data callback.
package com.fenvanex.sdk.base;

public interface IDiffDataCallBack {
    void onData(byte[] data, int type);
}
