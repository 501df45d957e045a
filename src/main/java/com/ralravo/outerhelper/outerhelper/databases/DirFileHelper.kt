/*
 * Deletes the directory named dirName that sits next to the current database file, with all its
 * contents; an empty name or a path that is not a directory leaves the disk untouched.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools
import java.io.File

/**
 * 删除文件夹时，一并删除工程目录下以该文件夹命名的文件目录
 */
object DirFileHelper {
    fun deleteDirFiles(context: Context, dirName: String, type: FeatureType) {
        // The empty check matters because File(parent, "") resolves to the parent directory
        // itself, which would wipe the folder holding the database.
        if (dirName.isEmpty()) return
        val dir = File(File(DataBasesTools.getCurrentDbPath()).parentFile, dirName)
        if (dir.isDirectory) dir.deleteRecursively()
    }
}
