/*
 * Watches the platform GPS status listener and, on each satellite-status event, rebuilds a list of
 * the visible satellites whose signal-to-noise ratio is non-zero and passes it to the registered
 * callback. setGpsInfoListener must be called before getGpsStates starts delivering events,
 * because the callback is a lateinit property that is read on every such event. The same gpsList
 * object is cleared and refilled each time, so a receiver that keeps a reference to it sees it
 * change.
 */
package com.ralravo.project.tx_watercamerax.water_location

import android.annotation.SuppressLint
import android.content.Context
import android.location.GpsSatellite
import android.location.GpsStatus
import android.location.LocationManager
import com.ralravo.project.tx_watercamerax.water_databean.GpsStates

class GpsStatesHelper(val context: Context) {

    private val TAG = "GPS_STATE"

    private var locationManager: LocationManager = context
        .getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val gpsList = ArrayList<GpsStates>()
    private var gpsStatusListener: GpsStatus.Listener? = null
    /**
     * Each call replaces the listener registered before and returns this, so it can be chained
     * with setGpsInfoListener. removeGpsStates unregisters it.
     */
    @SuppressLint("MissingPermission")
    fun getGpsStates(): GpsStatesHelper {
        // Unregistering first keeps at most one listener active, so repeated calls do not deliver
        // each event twice.
        removeGpsStates()
        val listener = GpsStatus.Listener { event ->
            handleGpsStatus(event)
        }
        gpsStatusListener = listener
        locationManager.addGpsStatusListener(listener)
        return this
    }

    fun removeGpsStates() {
        gpsStatusListener?.let { locationManager.removeGpsStatusListener(it) }
        gpsStatusListener = null
    }

    private fun handleGpsStatus(event: Int) {
        when (event) {
            GpsStatus.GPS_EVENT_SATELLITE_STATUS -> {
                gpsList.clear()
                @SuppressLint("MissingPermission")
                val gpsStatus = locationManager.getGpsStatus(null)!!
                val iters = gpsStatus.satellites.iterator()
                val list = ArrayList<GpsSatellite>()
                // The copy stops at whichever comes first: the end of the iterator or the count
                // passing maxSatellites.
                val max = gpsStatus.maxSatellites
                var count = 0
                while (iters.hasNext() && count <= max) {
                    list.add(iters.next())
                    count++
                }
                // Only satellites with a non-zero signal-to-noise ratio are reported
                for (satellite in list) {
                    val states = GpsStates(
                        satellite.azimuth,
                        satellite.elevation,
                        satellite.prn,
                        satellite.snr,
                        satellite.hasAlmanac(),
                        satellite.hasEphemeris(),
                        satellite.usedInFix()
                    )
                    if(satellite.snr!=0f){
                        gpsList.add(states)
                    }
                }
                // Called even when no satellite passes the filter, in which case the callback gets
                // an empty list.
                gpsInfoChangeListener.gpsInfoChanged(gpsList)

            }
        }
    }

    private lateinit var gpsInfoChangeListener:GpsInfoChangeListener

    interface GpsInfoChangeListener{
        fun gpsInfoChanged(list: List<GpsStates>)
    }

    /**
     * Returns this so calls can be chained, e.g.
     * GpsStatesHelper(context).setGpsInfoListener(listener).getGpsStates().
     */
    fun setGpsInfoListener(gpsInfoChangeListener:GpsInfoChangeListener):GpsStatesHelper{
        this.gpsInfoChangeListener = gpsInfoChangeListener
        return this
    }

}
