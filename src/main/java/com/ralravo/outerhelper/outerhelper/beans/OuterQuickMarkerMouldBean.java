/*
 * Groups a list of QuickMarkerMouldBean entries under one guid string; both start null and are set
 * only through the setters.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import java.util.List;

public class OuterQuickMarkerMouldBean {

    private String                       guid;
    /**
     * The getter returns this same list reference, so changes a caller makes to it show here.
     */
    private List<QuickMarkerMouldBean> quickMarkerMouldBeans;

    public String getGuid() {
        return guid;
    }

    public List<QuickMarkerMouldBean> getQuickMarkerMouldBeans() {
        return quickMarkerMouldBeans;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setQuickMarkerMouldBeans(List<QuickMarkerMouldBean> quickMarkerMouldBeans) {
        this.quickMarkerMouldBeans = quickMarkerMouldBeans;
    }
}
