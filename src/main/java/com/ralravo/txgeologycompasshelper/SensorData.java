package com.ralravo.txgeologycompasshelper;

import android.location.Location;

/**
 * Latest values published by SensorService (angles in radians, declination in degrees).
 */
public class SensorData {
    public static Location location;
    public static float declination;
    public static float accelX, accelY, accelZ;
    public static double roll, pitch, heading;
    public static float magX, magY, magZ;
    public static double inclination, bearing;
    public static double north, east, down;
    public static double azimuth;
}
