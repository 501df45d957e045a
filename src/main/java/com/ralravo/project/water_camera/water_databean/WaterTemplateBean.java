/*
 * Holds one watermark template: a generated string guid, an integer id, a name and the list of
 * per-layer WaterOutViewBean entries, exposed through plain getters and setters.
 */
package com.ralravo.project.water_camera.water_databean;

import java.util.List;
import java.util.UUID;

public class WaterTemplateBean {
    private String guid;//唯一id
    private int id;//主键id
    private String tempName;//名称
    /**
     * Stays null until setWaterOutViewBeans is called, and the getter hands back the stored list
     * itself.
     */
    private List<WaterOutViewBean> waterOutViewBeans;//每层的信息

    /**
     * Each new instance starts with a fresh random UUID string, which setGuid can replace.
     */
    public WaterTemplateBean(){
        guid = UUID.randomUUID().toString();
    }

    public String getGuid() {
        return guid;
    }

    public int getId() {
        return id;
    }

    public String getTempName() {
        return tempName;
    }

    public List<WaterOutViewBean> getWaterOutViewBeans() {
        return waterOutViewBeans;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public void setWaterOutViewBeans(List<WaterOutViewBean> waterOutViewBeans) {
        this.waterOutViewBeans = waterOutViewBeans;
    }
}
