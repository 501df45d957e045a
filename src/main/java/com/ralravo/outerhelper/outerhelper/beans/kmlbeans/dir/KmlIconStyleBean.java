/*
 * Maps the IconStyle element with its color, scale, heading, Icon and hotSpot children; XStream
 * fills it through the fields, so getter and setter names have no effect on the XML.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute.KmlHotSpot;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute.KmlIconBean;

@XStreamAlias("IconStyle")
public class KmlIconStyleBean {

    @XStreamAlias("color")
    private String color;

    /**
     * Boxed so that an absent scale stays null and is left out when written.
     */
    @XStreamAlias("scale")
    private Double scale;

    /**
     * A primitive, so it reads as 0 when missing, and a heading element is always written even if
     * never set.
     */
    @XStreamAlias("heading")
    private float iconHeading ;

    @XStreamAlias("Icon")
    private KmlIconBean iconBean;

    @XStreamAlias("hotSpot")
    private KmlHotSpot hotSpot;

    public String getColor() {
        return color;
    }

    public KmlHotSpot getHotSpot() {
        return hotSpot;
    }

    public float getIconHeading() {
        return iconHeading;
    }

    public KmlIconBean getKmlIconBean() {
        return iconBean;
    }

    public Double getScale() {
        return scale;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setHotSpot(KmlHotSpot hotSpot) {
        this.hotSpot = hotSpot;
    }

    public void setIconHeading(float iconHeading) {
        this.iconHeading = iconHeading;
    }

    public void setKmlIconBean(KmlIconBean iconBean) {
        this.iconBean = iconBean;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }
}
