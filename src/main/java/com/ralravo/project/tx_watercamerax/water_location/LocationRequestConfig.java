/*
 * Serializable location-update settings: an interval and a distance, each with a switch. The
 * effective getters turn a disabled switch into the type's maximum value, so a disabled condition
 * reads as an effectively unreachable threshold; LocationManager2 persists this object.
 */
package com.ralravo.project.tx_watercamerax.water_location;

import java.io.Serializable;

public class LocationRequestConfig implements Serializable {
    /**
     * Defaults are 2000 ms between updates and 1 metre of movement.
     */
    public static final long DEFAULT_INTERVAL_MS = 2000;
    public static final float DEFAULT_DISTANCE_M = 1;


    /**
     * 是否开启时间条件
     */
    private boolean timeEnabled = true;

    /**
     * 是否开启距离条件
     */
    private boolean distanceEnabled = true;

    /**
     * 位置更新时间间隔
     */
    private long interval = DEFAULT_INTERVAL_MS;

    /**
     * 位置更新距离间隔
     */
    private float distance = DEFAULT_DISTANCE_M;

    /**
     * Repeats the field initializers, so a new instance has both conditions on with 2000 ms and 1
     * m.
     */
    public LocationRequestConfig() {
        // 使用默认的配置
        timeEnabled = true;
        distanceEnabled = true;
    }

    public float getDistance() {
        return distance;
    }

    /**
     * Example: distance 5 with the switch off returns Float.MAX_VALUE rather than 5; getDistance
     * still returns 5.
     */
    public float getEffectiveDistance() {
        if (distanceEnabled) {
            return distance;
        } else {
            return Float.MAX_VALUE;
        }
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Example: timeEnabled false yields Long.MAX_VALUE regardless of interval.
     */
    public long getEffectiveInterval() {
        if (timeEnabled) {
            return interval;
        } else {
            return Long.MAX_VALUE;
        }
    }

    public boolean isDistanceEnabled() {
        return distanceEnabled;
    }

    public boolean isTimeEnabled() {
        return timeEnabled;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDistanceEnabled(boolean distanceEnabled) {
        this.distanceEnabled = distanceEnabled;
    }

    public void setTimeEnabled(boolean timeEnabled) {
        this.timeEnabled = timeEnabled;
    }
}
