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
}
