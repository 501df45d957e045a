/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, then formats each
 * digest byte as two lowercase hex digits.
 */
package com.ralravo.project.tx_common_util.utils

import java.io.File
import java.security.MessageDigest

/**
 * 文件摘要
 */
object HashUtil {
    /** 文件的 MD5，小写十六进制 */
    @JvmStatic
    fun fileMd5(file: File): String {
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(8192)
            while (true) {
                val n = input.read(buf)
                // read returns -1 at end of file.
                if (n < 0) break
                digest.update(buf, 0, n)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
