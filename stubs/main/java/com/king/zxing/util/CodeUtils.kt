// Stand-in for ZXingLite 1.x com.king.zxing.util.CodeUtils (not served): decodes a QR image file (or picture) through
// the served com.google.zxing:core.
package com.king.zxing.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

object CodeUtils {
    @JvmStatic
    fun parseQRCode(bitmapPath: String?): String? {
        return parseCode(BitmapFactory.decodeFile(bitmapPath ?: return null) ?: return null)
    }

    /** the text of the code in the picture, or null */
    @JvmStatic
    fun parseCode(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        } catch (e: Exception) {
            null
        }
    }
}
