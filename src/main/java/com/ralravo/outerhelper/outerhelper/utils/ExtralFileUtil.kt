/*
 * Turns a Uri into a local file path, and lists .kml file names in a folder. getFileFromUri is the
 * entry point. File and other schemes map straight to the Uri path. Content Uris are queried for a
 * _data column; when it is absent, the content is copied by display name into the external cache
 * through getPathFromInputStreamUri and createTemporalFileFrom, which writes it under that
 * directory in place of any same-named file.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object ExtralFileUtil {
    /**
     * 保存流到文件
     * @param context 上下文
     * @param inputStream 保存文件的数据流
     * @param fileName 文件名
     * @return 保存的文件
     */
    private fun createTemporalFileFrom(context: Context, inputStream: InputStream?, fileName: String): File? {
        var fos: FileOutputStream?
        val file: File
        if (inputStream == null) {
            return null
        }
        val buffer = ByteArray(8192)
        var length: Int
        val baseDir = context.externalCacheDir
        file = File(baseDir, fileName)
        // When externalCacheDir is null, the base falls back to File(""), whose canonical path is
        // the process working directory.
        val basePath = (baseDir ?: File("")).canonicalPath
        // Rejects names that resolve outside the base, so "../a.kml" returns null. The appended
        // separator also rejects a name that resolves to the base itself.
        if (!file.canonicalPath.startsWith(basePath + File.separator)) {
            return null
        }
        if (file.exists()) {
            file.delete()
        }
        fos = FileOutputStream(file)
        try {
            // Copies in 8192-byte chunks until read returns -1. The caller closes the input
            // stream.
            while (inputStream.read(buffer).also { length = it } != -1) {
                fos.write(buffer, 0, length)
            }
            fos.flush()
        } finally {
            try {
                fos?.close()
                fos = null
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }

    /**
     * 获取ContentUri的实际文件路径
     * @param context 上下文
     * @param uri ContentUri
     * @return 实际文件路径
     */
    private fun getFilePathFromContentUri(context: Context, uri: Uri?): String? {
        var result: String? = null
        if (uri == null) {
            return null
        }
        val columns = arrayOf("_data", OpenableColumns.DISPLAY_NAME)
        // A null cursor, an empty result, or a row with neither column all give null.
        val cursor = context.contentResolver.query(uri, columns, null, null, null) ?: return null
        if (cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex("_data")
            // Prefers the provider's _data path and otherwise copies the content under its display
            // name.
            if (columnIndex > -1) {
                result = cursor.getString(columnIndex)
            } else {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val fileName: String? =
                    if (nameIndex > -1) cursor.getString(nameIndex) else null
                if (fileName != null) {
                    result = getPathFromInputStreamUri(context, uri, fileName)
                }
            }
        }
        cursor.close()
        return result
    }

    /**
     * 将Uri中的数据复制到缓存文件
     * @param context 上下文
     * @param uri ContentUri
     * @param fileName 缓存文件名
     * @return 缓存文件路径
     */
    private fun getPathFromInputStreamUri(context: Context, uri: Uri, fileName: String): String? {
        var inputStream: InputStream? = null
        var filePath: String? = null

        // A Uri without an authority is never opened and gives null.
        if (uri.authority != null) {
            try {
                inputStream = context.contentResolver.openInputStream(uri)
                val file = createTemporalFileFrom(context, inputStream, fileName)
                // A null stream or a rejected name gives an empty string, while an exception
                // during open or copy leaves null.
                filePath = file?.path ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                }
            }
        }
        return filePath
    }

    /**
     * 解析关联的文件，将uri与文件名中的taskExtension依次替换为各个扩展名后复制到缓存
     * @param context 上下文
     * @param uri 原文件的ContentUri
     * @param fileName 原文件名
     * @param taskExtension 需要被替换的扩展名
     * @param extensionArray 关联文件的扩展名集合
     */
    private fun resolveChildrenFile(
        context: Context,
        uri: Uri?, fileName: String,
        taskExtension: String,
        extensionArray: Set<String>
    ) {
        // Replaces every case-sensitive occurrence of taskExtension in both the Uri text and the
        // name, so ".shp" to ".dbf" turns "a.shp" into "a.dbf", then copies that sibling into the
        // cache and discards its path.
        extensionArray.forEach {
            val extraContentFileName =
                uri.toString().replace(taskExtension, it, ignoreCase = false)
            val extraFileName = fileName.replace(taskExtension, it, ignoreCase = false)
            val prjUri = Uri.parse(extraContentFileName)
            getPathFromInputStreamUri(context, prjUri, extraFileName)
        }
    }

    /**
     * 通过路径得到目前文件夹中的所有kml文件名称
     * @param folderPath kml的存储文件夹路径
     * @return 符合要求的名称
     */
    fun getAllDataFileNameKml(folderPath: String?): ArrayList<String> {
        val kmlFileArray = ArrayList<String>()
        // folderPath must be non-null. A folder that is missing or cannot be read gives an empty
        // list (listFiles returns null for it).
        val kmlFolder = File(folderPath)
        val kmlFileList = kmlFolder.listFiles()
        kmlFileList?.forEach {
            if (it.isFile) {
                val fileName = it.name
                // The suffix match is case-sensitive and collects bare names, not paths.
                if (fileName.endsWith(".kml")) kmlFileArray.add(fileName)
            }
        }
        return kmlFileArray
    }

    fun getFileFromUri(context: Context?, uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        var filePath: String? = ""
        // Only content Uris need a context. Every other scheme is read as a plain path from
        // uri.path.
        when {
            ContentResolver.SCHEME_CONTENT == uri.scheme -> {
                if (context == null) {
                    return null
                }
                filePath = getFilePathFromContentUri(context, uri)
            }

            ContentResolver.SCHEME_FILE == uri.scheme -> {
                filePath = File(uri.path).absolutePath
            }

            else -> {
                filePath = File(uri.path).absolutePath
            }
        }
        return filePath
    }
}
