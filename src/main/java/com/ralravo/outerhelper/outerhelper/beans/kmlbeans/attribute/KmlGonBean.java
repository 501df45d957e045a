/*
 * Maps the KML Polygon element for XStream, holding only its outer boundary, which in turn wraps a
 * LinearRing.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Polygon")
public class KmlGonBean {

    /**
     * Null when a polygon has no outer boundary, and XStream then writes no element.
     */
    @XStreamAlias("outerBoundaryIs")
    private KmlOuterBoundaryIs kmlOuterBoundaryIs;

    public KmlOuterBoundaryIs getKmlOuterBoundaryIs() {
        return kmlOuterBoundaryIs;
    }

    public void setKmlOuterBoundaryIs(KmlOuterBoundaryIs kmlOuterBoundaryIs) {
        this.kmlOuterBoundaryIs = kmlOuterBoundaryIs;
    }
}
