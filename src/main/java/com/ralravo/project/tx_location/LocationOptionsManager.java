/*
 * Keeps one process-wide LocationOptions that is loaded lazily from preferences through
 * PreferenceUtils and written back by saveOptions. init must run first with the Application. Until
 * then getOptions returns a new default object on each call, and that object is neither cached nor
 * stored.
 */
package com.ralravo.project.tx_location;

import android.annotation.SuppressLint;
import android.app.Application;

import com.ralravo.project.tx_common_util.preference.PreferenceUtils;

public final class LocationOptionsManager {

    private static final String TAG = "f";

    @SuppressLint("StaticFieldLeak")
    private static LocationOptionsManager instance;

    private Application application;

    /**
     * Lookup order is the cached object, then stored preferences, then defaults; a default created
     * here is cached but not persisted.
     */
    public static synchronized LocationOptions getOptions() {
        if (instance == null) {
            return new LocationOptions();
        }
        if (instance.options == null) {
            instance.options = PreferenceUtils.getObject(instance.application,  LocationOptions.class);
        }
        if (instance.options == null) {
            instance.options = new LocationOptions();
        }
        return instance.options;
    }

    /**
     * A repeated call reloads from preferences instead of replacing the instance, so the first
     * Application is kept; if nothing is stored, the cache becomes null and the next getOptions
     * falls back to defaults.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new LocationOptionsManager(application);
        } else {
            instance.options = PreferenceUtils.getObject(instance.application,  LocationOptions.class);
        }
    }

    private LocationOptions options;

    private LocationOptionsManager(Application application) {
        super();
        this.application = application;
    }

    /**
     * Requires a prior init because it dereferences instance. The cache is updated before the
     * write, so getOptions returns the new object even when putObject reports false.
     */
    public static synchronized boolean saveOptions(LocationOptions options) {
        if (options == null) {
            return false;
        }
        instance.options = options;
        return PreferenceUtils.putObject(instance.application, options);
    }

}
