package com.ralravo.project.tx_common_util.utils

import java.io.File

/**
 * 文件工具
 */
object FileUtil2 {
    /** 删除目录及其内容 */
    @JvmStatic
    fun deleteDirectory(path: String?): Boolean = path != null && File(path).deleteRecursively()
}
