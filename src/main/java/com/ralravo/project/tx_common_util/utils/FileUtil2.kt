/*
 * File helpers built on Kotlin's File extensions. They delete, copy, measure, read and append, and
 * resolve a content Uri for an image file.
 */
package com.ralravo.project.tx_common_util.utils

import java.io.File

/**
 * 文件工具
 */
object FileUtil2 {
    /** 删除目录及其内容 */
    @JvmStatic
    fun deleteDirectory(path: String?): Boolean = path != null && File(path).deleteRecursively()

    /** 复制文件或目录，目标的上级目录不存在时创建 */
    @JvmStatic
    fun copyRecursively(from: File, to: File): Boolean = from.copyRecursively(to, true)

    /** 外部存储可用字节数 */
    @JvmStatic
    fun getAvailableStorageSize(): Long = android.os.Environment.getExternalStorageDirectory().usableSpace

    /** 文件或目录的字节数 */
    @JvmStatic
    fun getFileSize(file: File): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /** 复制文件或目录（目录复制其内容） */
    @JvmStatic
    @Throws(java.io.IOException::class)
    fun copy(from: File, to: File) {
        // Overwrite is on, so existing target files are replaced. The copy throws on failure, and
        // its Boolean result is discarded.
        from.copyRecursively(to, true)
    }

    /** 删除文件或目录 */
    @JvmStatic
    fun delete(path: String): Boolean = File(path).deleteRecursively()

    /** 扩展名（不含点，小写） */
    @JvmStatic
    fun getFileExtension(name: String): String = File(name).extension.lowercase()

    /**
     * Reads the whole file into memory as UTF-8 text.
     */
    @JvmStatic
    fun readFileAsString(path: String): String = File(path).readText()

    /**
     * use closes the asset stream, and the bytes are decoded as UTF-8.
     */
    @JvmStatic
    fun readAssetAsString(context: android.content.Context, name: String): String =
        context.assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }

    /** 复制单个文件，目标目录不存在时先建立 */
    @JvmStatic
    fun copyFile(from: File, to: File) {
        // Missing parent directories are created first, so the copy does not fail on a new target
        // path.
        to.parentFile?.mkdirs()
        // An existing target is replaced, and a missing source throws.
        from.copyTo(to, true)
    }

    /** 追加文本到文件末尾；charset 为空时用 UTF-8 */
    @JvmStatic
    fun appendFile(path: String, content: String, charset: String) {
        // Parent directories are created before appending. An unknown charset name makes
        // Charset.forName throw.
        File(path).apply { parentFile?.mkdirs() }
            .appendText(content, if (charset.isEmpty()) Charsets.UTF_8 else java.nio.charset.Charset.forName(charset))
    }

    /** 文件的 content Uri：媒体库中已有时取库中的，否则由应用的 FileProvider（<包名>.provider）提供（媒体库不接受写入 _data） */
    @JvmStatic
    fun getImageContentUri(context: android.content.Context?, file: File): android.net.Uri? {
        // A null context throws here. The query looks for a MediaStore image row whose data column
        // equals the file's absolute path.
        val resolver = context!!.contentResolver
        val images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        resolver.query(images, arrayOf(android.provider.BaseColumns._ID),
            android.provider.MediaStore.MediaColumns.DATA + " = ?", arrayOf(file.absolutePath), null)?.use {
            // The first matching row's id becomes the Uri. use still closes the cursor on this
            // early return.
            if (it.moveToFirst()) return android.content.ContentUris.withAppendedId(images, it.getLong(0))
        }
        // With no match, the Uri comes from the FileProvider whose authority is the package name
        // plus .provider. The file must lie under a path that provider declares.
        return androidx.core.content.FileProvider.getUriForFile(context, context.packageName + ".provider", file)
    }
}
