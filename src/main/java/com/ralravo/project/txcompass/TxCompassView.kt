/*
 * Registers the accelerometer and magnetometer while attached and keeps the latest three values of
 * each. Once both have reported, each event goes through SensorManager's rotation matrix to
 * azimuth, pitch and roll. These are reported to the listener as text, and the view is redrawn.
 * onDraw draws a ring with optional 30-degree ticks and four labels, turned by minus the azimuth
 * when rotation is on.
 */
package com.ralravo.project.txcompass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.AttributeSet
import android.view.View
import java.util.Locale
import kotlin.math.min

/**
 * 自定义罗盘：由加速度计和磁力计求方位角、俯仰角、旋转角，绘制表盘并回调文字。
 */
class TxCompassView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs), SensorEventListener {

    interface CompassListener {
        fun onPitchChanged(info: String)
        fun onRotationChanged(info: String)
        fun onOrientationChanged(orientation: String, angle: String)
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Copies of the latest readings; no angle is computed until both flags are true.
     */
    private val gravity = FloatArray(3)
    private val geomagnetic = FloatArray(3)
    private var hasGravity = false
    private var hasMagnetic = false
    private var listener: CompassListener? = null
    /** 表盘是否随方位旋转 */
    private var rotate = true
    /** 表盘样式：false 刻度盘，true 简洁盘 */
    private var simpleStyle = false
    /**
     * Degrees in [0, 360), set from the last computed orientation and read by onDraw.
     */
    private var azimuth = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 40f }

    fun setCompassRotate(rotate: Boolean) {
        this.rotate = rotate
        invalidate()
    }

    fun setCompassListener(listener: CompassListener) {
        this.listener = listener
    }

    fun changeCompass() {
        simpleStyle = !simpleStyle
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    override fun onDetachedFromWindow() {
        // Sensors are tied to attachment, so a detached view gets no events.
        sensorManager.unregisterListener(this)
        super.onDetachedFromWindow()
    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> { System.arraycopy(event.values, 0, gravity, 0, 3); hasGravity = true }
            Sensor.TYPE_MAGNETIC_FIELD -> { System.arraycopy(event.values, 0, geomagnetic, 0, 3); hasMagnetic = true }
            else -> return
        }
        // No angles until each sensor has reported at least once.
        if (!hasGravity || !hasMagnetic) return
        val r = FloatArray(9)
        // When getRotationMatrix finds no usable matrix, the sample is skipped and the previous
        // azimuth stays.
        if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic)) return
        val values = SensorManager.getOrientation(r, FloatArray(3))
        // getOrientation gives radians from -π to π; adding 360 then taking the remainder maps it
        // into [0, 360), e.g. -90 becomes 270.
        azimuth = ((Math.toDegrees(values[0].toDouble()) + 360) % 360).toFloat()
        // Pitch and roll stay signed, e.g. -12.3°.
        val pitch = Math.toDegrees(values[1].toDouble())
        val roll = Math.toDegrees(values[2].toDouble())
        listener?.run {
            // The heading text has no degree sign, while pitch and roll get one.
            onOrientationChanged(direction(azimuth), format(azimuth.toDouble()))
            onPitchChanged(format(pitch) + "°")
            onRotationChanged(format(roll) + "°")
        }
        invalidate()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // 90% of half the shorter side; a 400×600 view gives 180.
        val radius = min(cx, cy) * 0.9f
        canvas.save()
        if (rotate) canvas.rotate(-azimuth, cx, cy)
        paint.color = Color.DKGRAY
        canvas.drawCircle(cx, cy, radius, paint)
        if (!simpleStyle) {
            // Twelve ticks cut 10% of the radius inward from the rim; the twelve 30-degree turns
            // add up to 360, leaving the canvas at its starting angle.
            for (i in 0 until 360 step 30) {
                canvas.drawLine(cx, cy - radius, cx, cy - radius * 0.9f, paint)
                canvas.rotate(30f, cx, cy)
            }
        }
        val names = arrayOf("北", "东", "南", "西")
        // Labels start at the top and step 90 degrees clockwise, so 北 sits at top, 东 right, 南
        // bottom, 西 left before the dial turns.
        for (i in 0 until 4) {
            textPaint.color = if (i == 0) Color.RED else Color.BLACK
            canvas.drawText(names[i], cx, cy - radius * 0.7f, textPaint)
            canvas.rotate(90f, cx, cy)
        }
        // Undoes the azimuth turn and the label rotations.
        canvas.restore()
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator on every device locale.
     */
    private fun format(value: Double) = String.format(Locale.ROOT, "%.1f", value)

    /** 八方位名称 */
    private fun direction(angle: Float): String {
        val names = arrayOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")
        // The 22.5-degree shift centres each 45-degree sector on its name: 350 gives 12.5/45 =
        // 0.27, so 北; 100 gives 122.5/45 = 2.72, so 东.
        return names[(((angle + 22.5f) % 360) / 45).toInt() % 8]
    }
}
