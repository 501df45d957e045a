/*
 * Bitmap helpers: filtered scaling, a circular crop of the centred square, and the two tangent
 * points from an outside point to a circle.
 */
package com.ralravo.project.mymagnifyingglass

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

object ImageUtils {
    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        Bitmap.createScaledBitmap(bitmap, width, height, true)

    /** 裁成内切圆 */
    fun toCircularBitmap(bitmap: Bitmap): Bitmap {
        val size = minOf(bitmap.width, bitmap.height)
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The circle is drawn first as a mask; with SRC_IN, the bitmap drawn next keeps only the
        // pixels inside it.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // Negative offsets centre the longer side; for example, 200x100 gives size 100 and a left
        // offset of -50.
        canvas.drawBitmap(bitmap, (size - bitmap.width) / 2f, (size - bitmap.height) / 2f, paint)
        return out
    }

    /** 圆心(cx,cy)半径r的圆上，过点(tx,ty)的两条切线的切点；点在圆内时为空 */
    fun tangentPoints(cx: Int, cy: Int, tx: Int, ty: Int, r: Float): Array<Point> {
        val d = hypot((tx - cx).toDouble(), (ty - cy).toDouble())
        if (d <= r) return arrayOf()
        val base = atan2((ty - cy).toDouble(), (tx - cx).toDouble())
        // The tangent points lie at an angle of acos(r/d) on either side of the direction to the
        // point; for example, d = 2r gives plus and minus 60 degrees.
        val spread = acos(r / d)
        return arrayOf(base - spread, base + spread).map {
            Point((cx + r * cos(it)).toInt(), (cy + r * sin(it)).toInt())
        }.toTypedArray()
    }
}
