/*
 * Draws a laid-out view into an ARGB bitmap, writes it as a JPEG at quality 90, then recycles the
 * bitmap.
 */
package com.ralravo.project.tx_common_util.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File

/**
 * 视图截屏：把 view 画成 jpg 存到 path
 */
object ViewShotUtil {
    @JvmStatic
    fun saveViewShot(view: View, path: String) {
        // An unmeasured view has zero size and createBitmap would reject it, so nothing is
        // written.
        if (view.width <= 0 || view.height <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The parent directory must already exist.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        bitmap.recycle()
    }
}
