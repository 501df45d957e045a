/*
 * Mutable bean for one block: its geometry, transform and inner item list, each set through plain
 * accessors. WaterActivity overwrites maxWidth and maxHeight with the picture size before placing
 * a block. It turns x and y into pixels only when width or height is under 100.
 */
package com.ralravo.project.tx_watercamerax.water_databean;

import java.util.ArrayList;
import java.util.List;

/**
 * One watermark block of a template. x, y, width and height are percentages of maxWidth/maxHeight
 * (the area the block was placed in); type is the kind of its first item (see WaterUtils2.getTypeName).
 */
public class WaterOutViewBean {
    private int id;
    private String guid;
    private String tempName;
    private int isCustom;
    private int width;
    private int height;
    /**
     * In WaterActivity set to screenWidth and pictureHeight, e.g. 1080 and 1440, just before the
     * block is built.
     */
    private int maxWidth;
    private int maxHeight;
    /**
     * Percentages, so x 25 against a maxWidth of 1080 means 270 pixels from the left edge.
     */
    private float x;
    private float y;
    /**
     * Defaults to 1, the identity scale; rotation starts at 0.
     */
    private float scale = 1f;
    private float rotation;
    private int type;
    private boolean isPresupposition;
    /**
     * Starts as an empty list, so a new bean never returns null here until the setter is given
     * null.
     */
    private List<WaterInsideViewBean> waterInsideViewBeans = new ArrayList<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getTempName() { return tempName; }
    public void setTempName(String tempName) { this.tempName = tempName; }
    public int getIsCustom() { return isCustom; }
    public void setIsCustom(int isCustom) { this.isCustom = isCustom; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getMaxWidth() { return maxWidth; }
    public void setMaxWidth(int maxWidth) { this.maxWidth = maxWidth; }
    public int getMaxHeight() { return maxHeight; }
    public void setMaxHeight(int maxHeight) { this.maxHeight = maxHeight; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getScale() { return scale; }
    public void setScale(float scale) { this.scale = scale; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public boolean isPresupposition() { return isPresupposition; }
    public void setPresupposition(boolean presupposition) { isPresupposition = presupposition; }
    public List<WaterInsideViewBean> getWaterInsideViewBeans() { return waterInsideViewBeans; }
    /**
     * Stores the given list itself, not a copy; later changes to it show through this bean.
     */
    public void setWaterInsideViewBeans(List<WaterInsideViewBean> list) { this.waterInsideViewBeans = list; }
}
