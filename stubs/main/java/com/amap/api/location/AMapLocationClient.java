// Stand-in for the AMap location SDK (com.amap.api.location; served, but without an apiKey it gives no
// fix: see README): it wraps the system network provider and hands its fixes on in GCJ-02, as the SDK does.
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.ralravo.project.tx_watercamerax.util.WaterUtils2;

public class AMapLocationClient {
    private final LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation last;
    private boolean started;
    private final LocationListener systemListener = this::deliver;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener l) { listener = l; }

    public void setLocationOption(AMapLocationClientOption o) { option = o; }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        if (started || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return;
        // Only the system network provider is asked and the option's location mode is ignored,
        // unlike the AMap SDK, where that mode chooses between GPS, network or both.
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.getInterval(), 0f,
                systemListener, Looper.getMainLooper());
        started = true;
    }

    public void stopLocation() {
        manager.removeUpdates(systemListener);
        started = false;
    }

    public boolean isStarted() { return started; }

    public AMapLocation getLastLocation() { return last; }

    public void onDestroy() { stopLocation(); listener = null; }

    private void deliver(Location wgs) {
        double[] gcj = WaterUtils2.toGcj02(wgs.getLatitude(), wgs.getLongitude());
        AMapLocation loc = new AMapLocation(wgs);
        loc.setLatitude(gcj[0]);
        loc.setLongitude(gcj[1]);
        last = loc;
        if (listener != null) listener.onLocationChanged(loc);
    }
}
