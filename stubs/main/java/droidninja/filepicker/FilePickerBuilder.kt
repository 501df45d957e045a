// Stand-in for droidninja FilePicker 2.1.x FilePickerBuilder (com.droidninja:filepicker, not served):
// keeps the options and opens FilePickerActivity, which answers with SELECTED_PHOTOS / SELECTED_DOCS.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import droidninja.filepicker.models.sort.SortingTypes

class FilePickerBuilder {
    private val intent = Intent()
    private val extensions = ArrayList<String>()

    fun setMaxCount(maxCount: Int) = apply { intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount) }
    /**
     * Theme, camera, doc-support and sort options, and the title given to addFileSupport, are
     * ignored here; the library applies them to its own screen and tabs.
     */
    fun setActivityTheme(theme: Int) = this
    fun setActivityTitle(title: String) = apply { intent.putExtra(FilePickerActivity.EXTRA_TITLE, title) }
    fun enableCameraSupport(enable: Boolean) = this
    fun enableDocSupport(enable: Boolean) = this
    fun enableImagePicker(enable: Boolean) = apply { intent.putExtra(FilePickerActivity.EXTRA_IMAGES, enable) }
    fun enableVideoPicker(enable: Boolean) = apply { intent.putExtra(FilePickerActivity.EXTRA_VIDEOS, enable) }
    fun addFileSupport(title: String, types: Array<String>) = apply { extensions.addAll(types.map { it.trimStart('.').lowercase() }) }
    fun sortDocumentsBy(type: SortingTypes) = this

    fun pickPhoto(activity: Activity, requestCode: Int) = start(activity, requestCode, FilePickerActivity.SELECTED_PHOTOS)

    fun pickFile(activity: Activity, requestCode: Int) = start(activity, requestCode, FilePickerActivity.SELECTED_DOCS)

    private fun start(activity: Activity, requestCode: Int, type: String) {
        intent.setClass(activity, FilePickerActivity::class.java)
            .putExtra(FilePickerActivity.EXTRA_TYPE, type)
            .putStringArrayListExtra(FilePickerActivity.EXTRA_EXTENSIONS, extensions)
        activity.startActivityForResult(intent, requestCode)
    }

    companion object {
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()
    }
}
