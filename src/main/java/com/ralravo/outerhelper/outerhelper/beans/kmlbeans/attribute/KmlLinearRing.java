/*
 * XStream binds the KML LinearRing element and keeps the whole coordinates text unparsed; callers
 * split it into points.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LinearRing")
public class KmlLinearRing {
    /** lon,lat,alt 以空格分隔，首尾点相同 */
    @XStreamAlias("coordinates")
    private String coordinates;

    public String getCoordinates() { return coordinates; }

    public void setCoordinates(String coordinates) { this.coordinates = coordinates; }
}
