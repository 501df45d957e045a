/*
 * XStream binds a KML PolyStyle and reads only its fill color, as raw text.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("PolyStyle")
public class KmlPolyStyle {

    @XStreamAlias("color")
    private String color;

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }
}
