/*
 * Binds to WaterLocationManagerService and, once connected, initializes it, attaches a listener
 * that forwards each non-null location to the MainService found through the router, and starts
 * locating. bindLocation binds with the caller's context, but unbind uses the context stored by
 * attachContext, so attachContext must get that same context first. startLocating does nothing
 * until the connection arrives, or after a disconnect.
 */
package com.ralravo.project.tx_location

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.IBinder

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.project.tx_base.service.LocationService
import com.ralravo.project.tx_base.service.MainService
import com.ralravo.project.water_camera.water_location.WaterLocationManagerService

@Route(path = "/location_a/location_service", name = "定位接口服务")
class WaterLocationManagerImp : LocationService {


    inner class LocationServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The binder is expected to be the service's own MyBinder; any other binder makes this
            // cast throw.
            val myBinder = service as WaterLocationManagerService.MyBinder
            locationService = myBinder.getService()
            locationService?.initialize()
            // Location updates are forwarded to the main service looked up through the router
            val mainService =
                ARouter.getInstance().build("/main/service").navigation() as MainService
            locationService?.setLocationListener(LocationForwarder(mainService))
            locationService?.startLocation()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Clearing the reference turns startLocating into a no-op until the service connects
            // again.
            locationService = null
        }

        inner class LocationForwarder(private val mainService: MainService) :
            WaterLocationManagerService.LocationListener {
            override fun onLocationChanged(location: Location?) {
                // Null locations are dropped rather than passed to the main service.
                location?.let {
                    mainService.updateLocation(location)
                }
            }

        }
    }

    /**
     * One instance serves both bind and unbind, because unbindService must receive the same
     * connection object that bindService got.
     */
    private val serviceConnection =
        LocationServiceConnection()

    private var locationService: WaterLocationManagerService? = null
    private fun bindLocationService(context: Context) {
        val intent = Intent(context, WaterLocationManagerService::class.java)
        // BIND_AUTO_CREATE creates the service if needed; the binder arrives later, in
        // onServiceConnected.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    var context: Context? = null

    override fun bindLocation(context: Context): ServiceConnection {
        bindLocationService(context)
        return serviceConnection
    }

    override fun attachContext(context: Context?) {
        this.context = context
    }

    override fun unbind() {
        context?.unbindService(serviceConnection)
    }

    override fun startLocating() {
        locationService?.startLocation()
    }


}
