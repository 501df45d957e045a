// Stand-in for the Fenvanex correction SDK (not served; native library): log callback.
package com.fenvanex.sdk.base;

public interface ILogCallBack {
    void onLog(String log);
}
