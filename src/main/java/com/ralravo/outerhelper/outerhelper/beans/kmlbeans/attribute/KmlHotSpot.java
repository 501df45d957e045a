/*
 * Maps the KML hotSpot element, whose four values are carried as XML attributes rather than child
 * elements and are kept as raw strings with no parsing or checks.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("hotSpot")
public class KmlHotSpot {

    /**
     * Attribute names come from the aliases, so renaming a field does not change the XML; a null
     * field is left out of the tag.
     */
    @XStreamAsAttribute
    @XStreamAlias("x")
    private String x;
    @XStreamAsAttribute
    @XStreamAlias("xunits")
    private String xunits;
    @XStreamAsAttribute
    @XStreamAlias("y")
    private String y;
    @XStreamAsAttribute
    @XStreamAlias("yunits")
    private String yunits;

    public String getX() {
        return x;
    }

    public String getXunits() {
        return xunits;
    }

    public String getY() {
        return y;
    }

    public String getYunits() {
        return yunits;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setXunits(String xunits) {
        this.xunits = xunits;
    }

    public void setY(String y) {
        this.y = y;
    }

    public void setYunits(String yunits) {
        this.yunits = yunits;
    }
}
