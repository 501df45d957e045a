package com.ralravo.project.tx_watercamerax.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对象存储: one object per class, kept as JSON in the "ObjectStore" preferences under the class name.
 */
public class ObjectStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ObjectStore", Context.MODE_PRIVATE);
    }

    /** The stored object of this class, or null when none was saved (or it no longer parses). */
    public static <T> T readObject(Context context, Class<T> type) {
        String json = prefs(context).getString(type.getName(), null);
        if (json == null) return null;
        try {
            return DataUtils.fromJsonString(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean saveObject(Context context, Object object) {
        return prefs(context).edit().putString(object.getClass().getName(), DataUtils.toJson(object)).commit();
    }
}
