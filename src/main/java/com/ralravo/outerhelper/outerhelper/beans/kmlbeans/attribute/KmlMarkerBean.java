/*
 * XStream maps the KML Point element to this class; coordinates holds the raw text of its
 * coordinates child.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Point")
public class KmlMarkerBean {

    @XStreamAlias("coordinates")
    private String coordinates;

    public String getCoordinates() { return coordinates; }

    public void setCoordinates(String coordinates) { this.coordinates = coordinates; }
}
