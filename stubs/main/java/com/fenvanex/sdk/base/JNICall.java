// Stand-in for the Fenvanex correction SDK (not served; native library): its native entry points. The SDK signs in to the vendor's service with the
// app key and secret; the stand-in has no service and refuses: init fails, so nothing is started
// and no correction data is ever delivered.
package com.fenvanex.sdk.base;

import com.fenvanex.sdk.conf.SdkConf;

public final class JNICall {
    /** Refused sign-in. */
    public static final int ERROR_AUTH = -1;

    private JNICall() {
    }

    public static int c(SdkConf config) {
        return ERROR_AUTH;
    }

    public static int b() {
        return ERROR_AUTH;
    }

    public static int e() {
        return ERROR_AUTH;
    }

    public static int x() {
        return 0;
    }

    public static int r(String gga) {
        return ERROR_AUTH;
    }

    public static int f(double lat, double lon, double height) {
        return ERROR_AUTH;
    }

    public static void k() {
    }

    public static int g(double lat, double lon, int level) {
        return ERROR_AUTH;
    }
}
