/*
 * A full-screen overlay draws a dashed horizontal centre line and two level tracks whose white
 * balls follow device orientation, plus, when isPixelMeasure is on, a framed band of height 2 ×
 * previewRadius around that line with the areas above and below dimmed. Orientation events from
 * SensorReader arrive in onSensorChanged, which stores pitch and rotation, maps each to a ball
 * offset, notifies MoveViewCallback and invalidates so onDraw repaints. Touches set previewRadius
 * from the finger's distance to the screen middle. Sensor listening runs only between window
 * attach and detach, and all geometry uses display size rather than the view's measured size.
 */
package com.ralravo.project.txdistancecamera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ralravo.project.tx_common_util.density.DensityUtil
import com.ralravo.project.tx_sensormanager.SensorReader
import kotlin.math.abs

/**
 * View that registers itself as the SensorReader callback, so orientation updates drive its
 * redraws.
 */
class MoveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), SensorReader.SensorCallback {

    private lateinit var previewPaint: Paint
    private lateinit var backPaint: Paint
    private lateinit var centerPaint: Paint
    private lateinit var pointerPaint: Paint
    private lateinit var pointerStrokePaint: Paint
    private lateinit var pointerBallPaint: Paint
    /**
     * Filled from display metrics, not from layout, so the drawing lines up only when the view
     * covers the whole display.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    private var downY = 0f
    // 仰俯角
    private var pitchNum = 0f
    /**
     * Holds the previous raw value so an event with an unchanged pitch skips the callback and the
     * redraw.
     */
    private var lastPitch = 0f
    /**
     * Ball offset in the range 0 to 20, scaled by onDraw into a 40dp travel on the vertical track.
     */
    private var changedPitch = 0f
    // 旋转角
    private var rotationNum = 0f
    private var lastRotation = 0f
    /**
     * Ball offset in the range 0 to 100, scaled by onDraw into a 40dp travel on the horizontal
     * track.
     */
    private var changedRotation = 0f

    /**
     * Half the height of the band; values below zero or above screenHeight are dropped silently.
     * The callback receives the full height, so a radius of 300 reports 600.
     */
    var previewRadius = 0
        set(previewRadius) {
            if (previewRadius >= 0 && screenHeight >= previewRadius) {
                field = previewRadius
                moveViewCallback?.onPreviewRadiusChanged(previewRadius * 2)
                invalidate()
            }
        }
    /**
     * Only switches the band and dimmed areas on or off; the tracks and centre line are always
     * drawn.
     */
    var isPixelMeasure = false
        set(pixelMeasure) {
            field = pixelMeasure
            invalidate()
        }
    var moveViewCallback: MoveViewCallback? = null

    interface MoveViewCallback {
        fun onPreviewRadiusChanged(previewRadius: Int)
        /**
         * Can fire twice for one sensor event, once when pitch changes and once when rotation
         * changes.
         */
        fun onRotationChanged(pitchNum: Float, rotatioNum: Float)
        /**
         * Called only while rotation lies within ±50, so it is not updated once the ball is pinned
         * at either end.
         */
        fun onWarningChanged(isWarnning: Boolean)
    }

    /**
     * initPaints reads the screen size first; the sensor reader is built here but registered only
     * in onAttachedToWindow.
     */
    init {
        initPaints()
        initSensor()
    }

    private fun initPaints() {
        initScreenSize()
        previewPaint = Paint()
        //画笔抗锯齿
        previewPaint.isAntiAlias = true
        previewPaint.strokeWidth = 5f
        previewPaint.color = Color.parseColor("#03a9f4")
        previewPaint.style = Paint.Style.STROKE
        backPaint = Paint()
        //画笔抗锯齿
        backPaint.isAntiAlias = true
        backPaint.strokeWidth = 5f
        backPaint.style = Paint.Style.FILL
        backPaint.color = Color.parseColor("#50c9c9c9")
        centerPaint = Paint()
        //画笔抗锯齿
        centerPaint.isAntiAlias = true
        centerPaint.strokeWidth = 2f
        centerPaint.color = Color.parseColor("#00ffff")
            centerPaint.style = Paint.Style.STROKE
        //虚线效果
        centerPaint.pathEffect = DashPathEffect(floatArrayOf(4f, 4f), 0f)
        pointerPaint = Paint()
        //画笔抗锯齿
        pointerPaint.isAntiAlias = true
        pointerPaint.strokeWidth = 5f
        pointerPaint.style = Paint.Style.FILL
        pointerPaint.color = Color.parseColor("#b3000000")

        pointerStrokePaint = Paint()
        //画笔抗锯齿
        pointerStrokePaint.isAntiAlias = true
        pointerStrokePaint.strokeWidth = 1f
        pointerStrokePaint.style = Paint.Style.STROKE
        pointerStrokePaint.color = Color.parseColor("#b3000000")
        pointerBallPaint = Paint()
        //画笔抗锯齿
        pointerBallPaint.isAntiAlias = true
        pointerBallPaint.strokeWidth = 5f
        pointerBallPaint.style = Paint.Style.FILL
        pointerBallPaint.color = Color.WHITE
    }

    private fun initScreenSize() {
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels
    }

    private lateinit var sensorReader: SensorReader

    private fun initSensor() {
        sensorReader = SensorReader(context).setOrientationEnabled(true).setCallback(this)
    }

    // The orientation sensor is listened to only while the view is attached to a window.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        sensorReader.registerSensors()
    }

    override fun onDetachedFromWindow() {
        sensorReader.release()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            if (isPixelMeasure) {
                // With screenHeight 2000 and previewRadius 300, the top dim area spans 0–700, the
                // framed band 700–1300 and the bottom dim area 1300–2000.
                val topRect = Rect(0, 0, screenWidth, screenHeight / 2 - previewRadius)
                val bottomRect = Rect(0, screenHeight / 2 + previewRadius, screenWidth, screenHeight)
                val rect = Rect(0, screenHeight / 2 - previewRadius, screenWidth, screenHeight / 2 + previewRadius)

                canvas.drawRect(topRect, backPaint)
                canvas.drawRect(rect, previewPaint)
                canvas.drawRect(bottomRect, backPaint)
            }
            //中心线
            drawLine(
                0f,
                screenHeight / 2f,
                screenWidth.toFloat(),
                screenHeight / 2f,
                centerPaint
            )
            // The balls travel 40dp: each starts 20dp before the centre of its 60dp track, so half
            // of the maximum offset puts the ball on the centre tick.
            val trackLineLength =
                DensityUtil.dp2px(context, 40f)
            val trackLine = RectF(
                (screenWidth / 2).toFloat() - DensityUtil.dp2px(context, 30f),
                screenHeight.toFloat() - DensityUtil.dp2px(context, 150f),
                (screenWidth / 2).toFloat() + DensityUtil.dp2px(context, 30f),
                screenHeight.toFloat() - DensityUtil.dp2px(context, 130f)
            )
            drawRoundRect(
                trackLine,
                DensityUtil.dp2px(context, 10f),
                DensityUtil.dp2px(context, 10f),
                pointerPaint
            )
            drawRoundRect(
                trackLine,
                DensityUtil.dp2px(context, 10f),
                DensityUtil.dp2px(context, 10f),
                pointerStrokePaint
            )
            val verticalRect = RectF(
                DensityUtil.dp2px(context, 16f),
                (screenHeight / 2).toFloat() - DensityUtil.dp2px(context, 30f),
                DensityUtil.dp2px(context, 36f),
                (screenHeight / 2).toFloat() + DensityUtil.dp2px(context, 30f)
            )
            drawRoundRect(
                verticalRect,
                DensityUtil.dp2px(context, 10f),
                DensityUtil.dp2px(context, 10f),
                pointerPaint
            )
            drawRoundRect(
                verticalRect,
                DensityUtil.dp2px(context, 10f),
                DensityUtil.dp2px(context, 10f),
                pointerStrokePaint
            )
            // Horizontal ball x: changedRotation 0 gives centre − 20dp, 50 gives the centre, 100
            // gives centre + 20dp.
            drawCircle(
                (screenWidth / 2).toFloat() - DensityUtil.dp2px(context, 20f) + changedRotation / 100 * trackLineLength,
                screenHeight.toFloat() - DensityUtil.dp2px(context, 140f).toFloat(),
                DensityUtil.dp2px(context, 8f),
                pointerBallPaint
            )
            // Vertical ball y: changedPitch 0 puts it 20dp above the middle, 10 on the centre
            // line, 20 at 20dp below.
            drawCircle(
                DensityUtil.dp2px(context, 26f).toFloat(),
                (screenHeight / 2).toFloat() - DensityUtil.dp2px(context, 20f) + changedPitch / 20 * trackLineLength,
                DensityUtil.dp2px(context, 8f),
                pointerBallPaint
            )
            // Short dashed ticks mark the centre of each track, where a level device brings the
            // balls to rest.
            drawLine(
                screenWidth / 2f,
                screenHeight.toFloat() - DensityUtil.dp2px(context, 147.5f),
                screenWidth / 2f,
                screenHeight.toFloat() - DensityUtil.dp2px(context, 132.5f),
                centerPaint
            )
            drawLine(
                DensityUtil.dp2px(context, 16f).toFloat(),
                screenHeight / 2f,
                DensityUtil.dp2px(context, 36f).toFloat(),
                screenHeight / 2f,
                centerPaint
            )
        }
    }

    /**
     * Takes the spec sizes directly whatever the measure mode, so wrap_content behaves like
     * match_parent.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onSensorChanged(event: SensorEvent?) {
        var isNeedRefresh = false
        event?.apply {
            // Only the deprecated orientation sensor type is handled; values[1] is used as pitch
            // and values[2] as rotation, each guarded by an array-length check.
            if (sensor.type == Sensor.TYPE_ORIENTATION) {
                if (values.size > 1) {
                    val pitch = values[1]
                    if (pitch != lastPitch) {
                        pitchNum = pitch
                        isNeedRefresh = true
                        val angleInfo = "当前的俯仰角是：" + pitchNum + ",旋转角是：" + rotationNum
                        moveViewCallback?.onRotationChanged(pitchNum, rotationNum)
                        // Pitch is mapped only between −100 and −80: −100 or below gives 20, above
                        // −80 gives 0, and −90 gives abs(−10) = 10, the centre of the track.
                        changedPitch = if (pitchNum < -100) {
                            20f
                        } else if (pitchNum > -80) {
                            0f
                        } else {
                            abs(pitchNum + 80)
                        }
                    }
                    // Updated even when unchanged, so the next event always compares against the
                    // latest reading.
                    lastPitch = pitch
                }
                if (values.size > 2) {
                    val rotation = values[2]
                    if (rotation != lastRotation) {
                        rotationNum = rotation
                        isNeedRefresh = true
                        moveViewCallback?.onRotationChanged(pitchNum, rotation)
                        // Rotation −50 or below pins the ball at 100, above 50 pins it at 0, and
                        // in between abs(50 − rotation) maps 0 to 50, the centre.
                        if (rotationNum < -50) {
                            changedRotation = 100f
                        } else if (rotationNum > 50) {
                            changedRotation = 0f
                        } else {
                            changedRotation = abs(-rotationNum + 50)
                            // A warning is raised when the offset leaves 46–54, that is when
                            // rotation is beyond ±4; rotation 5 gives 45 and a warning.
                            moveViewCallback?.onWarningChanged(changedRotation < 46 || changedRotation > 54)
                        }
                    }
                    lastRotation = rotation
                }
                // One invalidate covers both pitch and rotation changes in the same event.
                if (isNeedRefresh) {
                    invalidate()
                }
            }
        }

    }

    /**
     * Accuracy changes are ignored; readings are used at whatever accuracy they arrive.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Both press and drag set previewRadius to the distance between the touch y and half the
     * display height, so dragging above or below the centre gives the same band. Returning true
     * for any non-null event keeps the following MOVE events coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            if (this.action == MotionEvent.ACTION_DOWN) {
                downY = y
                previewRadius = abs(downY - screenHeight / 2).toInt()
            } else if (action == MotionEvent.ACTION_MOVE) {
                val moveY = y
                previewRadius = if (moveY < screenHeight / 2) {
                    (screenHeight / 2 - moveY).toInt()
                } else {
                    (moveY - screenHeight / 2).toInt()
                }
            }

            return true
        }

        return false
    }
}
