/*
 * Converts between bitmaps, drawables and PNG bytes, and loads or resizes image files.
 */
package com.ralravo.project.tx_common_util.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.io.ByteArrayOutputStream

object BitmapUtil {
    /** PNG 字节 */
    fun toBytes(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // A drawable that already holds a bitmap returns its own bitmap without drawing.
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        // Each size is raised to at least 1, because some drawables report -1 intrinsic size and
        // createBitmap rejects non-positive sizes.
        val bitmap = Bitmap.createBitmap(
            maxOf(drawable.intrinsicWidth, 1), maxOf(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** 按目标宽高取样读入图片文件（缩略图） */
    fun getScaledBitmap(path: String, width: Int, height: Int): Bitmap? {
        // The first pass reads only the image bounds and decodes no pixels.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, opts)
        var sample = 1
        // The sample size doubles while the halved image still covers the target in both
        // dimensions. For a 4000x3000 file and a 1000x700 target, this ends at sample 4, which
        // gives 1000x750.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
}
