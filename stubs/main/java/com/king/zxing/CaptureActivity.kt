// Stand-in for ZXingLite 1.x com.king.zxing.CaptureActivity (not served): the scanner screen shows the
// subclass layout; a camera frame decoded elsewhere reaches onResultCallback.
package com.king.zxing

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class CaptureActivity : AppCompatActivity() {
    open fun getLayoutId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() != 0) setContentView(getLayoutId())
    }

    /** true: the subclass took the result; false: the screen closes */
    open fun onResultCallback(result: String?): Boolean {
        return false
    }
}
