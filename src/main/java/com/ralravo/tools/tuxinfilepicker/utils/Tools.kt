/*
 * Provides two static helpers: one finds a storage volume's root path, the other maps a name to an
 * integer resource field by reflection.
 */
package com.ralravo.tools.tuxinfilepicker.utils

import android.content.Context
import android.os.Build
import android.os.storage.StorageManager

object Tools {
    /** 可移除（SD 卡）或内置存储卷的根路径，没有时为 null */
    @JvmStatic
    fun getStoragePath(context: Context, removable: Boolean): String? {
        val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val volume = sm.storageVolumes.firstOrNull { it.isRemovable == removable } ?: return null
        // The first volume whose removable flag matches is used. Before API 30 there is no public
        // directory accessor, so the volume's getPath method is called reflectively.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) volume.directory?.path
        else volume.javaClass.getMethod("getPath").invoke(volume) as String?
    }

    /** 按名字取资源 id（如 R.drawable 下的后缀图标），没有时为 -1 */
    @JvmStatic
    fun getResId(name: String, c: Class<*>): Int = try {
        // getInt(null) reads a static field; a missing field or any reflection error gives -1.
        c.getField(name).getInt(null)
    } catch (e: Exception) {
        -1
    }
}
