/*
 * Thin wrapper over SensorManager for one optional sensor. Callers chain setOrientationEnabled and
 * setCallback, then registerSensors, and events go to the callback until release. The flag is read
 * only inside registerSensors, so enabling it afterwards has no effect until the next
 * registration.
 */
package com.ralravo.project.tx_sensormanager

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * 传感器读取：注册所选传感器，把事件转给回调。
 */
class SensorReader(context: Context) : SensorEventListener {

    interface SensorCallback {
        fun onSensorChanged(event: SensorEvent?)
        fun onAccuracyChanged(sensor: Sensor?, accuracy: Int)
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var orientationEnabled = false
    private var callback: SensorCallback? = null

    fun setOrientationEnabled(enabled: Boolean): SensorReader {
        orientationEnabled = enabled
        return this
    }

    fun setCallback(callback: SensorCallback): SensorReader {
        this.callback = callback
        return this
    }

    /** 注册已启用的传感器 */
    fun registerSensors(): SensorReader {
        if (orientationEnabled) {
            // getDefaultSensor yields null on a device without this sensor; then nothing is
            // registered and no events arrive.
            @Suppress("DEPRECATION")
            sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }
        return this
    }

    /**
     * Unregisters this listener from every sensor it was registered for.
     */
    fun release() = sensorManager.unregisterListener(this)

    override fun onSensorChanged(event: SensorEvent?) {
        // Events that arrive before setCallback are dropped by the null-safe call.
        callback?.onSensorChanged(event)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        callback?.onAccuracyChanged(sensor, accuracy)
    }
}
