/*
 * Holds a Range element's bounding box (West, East, South, North) and level span as strings, left
 * exactly as given, and toString joins them into one slash-separated line.
 */
package com.ralravo.outerhelper.outerhelper.beans.qrcodebeans;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Range")
public class QrCodeRangeBean {

    @XStreamAlias("West")
    private String a_West;

    @XStreamAlias("East")
    private String b_East;

    @XStreamAlias("South")
    private String c_South;

    @XStreamAlias("North")
    private String d_North;

    @XStreamAlias("LevelBegin")
    private String e_LevelBegin;

    @XStreamAlias("LevelEnd")
    private String f_LevelEnd;

    /**
     * Values come back exactly as stored, with no number parsing or range check, so for example a
     * West value larger than East is passed straight through.
     */
    public String getEast() {
        return b_East;
    }

    public String getLevelBegin() {
        return e_LevelBegin;
    }

    public String getLevelEnd() {
        return f_LevelEnd;
    }

    public String getNorth() {
        return d_North;
    }

    public String getSouth() {
        return c_South;
    }

    public String getWest() {
        return a_West;
    }

    public void setEast(String b_East) {
        this.b_East = b_East;
    }

    public void setLevelBegin(String e_LevelBegin) {
        this.e_LevelBegin = e_LevelBegin;
    }

    public void setLevelEnd(String f_LevelEnd) {
        this.f_LevelEnd = f_LevelEnd;
    }

    public void setNorth(String d_North) {
        this.d_North = d_North;
    }

    public void setSouth(String c_South) {
        this.c_South = c_South;
    }

    public void setWest(String a_West) {
        this.a_West = a_West;
    }

    /**
     * The order is west, east, south, north, first level, last level, for example
     * 73.5/135.0/18.0/53.5/1/18. An unset field prints as null, so a fresh instance gives
     * null/null/null/null/null/null.
     */
    @Override
    public String toString() {
        return a_West + "/" + b_East + "/" + c_South + "/" + d_North + "/" + e_LevelBegin + "/" + f_LevelEnd;
    }
}
