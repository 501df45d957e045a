/*
 * Holds one process-wide LocationRequestConfig backed by ObjectStore. init must run before
 * setConfig, which dereferences INSTANCE; getConfig loads the stored object lazily on first use
 * and falls back to defaults when nothing is returned.
 */
package com.ralravo.project.tx_watercamerax.water_location;

import android.annotation.SuppressLint;
import android.app.Application;

import com.ralravo.project.tx_watercamerax.util.ObjectStore;

public final class LocationManager2 {

    private static final String TAG = "e";

    /**
     * 配置信息持久化
     */
    @SuppressLint("StaticFieldLeak")
    private static LocationManager2 INSTANCE;
    private Application application;
    private LocationRequestConfig config;

    private LocationManager2(Application application) {
        this.application = application;
    }


    /**
     * Before init this returns a new default config each call without caching it, so changes made
     * to that object are lost.
     */
    public static synchronized LocationRequestConfig getConfig() {
        // 延迟初始化
        if (INSTANCE == null) {
            return new LocationRequestConfig();
        }
        if (INSTANCE.config == null) {
            INSTANCE.config = ObjectStore.readObject(INSTANCE.application, LocationRequestConfig.class);
        }
        if (INSTANCE.config == null) {
            INSTANCE.config = new LocationRequestConfig();
        }
        return INSTANCE.config;
    }

    public static void init(Application application) {
        if (INSTANCE == null) {
            INSTANCE = new LocationManager2(application);
        } else {
            // 重新初始化
            INSTANCE.config = ObjectStore.readObject(INSTANCE.application, LocationRequestConfig.class);
        }
    }


    public static synchronized boolean setConfig(LocationRequestConfig config) {
        if (config == null) {
            return false;
        }
        // The in-memory value is replaced even when saving fails, so a false return means only
        // persistence failed.
        INSTANCE.config = config;
        return ObjectStore.saveObject(INSTANCE.application, config);
    }

}
