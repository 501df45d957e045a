/*
 * Holds what one feature row needs: display name, icon path, the feature's guid and type, its
 * lonlat string and bindName. All are set in the constructor and read through getters. visible is
 * the only field with a setter, so a row's visibility can change while its identity stays fixed.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import com.ralravo.outerhelper.outerhelper.enums.FeatureType;

/**
 * 数据管理列表的要素一行
 */
public class ManagerExpandChild {
    private String name;
    private String iconPath;
    private boolean visible;
    private String guid;
    private FeatureType type;
    private String lonlat;
    private String bindName;

    public ManagerExpandChild(String name, String iconPath, boolean visible, String guid, FeatureType type, String lonlat, String bindName) {
        this.name = name;
        this.iconPath = iconPath;
        this.visible = visible;
        this.guid = guid;
        this.type = type;
        this.lonlat = lonlat;
        this.bindName = bindName;
    }

    public String getName() { return name; }
    public String getIconPath() { return iconPath; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public String getGuid() { return guid; }
    public FeatureType getType() { return type; }
    public String getLonlat() { return lonlat; }
    public String getBindName() { return bindName; }
}
