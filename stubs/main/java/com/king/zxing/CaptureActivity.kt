// Stand-in for ZXingLite 1.x com.king.zxing.CaptureActivity (not served): the scanner screen shows the
// subclass layout; the camera (a device, none here) hands its preview frames to onPreviewFrame, where a
// code read from the frame reaches onResultCallback.
package com.king.zxing

import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.king.zxing.util.CodeUtils

open class CaptureActivity : AppCompatActivity() {
    open fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() != 0) setContentView(getLayoutId())
    }

    /** a camera frame: a frame with no code is skipped; a code read from it goes to onResultCallback */
    fun onPreviewFrame(frame: Bitmap) {
        val result = CodeUtils.parseCode(frame) ?: return
        if (!onResultCallback(result)) finish()
    }

    /** true: the subclass took the result; false: the screen closes */
    open fun onResultCallback(result: String?): Boolean {
        return false
    }
}
