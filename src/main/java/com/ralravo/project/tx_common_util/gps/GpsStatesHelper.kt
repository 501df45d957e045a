/*
 * Listens for GPS satellite status through LocationManager and turns each status update into a
 * list of GpsStates for satellites with a nonzero signal-to-noise ratio. The callback from
 * setGpsInfoListener must be set before updates arrive, since it is lateinit and reading it unset
 * throws. getGpsStates registers the status listener, replacing any earlier one, and
 * removeGpsStates unregisters it. gpsList is one reused list, cleared and refilled on every
 * update.
 */
package com.ralravo.project.tx_common_util.gps

import android.annotation.SuppressLint
import android.content.Context
import android.location.GpsSatellite
import android.location.GpsStatus
import android.location.LocationManager
import com.ralravo.project.tx_common_util.beans.GpsStates

class GpsStatesHelper(private val context: Context) {
    private val tag = "GPS_STATE"
    private var locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private lateinit var gpsInfoChangeListener: GpsInfoChangeListener
    private val gpsList: ArrayList<GpsStates> = ArrayList()
    private var gpsStatusListener: GpsStatus.Listener? = null

    interface GpsInfoChangeListener{
        /** gps卫星信息改变 */
        fun gpsInfoChanged(list:List<GpsStates>)
    }

    /**
     * The annotation only silences lint; without location permission at runtime the registration
     * throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    fun getGpsStates(): GpsStatesHelper {

        // Each call replaces the previously registered listener; removeGpsStates unregisters it.
        removeGpsStates()
        val listener = GpsStatus.Listener {
            handleGpsStatus(it)
        }
        gpsStatusListener = listener
        locationManager.addGpsStatusListener(listener)
        return this
    }

    fun removeGpsStates() {
        gpsStatusListener?.let { locationManager.removeGpsStatusListener(it) }
        gpsStatusListener = null
    }

    fun setGpsInfoListener(gpsInfoChangeListener: GpsInfoChangeListener):GpsStatesHelper{
        this.gpsInfoChangeListener = gpsInfoChangeListener
        return this
    }

    /** 获取gps信息 */
    private fun handleGpsStatus(event: Int) {
        // Events other than satellite status are ignored.
        when (event) {
            GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                gpsList.clear()
                val gpsStatus = locationManager.getGpsStatus(null)
                val iterable:Iterable<GpsSatellite> = gpsStatus!!.satellites
                val iterator: MutableIterator<GpsSatellite> = iterable.iterator()
                val satellites: MutableList<GpsSatellite> = java.util.ArrayList()
                val max = gpsStatus.maxSatellites
                var i = 0
                // With i starting at 0 and the test i <= max, up to max + 1 satellites are copied.
                while (iterator.hasNext() && i <= max) {
                    satellites.add(iterator.next())
                    i++
                }
                for (satellite in satellites) {
                    val state = GpsStates(
                        satellite.azimuth,
                        satellite.elevation,satellite.prn,
                        satellite.snr,satellite.hasAlmanac(),
                        satellite.hasEphemeris(),satellite.usedInFix()
                    )
                    // Satellites with a signal-to-noise ratio of zero are left out of the list.
                    if(satellite.snr != 0f){
                        gpsList.add(state)
                    }
                }
                // The callback receives the shared list itself, which the next update clears and
                // refills.
                gpsInfoChangeListener.gpsInfoChanged(gpsList)
            }
        }
    }

    fun getContext(): Context {
        return context
    }
}
