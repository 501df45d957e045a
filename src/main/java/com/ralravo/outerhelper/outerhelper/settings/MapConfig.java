/*
 * A mutable set of map-screen options: feature toggles, a display scale chosen by index into a
 * fixed table, an area-unit code, and popup media choices. Every setter returns this, so settings
 * can be chained before the object is handed to MapConfigManager.saveConfig. The field
 * initializers and the constructor set the same defaults.
 */
package com.ralravo.outerhelper.outerhelper.settings;

import com.ralravo.outerhelper.outerhelper.enums.AreaType;

public class MapConfig {
    private boolean path_plan = false;
    private boolean adsorb = false;
    private boolean compass = false;
    private boolean water_camera = false;
    private boolean distance_camera = false;
    private boolean feature_code = false;
    private boolean cover_camera = false;
    /**
     * All toggles start off except gui_location and update_date_value, which start on.
     */
    private boolean flash_marker=false;//闪烁marker
    private boolean use_personphone = false;//使用个人手机
    private boolean gui_location = true;//是否使用地理位置 （默认选中）
    private boolean update_date_value=true;//一键更新日期默认选中

    /**
     * A fixed table of scale values. The default index 2 selects 100.
     */
    private final int scalArray[] = {50,75,100,125,150,200};
    /**
     * Not range-checked by setScal_index; any code indexing getScalArray() with it needs a value
     * from 0 to 5.
     */
    private int scal_index = 2;

    /**
     * Stores the raw int from AreaType, not the enum; it starts as AreaType.Meter's value.
     */
    private int  areaType = AreaType.Meter.getValue();
    /**
     * Repeats the field defaults. The popup fields are not listed here, but their initializers
     * still run before this body.
     */
    public MapConfig() {
        path_plan = false;
        adsorb = false;
        compass = false;
        water_camera = false;
        distance_camera = false;
        feature_code = false;
        cover_camera = false;
        scal_index = 2;
        flash_marker=false;
        use_personphone=false;
        update_date_value=true;
        gui_location=true;
    }

    //======图片压缩相关=======================
    private boolean popupCompressor=true;//默认压缩及原图
    private boolean popupOriginal=true;
    private boolean popupVideo=true;
    private boolean popupRecord=false;

    public boolean isPopupCompressor() {
        return popupCompressor;
    }

    public boolean isPopupOriginal() {
        return popupOriginal;
    }

    public boolean isPopupVideo() {
        return popupVideo;
    }

    public boolean isPopupRecord() {
        return popupRecord;
    }

    public MapConfig setPopupCompressor(boolean popupCompressor) {
        this.popupCompressor = popupCompressor;
        return this;
    }

    public MapConfig setPopupOriginal(boolean popupOriginal) {
        this.popupOriginal = popupOriginal;
        return this;
    }

    public MapConfig setPopupVideo(boolean popupVideo) {
        this.popupVideo = popupVideo;
        return this;
    }

    public MapConfig setPopupRecord(boolean popupRecord) {
        this.popupRecord = popupRecord;
        return this;
    }

    public boolean isUse_personphone() {
        return use_personphone;
    }
    public boolean isPath_plan() {
        return path_plan;
    }
    public boolean isFlash_marker() {
        return flash_marker;
    }
    public boolean isAdsorb() {
        return adsorb;
    }

    public boolean isCompass() {
        return compass;
    }

    public boolean isWater_camera() {
        return water_camera;
    }

    public boolean isDistance_camera() {
        return distance_camera;
    }

    public boolean isFeature_code() {
        return feature_code;
    }

    public boolean isCover_camera() {
        return cover_camera;
    }

    /**
     * Returns the internal array itself, so writing to it changes the scale table of this config.
     */
    public int[] getScalArray() {
        return scalArray;
    }

    public int getScal_index() {
        return scal_index;
    }

    public boolean isUpdate_date_value() {
        return update_date_value;
    }

    public boolean isGui_location() {
        return gui_location;
    }

    public MapConfig setAdsorb(boolean adsorb) {
        this.adsorb = adsorb;
        return this;
    }

    public MapConfig setCompass(boolean compass) {
        this.compass = compass;
        return this;
    }

    public MapConfig setWater_camera(boolean water_camera) {
        this.water_camera = water_camera;
        return this;
    }

    public MapConfig setDistance_camera(boolean distance_camera) {
        this.distance_camera = distance_camera;
        return this;
    }

    public MapConfig setFeature_code(boolean feature_code) {
        this.feature_code = feature_code;
        return this;
    }

    public MapConfig setCover_camera(boolean cover_camera) {
        this.cover_camera = cover_camera;
        return this;
    }

    /**
     * Stores the index as given; values outside 0 to 5 are accepted here.
     */
    public MapConfig setScal_index(int scal_index) {
        this.scal_index = scal_index;
        return this;
    }

    public MapConfig setFlash_marker(boolean flash_marker) {
        this.flash_marker = flash_marker;
        return this;
    }

    public MapConfig setUse_personphone(boolean use_personphone) {
        this.use_personphone = use_personphone;
        return this;
    }

    public MapConfig setUpdate_date_value(boolean update_date_value) {
        this.update_date_value = update_date_value;
        return this;
    }

    public MapConfig setGui_location(boolean gui_location) {
        this.gui_location = gui_location;
        return this;
    }

    /**
     * Takes the raw area-unit int read back by getAreaType. The value is not checked against
     * AreaType.
     */
    public MapConfig setAreaTypeFValue(int areaType) {
        this.areaType = areaType;
        return this;
    }

    public int getAreaType() {
        return areaType;
    }

    public MapConfig setPath_plan(boolean path_plan) {
        this.path_plan = path_plan;
        return this;
    }
}
