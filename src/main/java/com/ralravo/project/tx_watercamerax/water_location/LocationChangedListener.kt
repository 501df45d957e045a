/*
 * Forwards each non-null location from the location service to MainService; null updates are
 * dropped.
 */
package com.ralravo.project.tx_watercamerax.water_location

import android.location.Location
import com.ralravo.project.tx_base.service.MainService

class LocationChangedListener(private val service: MainService) :
    WaterLocationManagerService.LocationChangedCallBack {
    override fun onLocationChanged(location: Location?) {
        if (location == null) {
            return
        }
        service.updateLocation(location)
    }
}
