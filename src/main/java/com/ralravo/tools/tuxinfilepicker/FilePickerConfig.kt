/*
 * Keeps picker settings in process-wide mutable fields that openFilePicker overwrites before
 * starting StartActivity. Picker screens read these fields directly, while the request code and
 * the extension filter travel in an initInfo bundle.
 */
package com.ralravo.tools.tuxinfilepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle

/**
 * 文件选择器配置与入口。选中的路径以 ArrayList<String> 放在结果 Intent 的 [resultExtraName] 下，
 * 结果码为打开时的 requestCode。
 */
object FilePickerConfig {
    var title = ""
    /**
     * A fixed key. StorageActivity uses a different key only when its own bundle supplies one.
     */
    val resultExtraName = "tuxin_file_picker_result"
    var multipleSelectable = false
    var imageSelectCount = 1
    var dirSelectable = false

    /** 打开选择器（来源卡片页），extensionFilter 为不带点的后缀 */
    fun openFilePicker(
        activity: Activity, multipleSelectable: Boolean, title: String, requestCode: Int,
        extensionFilter: Array<String>, dirSelectable: Boolean, imageSelectCount: Int
    ) {
        // Overwrites values left by any earlier picker call, so two pickers open at the same time
        // would share the latest settings.
        this.title = title
        this.multipleSelectable = multipleSelectable
        this.dirSelectable = dirSelectable
        this.imageSelectCount = imageSelectCount
        val bundle = Bundle().apply {
            putInt("requestCode", requestCode)
            putStringArray("extensionFilter", extensionFilter)
        }
        // The same requestCode is both packed in the bundle and used for startActivityForResult.
        activity.startActivityForResult(Intent(activity, StartActivity::class.java).putExtra("initInfo", bundle), requestCode)
    }

    /** 让媒体库收录新写出的文件 */
    fun notifyFileDatabase(context: Context, path: String) {
        // Null MIME types let the scanner infer the type from the file, and no completion callback
        // is registered.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
