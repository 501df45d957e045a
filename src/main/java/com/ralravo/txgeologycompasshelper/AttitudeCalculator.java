package com.ralravo.txgeologycompasshelper;

/**
 * Holds the latest raw accelerometer and magnetometer readings and the angles derived from them.
 * All angles are in radians, and each setInputsAndCompute call overwrites every derived field.
 */
public class AttitudeCalculator {
    static final String TAG = "TxGeology_Formula";
    float accelX, accelY, accelZ;
    double roll, pitch, heading;
    float magX, magY, magZ;
    double inclination, bearing, azimuth;
    double  north, east, down;
    double  negNorth, negEast, negDown;

    /**
     * Magnetic declination in degrees (east positive), applied to the heading.
     */
    double declination;

    public float getAccelX() {
        return accelX;
    }

    public float getAccelY() {
        return accelY;
    }

    public float getAccelZ() {
        return accelZ;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getRoll() {
        return roll;
    }

    public double getPitch() {
        return pitch;
    }

    public double getHeading() {
        return heading;
    }

    public double getInclination() {
        return inclination;
    }

    public float getMagX() {
        return magX;
    }

    public float getMagY() {
        return magY;
    }

    public float getMagZ() {
        return magZ;
    }

    public double getBearing() {
        return bearing;
    }

    public double getNorth() {
        return north;
    }

    public double getEast() {
        return east;
    }

    public double getDown() {
        return down;
    }

    /**
     * Same as setInputsAndCompute with a declination of zero.
     */
    public void update(float accelX, float accelY, float accelZ, float magX, float magY, float magZ) {
        setInputsAndCompute(accelX, accelY, accelZ, magX, magY, magZ, 0.0f);
    }

    /**
     * Update all relevant variables from raw sensor data.
     */
    public void setInputsAndCompute(float accelX, float accelY, float accelZ, float magX, float magY, float magZ, float declination) {
        this.accelX = accelX;
        this.accelY = accelY;
        this.accelZ = accelZ;
        this.magX = magX;
        this.magY = magY;
        this.magZ = magZ;
        this.declination = declination;
        // Order matters: computeVector reads roll, pitch and heading, and bearing, inclination and
        // azimuth all read the vector computed from them.
        computeAttitude();
        computeVector();
        computeBearing();
        computeInclination();
        computeAzimuth();
    }

    /**
     * Calculates roll, pitch, and heading
     */
    public void computeAttitude() {
        // Rotation angle calculation Roll
        roll = Math.atan2(getAccelY(), getAccelZ());

        // Pitch Angle Solution Method
        pitch = Math.atan(-1 * getAccelX() / Math.sqrt(getAccelY() * getAccelY() + getAccelZ() * getAccelZ()));

        // Heading Angle Solution Method
        heading = Math.atan2(getMagX() * Math.cos(pitch) + getMagY() * Math.sin(pitch) * Math.sin(roll) + getMagZ() * Math.sin(pitch) * Math.cos(roll),
                getMagY() * Math.cos(roll) - getMagZ() * Math.sin(roll));

        // Declination is in degrees (east positive), so it is converted first. With the phone's
        // axes this heading grows anticlockwise, so an east declination is subtracted; the bearing
        // then grows by it. The result is not wrapped back into a fixed range.
        heading = heading - declination * Math.PI / 180.0;
    }

    /**
     * Calculates the inclination. This is the angle between the horizontal plane and the plane of the compass.
     */
    public void computeInclination() {
        // Both branches divide by the magnitude of down, so for a nonzero down the inclination
        // lies between 0 and pi/2 whichever way the vector points.
        if (down > 0)
            inclination = Math.atan(Math.sqrt(north * north + east * east) / down);
        else
            inclination = Math.atan(Math.sqrt(north * north + east * east) / (down * -1));
    }

    /**
     * Calculates the bearing in radians over the full circle.
     * The angle could be in any of the four quadrants, depending
     * on which way it is pointing and whether it is above or below 0
     */

    public void computeBearing() {
        // The sign of down picks which half-turn is added, so the same horizontal direction gives
        // bearings pi apart above and below the horizontal. pi/2 - atan falls in (0, pi) and 3pi/2
        // - atan falls in (pi, 2pi).
        if (down > 0) {
            if (north > 0)
                bearing = Math.PI / 2 - Math.atan(east / north);
            else
                bearing = Math.PI * 3 / 2 - Math.atan(east / north);
        } else {
            if (north > 0)
                bearing = Math.PI * 3 / 2 - Math.atan(east / north);
            else
                bearing = Math.PI / 2 - Math.atan(east / north);
        }
    }

    /**
     * Calculates the direction vector in (north, east, down) coordinate system.
     */
    public void computeVector() {
        // The three components always form a unit vector, because their squares sum to 1. With
        // roll and pitch both 0 it is (0, 0, 1), which gives an inclination of 0.
        north = Math.sin(roll) * Math.sin(heading) + Math.cos(roll) * Math.cos(heading) * Math.sin(pitch);
        east = Math.cos(roll) * Math.sin(pitch) * Math.sin(heading) - Math.cos(heading) * Math.sin(roll);
        down = Math.cos(roll) * Math.cos(pitch);
        negNorth = north * -1;
        negEast = east * -1;
        negDown = down * -1;
    }

    /**
     * Calculates the azimuth of the negated vector in radians, from 0 to 2 pi
     */
    public void computeAzimuth() {
        // The angle is measured from the negEast axis toward negNorth and lies in [0, 2pi). When
        // negEast and negNorth are both exactly 0, no branch assigns, and azimuth keeps its
        // previous value.
        if (negEast > 0) {
            if (negNorth > 0)
                azimuth = (Math.atan(negNorth / negEast));
            else if (negNorth == 0)
                azimuth = 0;
            else if (negNorth < 0)
                azimuth = (2 * Math.PI + Math.atan(negNorth / negEast));
        } else if (negEast == 0) {
            if (negNorth > 0)
                azimuth = (Math.PI / 2);
            else if (negNorth < 0)
                azimuth = (3 * Math.PI / 2);
        } else if (negEast < 0) {

            if (negNorth == 0)
                azimuth = Math.PI;
            else
                azimuth = (Math.atan(negNorth / negEast) + Math.PI);
        }
    }

}
