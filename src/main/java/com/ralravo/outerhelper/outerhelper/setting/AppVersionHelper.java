/*
 * Detects when the installed app's version code rises above the one last recorded in a private
 * preferences file, and records the new code when it does. checkVersionUpgrade reads the stored
 * code, reads the installed code from the package manager, and on a rise writes the new code back.
 */
package com.ralravo.outerhelper.outerhelper.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.SharedPreferencesCompat;

//this is a helper class to store and get the last app version
public class AppVersionHelper {

    private final static String KEY_VERSION_CODE = "versionCode";

    /**
     * Returns true once per rise. On first run, stored 0 and installed 5 gives true and stores 5.
     * A later call with 5 and 5 gives false, and a downgrade from 7 to 5 gives false and keeps 7.
     */
    public static boolean checkVersionUpgrade(Context context) {
        int savedVersionCode = getSavedVersionCode(context);
        int currentVersionCode = getCurrentVersionCode(context);
        if(savedVersionCode < currentVersionCode) {
            saveVersionCode(context, currentVersionCode);
            return true;
        } else {

            return false;
        }
    }

    public static int getSavedVersionCode(Context context) {
        // The 0 default makes a never-saved code count as older than any real installed version.
        return getPreferences(context).getInt(KEY_VERSION_CODE, 0);
    }

    public static SharedPreferences getPreferences(Context context) {
        // The file is named after this class's fully qualified name.
        return context.getSharedPreferences(AppVersionHelper.class.getName(), Context.MODE_PRIVATE);
    }

    public static int getCurrentVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * A package that is not found yields 0, so it never counts as newer than a saved value.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: report version 0
        }
        return versionCode;
    }

    private static int saveVersionCode(Context context, int versionCode) {
        SharedPreferences.Editor editor = getPreferences(context).edit().putInt(KEY_VERSION_CODE, versionCode);

        // Applies the edit through the compat helper, which saves it without blocking the caller
        // on disk.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);

        return versionCode;
    }
}
