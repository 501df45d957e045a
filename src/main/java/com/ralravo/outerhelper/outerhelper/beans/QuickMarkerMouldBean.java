/*
 * Holds one quick marker mould entry as plain fields: names, guid, position and altitude strings,
 * icon and text style, a description, project and parent directory, a FeatureType, a rotation and
 * three flags. It performs no conversion or validation, and each getter returns exactly what the
 * matching setter stored.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import com.ralravo.outerhelper.outerhelper.enums.FeatureType;

public class QuickMarkerMouldBean {


    /**
     * All reference fields, including autoType and guid, start null on a new instance.
     */
    private String   autoType;
    private String   name;
    private String   guid;
    /**
     * Coordinates and altitude are kept as raw strings, so parsing them and the format of lonlat
     * are left to the code that reads them.
     */
    private String   lonlat;
    private String   bindName;
    private String   altitude;
    private String   mouldName;
    private String   assest_path;
    private String   iconPath;
    private String   textStyle;
    private String   textColor;
    /**
     * textSize is a primitive int and defaults to 0 when never set, unlike rotation, which is a
     * boxed Float and stays null.
     */
    private int      textSize;
    private String   description;
    private String   projectName;
    private String   parentDir;
    /**
     * type is null until setType is called.
     */
    private FeatureType type;
    /**
     * getRotation can return null, so unboxing its result into a float without a check throws
     * NullPointerException.
     */
    private Float      rotation;
    /**
     * The three boolean flags start false on a new instance and change only through their setters.
     */
    private boolean    visible;
    private boolean    hasUpload;
    private boolean    dirError;

    public String getAltitude() { return altitude;}

    public String getAssest_path() { return assest_path;}

    public String getAutoType() { return autoType;}

    public String getBindName() { return bindName;}

    public String getDescription() { return description;}

    public String getGuid() { return guid;}

    public String getIconPath() { return iconPath;}

    public String getLonlat() { return lonlat;}

    public String getMouldName() { return mouldName;}

    public String getName() { return name;}

    public String getParentDir() { return parentDir;}

    public String getProjectName() { return projectName;}

    public Float getRotation() { return rotation;}

    public String getTextColor() { return textColor;}

    public int getTextSize() { return textSize;}

    public String getTextStyle() { return textStyle;}

    public FeatureType getType() { return type;}

    public boolean isDirError() { return dirError;}

    public boolean isHasUpload() { return hasUpload;}

    public boolean isVisible() { return visible;}

    public void setAltitude(String altitude) { this.altitude = altitude;}

    public void setAssest_path(String assest_path) { this.assest_path = assest_path;}

    public void setAutoType(String autoType) { this.autoType = autoType;}

    public void setBindName(String bindName) { this.bindName = bindName;}

    public void setDescription(String description) { this.description = description;}

    public void setDirError(boolean dirError) { this.dirError = dirError;}

    public void setGuid(String guid) { this.guid = guid;}

    public void setHasUpload(boolean hasUpload) { this.hasUpload = hasUpload;}

    public void setIconPath(String iconPath) { this.iconPath = iconPath;}

    public void setLonlat(String lonlat) { this.lonlat = lonlat;}

    public void setMouldName(String mouldName) { this.mouldName = mouldName;}

    public void setName(String name) { this.name = name;}

    public void setParentDir(String parentDir) { this.parentDir = parentDir;}

    public void setProjectName(String projectName) { this.projectName = projectName;}

    public void setRotation(Float rotation) { this.rotation = rotation;}

    public void setTextColor(String textColor) { this.textColor = textColor;}

    public void setTextSize(int textSize) { this.textSize = textSize;}

    public void setTextStyle(String textStyle) { this.textStyle = textStyle;}

    public void setType(FeatureType type) { this.type = type;}

    public void setVisible(boolean visible) { this.visible = visible;}
}
