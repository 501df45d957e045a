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
        from.copyRecursively(to, true)
    }

    /** 删除文件或目录 */
    @JvmStatic
    fun delete(path: String): Boolean = File(path).deleteRecursively()

    /** 扩展名（不含点，小写） */
    @JvmStatic
    fun getFileExtension(name: String): String = File(name).extension.lowercase()

    @JvmStatic
    fun readFileAsString(path: String): String = File(path).readText()

    @JvmStatic
    fun readAssetAsString(context: android.content.Context, name: String): String =
        context.assets.open(name).use { it.readBytes().toString(Charsets.UTF_8) }
}
