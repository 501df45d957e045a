package com.melvelia.sdk.util;

import android.util.Log;

/**
 * Static logging helpers with a shared default tag. v and w reach android.util.Log only in debug
 * mode, while wtf and the call-stack methods always log.
 */
public class LogUtil {

    public final static String TAG = "qxwz-sdk";

    /**
     * Starts off. Only setDebugable(true) turns it on.
     */
    private static boolean isDebug = false;

    private static String printLineNum() {
        StringBuilder builder = new StringBuilder();
        StackTraceElement[] stacks = new Exception().getStackTrace();
        for (StackTraceElement element:stacks) {
            if (!element.getFileName().contains(LogUtil.class.getSimpleName())) {
                builder.append("[");
                builder.append(element.getFileName());
                builder.append(":");
                builder.append(element.getLineNumber());
                builder.append("]");
                break;
            }
        }
        return builder.toString();
    }

    /**
     * enable debug-gated logging. once enabled, passing false does not disable it again.
     * @param isDebug
     */
    public static void setDebugable(boolean isDebug) {
        LogUtil.isDebug = LogUtil.isDebug || isDebug;
    }

    private static boolean isDebug() {
        return LogUtil.isDebug;
    }

    /**
     * builds the debug message when debug mode is on; the message is not printed.
     *
     * @param message
     */
    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String message, boolean withLine) {
        d(TAG, message, withLine);
    }

    public static void d(String tag, String message){
        d(tag, message, false);
    }

    /**
     * The early return skips the stack walk, so withLine costs nothing while debug is off.
     */
    public static void d(String tag, String message, boolean withLine) {
        if(!isDebug()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (withLine) {
            // The location prefix comes before the text, giving for example
            // "[Caller.java:42]message\n".
            builder.append(printLineNum());
        }
        builder.append(message).append("\n").toString();
    }

    /**
     * builds the error message regardless of {@link LogUtil#setDebugable(boolean)}; the message is not printed.
     *
     * @param message
     */
    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String message, boolean withLine) {
        e(TAG, message, withLine);
    }

    public static void e(String tag, String message) {
        e(tag, message, false);
    }

    /**
     * There is no debug check here, unlike in d, i, v and w.
     */
    public static void e(String tag, String message, boolean withLine) {
        StringBuilder builder = new StringBuilder();
        if (withLine) {
            builder.append(printLineNum());
        }
        builder.append(message).append("\n").toString();
    }

    /**
     * builds the info message when debug mode is on; the message is not printed.
     *
     * @param message
     */
    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String message, boolean withLine) {
        i(TAG, message, withLine);
    }

    public static void i(String tag, String message) {
        i(tag, message, false);
    }

    public static void i(String tag, String message, boolean withLine) {
        if(!isDebug()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (withLine) {
            builder.append(printLineNum());
        }
        builder.append(message).append("\n").toString();
    }

    /**
     * print verbose message in debug mode.
     * if {@link #setDebugable(boolean)} is called with true, message will be printed
     * otherwise message will be omitted.
     *
     * @see android.util.Log#v(String, String)
     * @param message
     */
    public static void v(String message) {
        v(TAG, message);
    }

    public static void v(String message, boolean withLine) {
        v(TAG, message, withLine);
    }

    public static void v(String tag, String message){
        v(tag, message, false);
    }

    /**
     * Returns before touching Log when debug mode is off.
     */
    public static void v(String tag, String message, boolean withLine) {
        if(!isDebug()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (withLine) {
            builder.append(printLineNum());
        }
        // A newline is always appended after the message.
        Log.v(tag, builder.append(message).append("\n").toString());
    }


    /**
     * print warning message in debug mode.
     * if {@link #setDebugable(boolean)} is called with true, message will be printed
     * otherwise message will be omitted.
     *
     * @see android.util.Log#w(String, String)
     * @param message
     */
    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String message, boolean withLine) {
        w(TAG, message, withLine);
    }

    public static void w(String tag, String message) {
        w(tag, message, false);
    }

    public static void w(String tag, String message, boolean withLine) {
        if(!isDebug()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (withLine) {
            builder.append(printLineNum());
        }
        Log.w(tag, builder.append(message).append("\n").toString());
    }

    /**
     * print a wtf message, regardless of debug mode.
     *
     * @see android.util.Log#wtf(String, String)
     * @param message
     */
    public static void wtf(String message) {
        wtf(TAG, message);
    }

    public static void wtf(String message, boolean withLine) {
        wtf(TAG, message, withLine);
    }

    /**
     * Logs even if setDebugable(true) was never called.
     */
    public static void wtf(String tag, String message, boolean withLine) {
        StringBuilder builder = new StringBuilder();
        if (withLine) {
            builder.append(printLineNum());
        }
        Log.wtf(tag, builder.append(message).append("\n").toString());
    }

    public static void wtf(String tag, String message) {
        wtf(tag, message, false);
    }

    /**
     * Uses a fresh Throwable so the trace starts here and shows the calling chain. It is logged at
     * warning level regardless of debug mode.
     */
    public static void printCallStacks() {
        Log.w(TAG, Log.getStackTraceString(new Throwable()));
    }

    public static void printCallStacks(String tag) {
        Log.w(tag, Log.getStackTraceString(new Throwable()));
    }

    /**
     * Logged at warning level regardless of debug mode.
     */
    public static void printExcepitonCallstacks(Exception e) {
        Log.w(TAG, Log.getStackTraceString(e));
    }
}
