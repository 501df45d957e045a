/*
 * Mutable template record pairing a numeric id and a name with a list of WaterOutViewBean entries,
 * plus a string guid that each new instance gets as a fresh random UUID.
 */
package com.ralravo.project.tx_watercamerax.water_databean;

import java.util.List;
import java.util.UUID;

public class WaterTemplateBean {
    /**
     * Each construction generates a distinct value, and setGuid can overwrite it, for example when
     * restoring a saved template.
     */
    private String guid = UUID.randomUUID().toString();
    private int id;
    private String tempName;
    private List<WaterOutViewBean> waterOutViewBeans;

    public WaterTemplateBean() {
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

    /**
     * Stores the caller's list reference directly, so later changes to that list show through
     * getWaterOutViewBeans.
     */
    public void setWaterOutViewBeans(List<WaterOutViewBean> waterOutViewBeans) {
        this.waterOutViewBeans = waterOutViewBeans;
    }
}
