// Stand-in for droidninja FilePicker 2.1.x's picker screen (com.droidninja:filepicker, not served): hands the
// choice to the system picker and returns the chosen paths under SELECTED_PHOTOS or SELECTED_DOCS.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.webkit.MimeTypeMap

class FilePickerActivity : Activity() {
    private lateinit var type: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        type = intent.getStringExtra(EXTRA_TYPE) ?: SELECTED_DOCS
        val mimeTypes = if (type == SELECTED_PHOTOS) {
            listOfNotNull("image/*".takeIf { intent.getBooleanExtra(EXTRA_IMAGES, true) },
                "video/*".takeIf { intent.getBooleanExtra(EXTRA_VIDEOS, false) })
        } else {
            intent.getStringArrayListExtra(EXTRA_EXTENSIONS).orEmpty()
                .mapNotNull { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }.distinct()
        }
        val pick = Intent(if (type == SELECTED_PHOTOS) Intent.ACTION_GET_CONTENT else Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(EXTRA_MAX_COUNT, 1) > 1)
        startActivityForResult(Intent.createChooser(pick, intent.getStringExtra(EXTRA_TITLE)), 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED)
        } else {
            val uris = data.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                ?: listOfNotNull(data.data)
            val max = intent.getIntExtra(EXTRA_MAX_COUNT, 1)
            // Picks past maxCount are dropped silently, as the system picker takes no limit; the
            // library's own screen stops selection at the count.
            setResult(RESULT_OK, Intent().putStringArrayListExtra(type, ArrayList(uris.take(max).map { path(it) })))
        }
        finish()
    }

    /** file 路径；content uri 查媒体库的 DATA 列，查不到时用 uri 本身 */
    private fun path(uri: Uri): String {
        if (uri.scheme == "file") return uri.path ?: uri.toString()
        // Without a DATA path the uri string is returned, where the library gives a file path.
        return try {
            contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        } ?: uri.toString()
    }

    companion object {
        const val SELECTED_PHOTOS = "SELECTED_PHOTOS"
        const val SELECTED_DOCS = "SELECTED_DOCS"
        const val EXTRA_TYPE = "type"
        const val EXTRA_MAX_COUNT = "maxCount"
        const val EXTRA_TITLE = "title"
        const val EXTRA_IMAGES = "images"
        const val EXTRA_VIDEOS = "videos"
        const val EXTRA_EXTENSIONS = "extensions"
    }
}
