/*
 * A file URI returns its path directly; any other is queried for the DATA column, giving the first
 * row's value, or null when there is no cursor or no row.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/** content:// 或 file:// 地址转文件路径 */
object UriPathHelper {
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        return context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }
}
