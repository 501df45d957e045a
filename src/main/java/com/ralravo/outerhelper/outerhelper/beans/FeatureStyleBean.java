/*
 * Holds style settings grouped by name prefix: marker icon and text, line, lineGon, plus a fill
 * color and a transparency value. It has no logic of its own. Callers fill it through setters and
 * read it back through getters, and toString renders every field for logging. It implements
 * Serializable so instances can be written with standard Java object serialization.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import java.io.Serializable;

public class FeatureStyleBean implements Serializable {

    /**
     * Sizes and widths are boxed Integers, so any of them can be null when a style leaves it
     * unset; colors and the other settings are stored as unparsed strings.
     */
    private String  markerIconPath;
    private Integer markerIconSize;
    private Integer markerTextSize;
    private String  markerTextColor;
    private String  markerIconColor;
    private String  markerTextSeat;

    private Integer lineWidth;
    private String  lineColor;

    private Integer lineGonWidth;
    private String  lineGonColor;

    private String  fillColor;
    /**
     * Transparency is kept as a String, and this class neither parses nor range-checks it or any
     * of the color strings.
     */
    private String  transparent;

    public String getFillColor() { return fillColor;}

    public String getLineColor() { return lineColor;}

    public String getLineGonColor() { return lineGonColor;}

    public Integer getLineGonWidth() { return lineGonWidth;}

    public Integer getLineWidth() { return lineWidth;}

    public String getMarkerIconColor() { return markerIconColor;}

    public String getMarkerIconPath() { return markerIconPath;}

    public Integer getMarkerIconSize() { return markerIconSize;}

    public String getMarkerTextColor() { return markerTextColor;}

    public String getMarkerTextSeat() { return markerTextSeat;}

    public Integer getMarkerTextSize() { return markerTextSize;}

    public String getTransparent() { return transparent;}

    public void setFillColor(String fillColor) { this.fillColor = fillColor;}

    public void setLineColor(String lineColor) { this.lineColor = lineColor;}

    public void setLineGonColor(String lineGonColor) { this.lineGonColor = lineGonColor;}

    public void setLineGonWidth(Integer lineGonWidth) { this.lineGonWidth = lineGonWidth;}

    public void setLineWidth(Integer lineWidth) { this.lineWidth = lineWidth;}

    public void setMarkerIconColor(String markerIconColor) { this.markerIconColor = markerIconColor;}

    public void setMarkerIconPath(String markerIconPath) { this.markerIconPath = markerIconPath;}

    public void setMarkerIconSize(Integer markerIconSize) { this.markerIconSize = markerIconSize;}

    public void setMarkerTextColor(String markerTextColor) { this.markerTextColor = markerTextColor;}

    public void setMarkerTextSeat(String markerTextSeat) { this.markerTextSeat = markerTextSeat;}

    public void setMarkerTextSize(Integer markerTextSize) { this.markerTextSize = markerTextSize;}

    public void setTransparent(String transparent) { this.transparent = transparent;}

    @Override
    public String toString() {
        return "FeatureStyleBean{" +
               "markerIconPath=\'" + markerIconPath + '\'' +
               ", markerIconSize=" + markerIconSize +
               ", markerTextSize=" + markerTextSize +
               ", markerTextColor=\'" + markerTextColor + '\'' +
               ", markerIconColor=\'" + markerIconColor + '\'' +
               ", markerTextSeat=\'" + markerTextSeat + '\'' +
               ", lineWidth=" + lineWidth +
               ", lineColor=\'" + lineColor + '\'' +
               ", lineGonWidth=" + lineGonWidth +
               ", lineGonColor=\'" + lineGonColor + '\'' +
               ", fillColor=\'" + fillColor + '\'' +
               ", transparent=\'" + transparent + '\'' +
               '}';
    }
}
