/*
 * Exposes a process-wide singleton through static controls. start creates one SensorService, seeds
 * the declination from the tx_compass preferences and registers a local receiver. On each
 * ACTION_SENSOR_UPDATED broadcast the receiver reads bearing and inclination from the shared
 * SensorData fields, converts them from radians to degrees with one decimal, and passes them to
 * the listener. stop undoes both registrations so start can run again.
 */
package com.ralravo.txgeologycompasshelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Locale

/**
 * 地质罗盘：启动 SensorService，把它广播的倾向（dip direction）、倾角和磁偏角交给监听者。
 */
class TxGeology_Manager private constructor(context: Context) {

    interface CompassListener {
        fun onStrikeChanged(strike: String)
        fun onMagdecChanged(magdec: Float)
        fun onDipChanged(dip: String)
    }

    private val appContext = context.applicationContext
    private var listener: CompassListener? = null
    /**
     * While false, both the broadcast callbacks and setMagdec's listener call are skipped, though
     * setMagdec still stores the value.
     */
    private var enabled = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (!enabled) return
            listener?.run {
                // Bearing is delivered through onStrikeChanged. Example: 1.0 rad gives 57.2957…
                // and then "57.3"; Locale.ROOT keeps the decimal separator a dot.
                onStrikeChanged(format(Math.toDegrees(SensorData.bearing)))
                onDipChanged(format(Math.toDegrees(SensorData.inclination)))
            }
        }
    }

    /**
     * Replaces any earlier listener; there is one listener per process.
     */
    fun setGeologyListener(listener: CompassListener, enabled: Boolean) {
        this.listener = listener
        this.enabled = enabled
    }

    companion object {
        /** 采样周期（毫秒） */
        private const val SAMPLE_RATE = 200L
        private var manager: TxGeology_Manager? = null
        private var service: SensorService? = null

        private fun format(value: Double) = String.format(Locale.ROOT, "%.1f", value)

        /**
         * Only the first call's context is used, and later calls return the cached instance. Only
         * the application context is kept.
         */
        @JvmStatic
        fun getInstance(context: Context): TxGeology_Manager =
            manager ?: TxGeology_Manager(context).also { manager = it }

        @JvmStatic
        fun setMagdec(magdec: Float) {
            SensorData.declination = magdec
            // Skipped when no manager exists yet or it is disabled.
            manager?.takeIf { it.enabled }?.listener?.onMagdecChanged(magdec)
        }

        @JvmStatic
        fun start(context: Context) {
            // Calls made after a start are ignored until stop clears service.
            if (service != null) return
            val m = getInstance(context)
            // A stored mag_dec wins; without one, the current declination is kept.
            SensorData.declination = context.getSharedPreferences("tx_compass", Context.MODE_PRIVATE)
                .getFloat("mag_dec", SensorData.declination)
            service = SensorService(m.appContext, SAMPLE_RATE)
            LocalBroadcastManager.getInstance(m.appContext)
                .registerReceiver(m.receiver, IntentFilter(SensorService.ACTION_SENSOR_UPDATED))
        }

        @JvmStatic
        fun stop(context: Context) {
            val s = service ?: return
            // Unregisters the service as a sensor listener and cancels its timer, then forgets it
            // so the next start builds a new one.
            s.sensorManager.unregisterListener(s)
            s.timer?.cancel()
            service = null
            // The manager itself survives, so its listener and enabled flag still hold after a
            // later start.
            manager?.let { LocalBroadcastManager.getInstance(it.appContext).unregisterReceiver(it.receiver) }
        }

        @JvmStatic
        fun pause() {
            // Before start or after stop, service is null and both pause and resume do nothing.
            service?.stopSensors()
        }

        @JvmStatic
        fun resume() {
            service?.startSensors()
        }
    }
}
