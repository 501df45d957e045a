/*
 * Runs on the calling thread. A bounds-only decode reads the image size, a power-of-two sample
 * factor shrinks the decode, and the bitmap is written as JPEG. The listener always gets onStart
 * first and onFinish last, with either onProgress(100) plus onSuccess(File) or onError in between.
 */
package com.ralravo.project.tximagecompress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * 照片压缩：长边缩到不超过 1280 像素，JPEG 质量 80，写成 outDir 下的同名文件。
 * 在调用线程上做完并回调 listener。
 */
object ImageCompress {
    private const val MAX_SIDE = 1280

    interface TxCompressListener {
        fun onStart(p0: Int)
        fun onFinish()
        fun onSuccess(p0: InputStream?)
        fun onSuccess(file: File?)
        fun onProgress(progress: Int)
        fun onError(e: Throwable?)
    }

    @JvmStatic
    fun compress(context: Context, path: String, outDir: String, listener: TxCompressListener, options: Any?) {
        listener.onStart(0)
        try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            // Halves until the long side fits. Example: 4000x3000 tries 4000/2 = 2000, then 4000/4
            // = 1000 ≤ 1280, so sample is 4 and the output is about 1000x750, well below the
            // limit. If the file cannot be decoded the sizes are not positive, sample stays 1, and
            // the next decode returns null.
            while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
            val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
                ?: throw IOException("无法读取图片：$path")
            // Keeps the input file name, extension included, even though the bytes written are
            // always JPEG at quality 80.
            val out = File(outDir, File(path).name)
            out.parentFile?.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            listener.onProgress(100)
            listener.onSuccess(out)
        } catch (e: Exception) {
            listener.onError(e)
        }
        // Sits outside the try, so onFinish follows onError as well as onSuccess.
        listener.onFinish()
    }
}
