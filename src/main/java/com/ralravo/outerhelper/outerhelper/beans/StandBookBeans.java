/*
 * Bundles a guid with two lists: one of StandBookBean and one of StandBookIndexBean.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import java.util.List;

public class StandBookBeans {

    private String               guid;
    /**
     * Mind the names: standBookBeans holds StandBookBean items, while standBookBeanList holds
     * StandBookIndexBean items, and each getter and setter pair follows its field name.
     */
    private List<StandBookBean>        standBookBeans;
    private List<StandBookIndexBean> standBookBeanList;

    public String getGuid() {
        return guid;
    }

    public List<StandBookIndexBean> getStandBookBeanList() {
        return standBookBeanList;
    }

    public List<StandBookBean> getStandBookBeans() {
        return standBookBeans;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setStandBookBeanList(List<StandBookIndexBean> standBookBeanList) {
        this.standBookBeanList = standBookBeanList;
    }

    public void setStandBookBeans(List<StandBookBean> standBookBeans) {
        this.standBookBeans = standBookBeans;
    }
}
