/*
 * Wraps a single LinearRing as the outerBoundaryIs element; the alias on the field, not the class
 * name, sets the child tag.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("outerBoundaryIs")
public class KmlOuterBoundaryIs {

    @XStreamAlias("LinearRing")
    private KmlLinearRing linearRing;

    public KmlLinearRing getLinearRing() {
        return linearRing;
    }

    public void setLinearRing(KmlLinearRing linearRing) {
        this.linearRing = linearRing;
    }
}
