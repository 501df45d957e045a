/*
 * Stores one boolean crash flag under the key isCrashed in the private SharedPreferences file
 * crashTag. Reading returns false until a value is saved, and saving uses apply, so the write
 * finishes asynchronously.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.content.Context
import android.content.SharedPreferences

object CrashTagHelper {
    /**
     * 方法的作用：获取是否崩溃
     */
    fun  getCrashTag(context: Context): Boolean {
        var sharedPreferences: SharedPreferences = context.getSharedPreferences("crashTag", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("isCrashed",false)
    }

    /**
     * 方法的作用：保存是否崩溃
     */
    fun  saveCrashTag(context: Context, isCrash: Boolean) {
        var sharedPreferences: SharedPreferences = context.getSharedPreferences("crashTag", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("isCrashed",isCrash).apply()
    }
}
