// Stand-in for the DroidNinja FilePicker (droidninja.filepicker, not served): only the builder calls the
// app makes; the photo pick is handed to the system's image picker.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent

class FilePickerBuilder {
    private var maxCount = 1

    fun setMaxCount(count: Int) = apply { maxCount = count }
    fun setActivityTheme(theme: Int) = this
    fun setActivityTitle(title: String) = this
    fun enableCameraSupport(enable: Boolean) = this
    fun enableImagePicker(enable: Boolean) = this
    fun enableVideoPicker(enable: Boolean) = this

    fun pickPhoto(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1), requestCode
        )
    }

    companion object {
        @JvmStatic
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()
    }
}
