/*
 * Lazily creates one shared instance that reads the default display's width and height in pixels
 * through the WindowManager and caches them. Only the context passed on the first getInstance call
 * is used, and later calls return the same numbers, so the values stay those measured at that
 * first call, even after rotation.
 */
package com.ralravo.project.tx_login.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenMetrics {
    private WindowManager windowManager;

    private int width;

    private int height;

    private static ScreenMetrics instance;

    private ScreenMetrics(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public static ScreenMetrics getInstance(Context context) {

        if (instance == null) {
            synchronized (ScreenMetrics.class) {
                if (instance == null) {
                    instance = new ScreenMetrics(context);
                }
            }
        }

        return instance;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
