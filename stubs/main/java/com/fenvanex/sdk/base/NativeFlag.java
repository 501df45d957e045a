// Stand-in for the Fenvanex correction SDK (not served; native library): a named result slot that the manager waits on.
package com.fenvanex.sdk.base;

public class NativeFlag {
    public final String name;
    public int rescode;

    public NativeFlag(String name) {
        this.name = name;
    }
}
