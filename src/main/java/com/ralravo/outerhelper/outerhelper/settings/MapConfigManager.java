/*
 * A process-wide holder that loads MapConfig from PreferenceUtils on first use and caches it. init
 * must run with the Application before saveConfig is called, because saveConfig uses the instance
 * without checking it. Before init, getConfig returns a new default object on every call.
 */
package com.ralravo.outerhelper.outerhelper.settings;

import android.annotation.SuppressLint;
import android.app.Application;

import com.ralravo.project.tx_common_util.preference.PreferenceUtils;

/**
 * 地图设置管理类,保存和读取设置
 */

public class MapConfigManager {
    @SuppressLint("StaticFieldLeak")
    private static MapConfigManager instance;
    private Application app;
    private static final String TAG = "c";

    private MapConfigManager(Application app){this.app = app;}
    private MapConfig config;
    /**
     * Returns the cached object itself, so a caller's edits show in later getConfig calls at once
     * but are stored only by saveConfig. If nothing is stored, a default is cached.
     */
    public static synchronized MapConfig getConfig()
    {
        if (instance == null)
        {
            return new MapConfig();
        }

        if (instance.config == null)
        {
            instance.config = PreferenceUtils.getObject(instance.app, MapConfig.class);
        }

        if (instance.config == null)
        {
            instance.config = new MapConfig();
        }

        return instance.config;
    }

    /**
     * A second call re-reads preferences into the cache. A null read result is replaced with a
     * default by the next getConfig.
     */
    public static void init(Application app)
    {
        if (instance == null) instance = new MapConfigManager(app);
        else  instance.config = PreferenceUtils.getObject(instance.app, MapConfig.class);
    }

    public static synchronized boolean saveConfig(MapConfig config)
    {
        // null is rejected without touching the cache. The cache is updated before writing, so
        // getConfig returns the new config even if putObject returns false.
        if (config == null) return false;
        instance.config = config;
        return PreferenceUtils.putObject(instance.app, config);
    }

}
