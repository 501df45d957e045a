/*
 * Describes one item to show: an int type code, a path and a layer path, a double level,
 * references to marker, polyline and polygon beans, and a map type code. The full constructor sets
 * every field. Parceling carries only path, level and type, so an instance rebuilt from a Parcel
 * has the default layerPath and map_type and null bean references.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkerViewHeader implements Parcelable {
    private String path = "";
    private String layerPath = "";
    private double level;
    private int    type = 2;
    public  int    map_type = 1;
    /**
     * Type codes overlap across categories: MAP_VIEW and MARKER are both 1, LINE and IMAGE are 2,
     * and GON and VIDEO are 3, so a stored code alone does not tell which constant set it.
     */
    public static final int MAP_VIEW = 1;
    public static final int MARKER = 1;
    public static final int LINE = 2;
    public static final int IMAGE = 2;
    public static final int GON = 3;
    public static final int VIDEO = 3;
    public static final int VOICE = 4;

    private MarkerBean markerBean;

    private PolylineBean polylineBean;
    private PolygonBean  polygonBean;

    /**
     * level is a boxed Double unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public MarkerViewHeader(int type, String layerPath, String path, Double level, MarkerBean markerBean,
                            PolylineBean polylineBean, PolygonBean polygonBean, int map_type) {
        this.type = type;
        this.path = path;
        this.layerPath = layerPath;
        this.level = level;
        this.markerBean = markerBean;
        this.polylineBean = polylineBean;
        this.polygonBean = polygonBean;
        this.map_type = map_type;
    }

    public String getLayerPath() { return layerPath;}

    public double getLevel() { return level;}

    public int getMap_type() { return map_type;}

    public MarkerBean getMarkerBean() { return markerBean;}

    public String getPath() { return path;}

    public PolygonBean getPolygonBean() { return polygonBean;}

    public PolylineBean getPolylineBean() { return polylineBean;}

    public int getType() { return type;}

    public void setLayerPath(String layerPath) { this.layerPath = layerPath;}

    public void setLevel(double level) { this.level = level;}

    public void setMap_type(int map_type) { this.map_type = map_type;}

    public void setMarkerBean(MarkerBean markerBean) { this.markerBean = markerBean;}

    public void setPath(String path) { this.path = path;}

    public void setPolygonBean(PolygonBean polygonBean) { this.polygonBean = polygonBean;}

    public void setPolylineBean(PolylineBean polylineBean) { this.polylineBean = polylineBean;}

    public void setType(int type) { this.type = type;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes path, level and type in that order; the Parcel constructor must read them in the
        // same order or the values shift.
        dest.writeString(this.path);
        dest.writeDouble(this.level);
        dest.writeInt(this.type);
    }

    /**
     * Field initializers still run for this constructor, so layerPath keeps its empty default,
     * map_type stays 1 and the three beans remain null.
     */
    protected MarkerViewHeader(Parcel in) {
        this.path = in.readString();
        this.level = in.readDouble();
        this.type = in.readInt();
    }

    public static final Creator<MarkerViewHeader> CREATOR = new Creator<MarkerViewHeader>() {
        @Override
        public MarkerViewHeader createFromParcel(Parcel source) {
            return new MarkerViewHeader(source);
        }

        @Override
        public MarkerViewHeader[] newArray(int size) {
            return new MarkerViewHeader[size];
        }
    };
}
