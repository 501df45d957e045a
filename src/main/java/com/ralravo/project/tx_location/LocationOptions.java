/*
 * Holds location update settings: a time interval and a distance, each paired with an on/off flag.
 * New instances start with both flags on, interval 2000 and distance 1.0. The effective getters
 * return the stored value when its flag is on and the type's maximum value when it is off.
 */
package com.ralravo.project.tx_location;

import java.io.Serializable;

public class LocationOptions implements Serializable {
    public static final long DEFAULT_INTERVAL = 2000;
    public static final float DEFAULT_DISTANCE = 1.0f;

    private boolean intervalEnabled;

    private boolean distanceEnabled;

    private long interval;

    private float distance;

    public LocationOptions() {
        super();
        intervalEnabled = true;
        distanceEnabled = true;
        interval = DEFAULT_INTERVAL;
        distance = DEFAULT_DISTANCE;

    }

    public float getDistance() {
        return distance;
    }

    /**
     * A disabled distance yields Float.MAX_VALUE, but the stored distance is kept, so turning the
     * flag back on restores it; e.g. distance 5.0 with the flag off returns MAX_VALUE.
     */
    public float getEffectiveDistance() {
        return distanceEnabled ? distance : Float.MAX_VALUE;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Same rule as the distance: interval 2000 with the flag off returns Long.MAX_VALUE.
     */
    public long getEffectiveInterval() {
        return intervalEnabled ? interval : Long.MAX_VALUE;
    }

    public boolean isDistanceEnabled() {
        return distanceEnabled;
    }

    public boolean isIntervalEnabled() {
        return intervalEnabled;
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

    public void setIntervalEnabled(boolean intervalEnabled) {
        this.intervalEnabled = intervalEnabled;
    }
}
