/*
 * Checks the location path from the system LocationManager through WaterLocationManagerService to
 * EventBus. The first test binds the service, looks the location provider up through ARouter,
 * feeds two GPS fixes and reads the sticky event the map would receive. The second test checks
 * that destroying the service removes its GPS request. Fixes are built by fix with the current
 * wall-clock and elapsed time.
 */
package com.ralravo.outerhelper

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.time.Duration
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.AppDriver.app
import com.ralravo.outerhelper.AppDriver.await
import com.ralravo.outerhelper.outerhelper.events.LocationChangeEvent
import com.ralravo.project.tx_base.service.LocationService
import com.ralravo.project.tx_location.LocationOptionsManager
import com.ralravo.project.tx_watercamerax.water_location.WaterLocationManagerService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.ralravo.outerhelper.testsupport.ShadowGpsStatusLocationManager

/** The location provider binds the service; a system GPS fix reaches the map as the sticky LocationChangeEvent. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGpsStatusLocationManager::class])
class LocationTest {
    /**
     * Stands in for the map's subscriber; being sticky, it receives the last event posted before
     * it registered.
     */
    class MapSide { var got: LocationChangeEvent? = null
        @Subscribe(sticky = true) fun on(e: LocationChangeEvent) { got = e } }

    /**
     * A GPS fix with 3 m accuracy, stamped with the current wall-clock and elapsed time.
     */
    private fun fix(lon: Double, lat: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        longitude = lon; latitude = lat; accuracy = 3f; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun gpsFixReachesTheMapAsStickyEvent() {
        // Fresh EventBus and ARouter, so no sticky event from another test can be delivered here.
        AppDriver.reinitARouter()
        LocationOptionsManager.init(app)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val service = Robolectric.buildService(WaterLocationManagerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, WaterLocationManagerService::class.java), service.onBind(Intent()))
        // the main map looks the provider up; ARouter's init binds the service
        (ARouter.getInstance().build("/location_a/location_service").navigation() as LocationService).attachContext(app)
        // Fixes are only delivered once the bound service has registered a GPS request.
        await("GPS requested") { shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).firstOrNull() }
        shadowOf(lm).simulateLocation(fix(116.0, 39.0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // past the 2 s default interval
        // The second fix is compared with the first: 0.001° further east at the same latitude.
        shadowOf(lm).simulateLocation(fix(116.001, 39.0))
        val map = MapSide()
        // Registered after both fixes, so only the sticky copy of the latest event can arrive.
        EventBus.getDefault().register(map)
        val e = await("the sticky event") { map.got }
        EventBus.getDefault().unregister(map)
        // The event carries the second fix, not the first.
        assertEquals(116.001, e.location.longitude, 1e-9)
        // Coordinates are written with six decimals, longitude first.
        assertEquals("116.001000,39.000000", e.zuobiao)
        // WGS-84 geodesic: 0.001° of longitude at 39°N is about 86.6 m, heading east
        assertEquals(86.6, e.moveDistance, 0.2)
        // Due east is 90 degrees.
        assertEquals(90.0, e.moveAngle.toDouble(), 0.5)
    }

    @Test
    fun destroyedServiceStopsTheSystemGps() {
        // No ARouter here: the service is created directly and asked for updates by hand.
        LocationOptionsManager.init(app)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val service = Robolectric.buildService(WaterLocationManagerService::class.java).create()
        service.get().setRequestLocationUpdates() // as the provider does once bound
        assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size)
        service.destroy()
        // Destroying the service takes its request off the LocationManager, leaving none.
        assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }
}
