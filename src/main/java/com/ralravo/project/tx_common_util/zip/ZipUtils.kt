/*
 * Reads ZIP archives in two ways: it decodes each file entry into an Android Drawable keyed by a
 * path built from the archive's path, or it extracts every entry into a folder. The String
 * overload of openZipFile only wraps the path in a File and delegates. Both readers open a ZipFile
 * and close it in a finally block, so the archive handle is released even when an entry fails.
 */
package com.ralravo.project.tx_common_util.zip

import android.graphics.drawable.Drawable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtils {
    /**
     * 打开ZIP压缩包
     *
     * @param file
     * @return
     */
    fun openZipFile(file: File): LinkedHashMap<String, Drawable> {
        // LinkedHashMap keeps the results in the archive's enumeration order.
        val returnsBitmap = LinkedHashMap<String, Drawable>()
        if (!file.exists()) {
            return returnsBitmap
        }
        val zipFile = ZipFile(file)
        try {
        val entries = zipFile.entries()
        while (entries.hasMoreElements()) {
            val zipEntry = entries.nextElement()
            if (zipEntry.isDirectory) {
                openZipFile(file.path + File.separator + zipEntry.name)
                continue
            } else {
                try {
                    val drawable = zipFile.getInputStream(zipEntry).use { Drawable.createFromStream(it, zipEntry.name) }
                    // For example, archive /sdcard/a.zip with entry img/1.png gives the key
                    // "/sdcard/a.zip/img/1.png".
                    val path = file.path + "/" + zipEntry.name
                    returnsBitmap[path] = drawable
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
        } finally {
            zipFile.close()
        }
        return returnsBitmap
    }


    /**
     * 从ZIP压缩包读取 返回图片
     *
     * @param filePath
     * @return
     */
    fun openZipFile(filePath: String): LinkedHashMap<String, Drawable> {
        val file = File(filePath)
        return openZipFile(file)
    }

    /**
     * Creates the target folder if needed, then writes every entry under it at the entry's
     * relative path.
     */
    @Throws(IOException::class)
    fun unZipFile(zipFilePath: String, foladerPath: String) {
        val newFolder = File(foladerPath)
        if (!newFolder.exists()) {
            newFolder.mkdirs()
        }
        val zipFile = ZipFile(zipFilePath)
        try {
        val entries = zipFile.entries()
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            val input = zipFile.getInputStream(entry)
            val outPath = String((foladerPath + File.separator + entry.name).toByteArray(), Charsets.UTF_8)
            val file = File(outPath)
            // Skip entries that would be written outside the target folder
            if (!file.canonicalPath.startsWith(File(foladerPath).canonicalPath + File.separator)) {
                // The entry's stream is closed before the entry is skipped, so it is not left
                // open.
                input.close()
                continue
            }
            // Directory entries only create the folder, because the files inside them come as
            // separate entries.
            if (entry.isDirectory) {
                file.mkdirs()
                input.close()
                continue
            }
            // Parent folders are created here because a file entry may come before its directory
            // entry, or have none.
            if (!file.exists()) {
                val parentFile = file.parentFile
                if (!parentFile.exists()) parentFile.mkdirs()
                file.createNewFile()
            }
            val output = FileOutputStream(file)
            // Copies in 1 MiB chunks until read returns -1; an existing file is overwritten,
            // because FileOutputStream truncates it.
            val buffer = ByteArray(1024 * 1024)
            var len = 0
            while (input.read(buffer).also { len = it } != -1) output.write(buffer, 0, len)
            input.close()
            output.close()
        }
        } finally {
            zipFile.close()
        }
    }
}
