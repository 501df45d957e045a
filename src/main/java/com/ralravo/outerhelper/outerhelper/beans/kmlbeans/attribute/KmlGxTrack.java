/*
 * Holds the timestamps and coordinates of a gx:Track as two string lists, which XStream reads and
 * writes as repeated child elements.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

@XStreamAlias("gx:Track")
public class KmlGxTrack {

    /**
     * Implicit, so each string becomes its own when element, in list order, with no wrapping
     * element.
     */
    @XStreamImplicit(itemFieldName = "when")
    private List<String> when;

    @XStreamImplicit(itemFieldName = "gx:coord")
    private List<String> coord;

    public List<String> getCoord() {
        return coord;
    }

    public List<String> getWhen() {
        return when;
    }

    public void setCoord(List<String> coord) {
        this.coord = coord;
    }

    public void setWhen(List<String> when) {
        this.when = when;
    }
}
