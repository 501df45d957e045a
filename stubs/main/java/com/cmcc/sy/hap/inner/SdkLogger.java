// Stand-in for the CMCC positioning SDK (not served; native library): its logger (to logcat).
package com.cmcc.sy.hap.inner;

import android.util.Log;

public final class SdkLogger {
    private SdkLogger() {
    }

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void w(String tag, String msg) { Log.w(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void d(String msg) { Log.d("NavSdk", msg); }
}
