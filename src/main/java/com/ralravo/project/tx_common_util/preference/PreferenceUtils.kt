/*
 * Stores objects as Gson JSON in one private preferences file, keyed by the runtime class name, so
 * each class holds at most one saved object.
 */
package com.ralravo.project.tx_common_util.preference

import android.content.Context
import com.google.gson.Gson

/**
 * 以类名为键，把对象按 JSON 存入 SharedPreferences
 */
object PreferenceUtils {
    private const val FILE = "tx_preference"

    private fun prefs(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * commit writes synchronously and returns whether the write succeeded. A subclass instance is
     * stored under the subclass's name.
     */
    @JvmStatic
    fun putObject(context: Context, obj: Any): Boolean =
        prefs(context).edit().putString(obj.javaClass.name, Gson().toJson(obj)).commit()

    /**
     * Returns null when nothing is stored under the class name.
     */
    @JvmStatic
    fun <T> getObject(context: Context, clazz: Class<T>): T? =
        prefs(context).getString(clazz.name, null)?.let { Gson().fromJson(it, clazz) }

    /**
     * This is the same lookup as getObject.
     */
    @JvmStatic
    fun <T> getBean(context: Context, clazz: Class<T>): T? = getObject(context, clazz)

    @JvmStatic
    fun removeBean(context: Context, clazz: Class<*>): Boolean =
        prefs(context).edit().remove(clazz.name).commit()
}
