/*
 * Provides the routed LocationService by binding to WaterLocationManagerService and feeding its
 * updates into MainService. init binds with BIND_AUTO_CREATE. Once connected, the service fetches
 * the last known location, gets a LocationChangedListener and starts updates. Before then,
 * updateLocation does nothing. destoryLocation unbinds with the context from attachContext, not
 * the one given to init, so attachContext must be called first.
 */
package com.ralravo.project.tx_watercamerax.water_location

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.project.tx_base.service.LocationService
import com.ralravo.project.tx_base.service.MainService

@Route(path = "/location_a/location_service", name = "定位接口服务")
class WaterLocationManagerImp : LocationService {
    private var locationService: WaterLocationManagerService? = null
    var context: Context? = null
    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast works only when the service returns its own MyBinder, that is, when it runs
            // in the same process.
            val binder = service as WaterLocationManagerService.MyBinder
            locationService = binder.getService()
            locationService?.getLastKnownLocation()

            val mainService = ARouter.getInstance().build("/main/service").navigation() as MainService
            locationService?.setOnLocationChangeListener(LocationChangedListener(mainService))
            locationService?.setRequestLocationUpdates()
        }

        // Android calls this on unexpected loss of the service, not on unbind; calls through
        // locationService then do nothing until it reconnects.
        override fun onServiceDisconnected(name: ComponentName?) {
            locationService = null
        }
    }

    override fun attachContext(context: Context?) {
        this.context = context
    }

    /**
     * 通过 binder实现调用者client与Service之间的通信
     */
    private fun initLocation(context: Context) {
        context.bindService(
            Intent(context, WaterLocationManagerService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun init(context: Context) {
        initLocation(context)
    }

    override fun destoryLocation() {
        context?.unbindService(serviceConnection)
    }

    override fun updateLocation() {
        locationService?.applyLocationOptions()
    }

}
