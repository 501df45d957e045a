/*
 * Mutable bean with a no-argument constructor and a getter and setter for each field, filled field
 * by field. A new instance has an empty text, while guid and imagePath start as null and the
 * numbers start at 0.
 */
package com.ralravo.project.tx_watercamerax.water_databean;

/**
 * One line of a watermark block: its kind (type), its text, and its icon (imageId a drawable, or
 * imagePath a picked photo when isSelect is 1). textColor is an ARGB colour, 0 meaning white.
 */
public class WaterInsideViewBean {
    private int id;
    private String guid;
    private int width;
    private int height;
    private int type;
    private int textColor;
    private float textSize;
    private int imageId;
    private String imagePath;
    private float x;
    private float y;
    /**
     * An int flag, not a boolean; the icon rule above tests it for 1.
     */
    private int isSelect;
    /**
     * Starts empty, so a bean built in code returns text even before setText.
     */
    private String text = "";
    /**
     * Icon size fields default to 0 when never set.
     */
    private int iconWidth;
    private int iconHeight;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public float getTextSize() { return textSize; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public int getImageId() { return imageId; }
    public void setImageId(int imageId) { this.imageId = imageId; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public int getIsSelect() { return isSelect; }
    public void setIsSelect(int isSelect) { this.isSelect = isSelect; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public int getIconWidth() { return iconWidth; }
    public void setIconWidth(int iconWidth) { this.iconWidth = iconWidth; }
    public int getIconHeight() { return iconHeight; }
    public void setIconHeight(int iconHeight) { this.iconHeight = iconHeight; }
}
