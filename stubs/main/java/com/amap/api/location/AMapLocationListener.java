// Stand-in for the AMap location SDK (com.amap.api.location; served, but without an apiKey it gives no fix: see README).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
