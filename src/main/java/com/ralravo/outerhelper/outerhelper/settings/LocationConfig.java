/*
 * A serializable holder for location-update settings: a minimum interval and a minimum distance,
 * each with its own on/off flag. The plain getters return the stored values. The getters ending in
 * 2 return Long.MAX_VALUE or Float.MAX_VALUE when the flag is off. Setters do not check the values
 * they store.
 */
package com.ralravo.outerhelper.outerhelper.settings;

import java.io.Serializable;

/**
 * 定位设置
 */
public class LocationConfig implements Serializable {

    private boolean minTimeEnable = true; // 是否启用定位间隔
    private boolean minDistanceEnable = true; //是否启用定位距离

    private long locationUpdateMinTime = 2000; //定位间隔
    private float locationUpdateMinDistance = 1; //定位距离
    /**
     * 2000 ms, the same value the field above starts with.
     */
    public final static long MINTIME_DEFAUTE = 2 * 1000; //默认定位间隔
    public final static float MINDISTANCE_DEFAUTE = 1;


    public LocationConfig() {
        minTimeEnable = true;
        minDistanceEnable = true;
    }


    public float getLocationUpdateMinDistance() {
        return locationUpdateMinDistance;
    }

    public float getLocationUpdateMinDistance2() {
        // With minDistanceEnable false this returns Float.MAX_VALUE whatever distance is stored.
        return minDistanceEnable ? locationUpdateMinDistance : Float.MAX_VALUE;
    }

    public long getLocationUpdateMinTime() {
        return locationUpdateMinTime;
    }

    public long getLocationUpdateMinTime2() {
        // For example, with minTimeEnable false this returns Long.MAX_VALUE instead of the stored
        // 2000.
        return minTimeEnable ? locationUpdateMinTime : Long.MAX_VALUE;
    }

    public boolean isMinDistanceEnable() {
        return minDistanceEnable;
    }

    public boolean isMinTimeEnable() {
        return minTimeEnable;
    }

    public void setLocationUpdateMinDistance(float locationUpdateMinDistance) {
        this.locationUpdateMinDistance = locationUpdateMinDistance;
    }

    public void setLocationUpdateMinTime(long locationUpdateMinTime) {
        this.locationUpdateMinTime = locationUpdateMinTime;
    }

    public void setMinDistanceEnable(boolean minDistanceEnable) {
        this.minDistanceEnable = minDistanceEnable;
    }

    public void setMinTimeEnable(boolean minTimeEnable) {
        this.minTimeEnable = minTimeEnable;
    }
}
