/*
 * Holds one static debug switch that gates logging. w writes its text to the Android log under a
 * fixed tag only when the switch is on and the text is non-empty.
 */
package com.lanlanix.device.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

    /**
     * Defaults to false, so nothing is logged until setIsDebug(true) is called.
     */
    public static boolean debug;

    public static void setIsDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static boolean isShowLog() {
        return debug;
    }

    public static void i(String info) {
        if (debug) {
            if (TextUtils.isEmpty(info)) {
                return;
            }
        }
    }

    public static void d(String debug) {
        if (LogUtil.debug) {
            if (TextUtils.isEmpty(debug)) {
                return;
            }
        }
    }

    public static void w(String warning) {
        if (debug) {
            if (TextUtils.isEmpty(warning)) {
                return;
            }
            // Every warning uses the same tag, so it can be filtered in logcat.
            Log.w("DEVICE_BDP", warning);
        }
    }


    public static void e(String error) {
        if (debug) {
            if (TextUtils.isEmpty(error)) {
                return;
            }
        }
    }

}
