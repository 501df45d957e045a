// Stand-in for the AMap location SDK (com.amap.api.location; served, but without an apiKey it gives no fix: see README): a fix in GCJ-02.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";

    public AMapLocation(Location l) { super(l); }

    public int getErrorCode() { return errorCode; }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getErrorInfo() { return errorInfo; }
}
