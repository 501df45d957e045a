/*
 * XStream binds a KML LineStyle. color stays raw text, while width is read as a double and stays 0
 * when the element is absent.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LineStyle")
public class KmlLineStyle {
    /** KML 颜色为 aabbggrr */
    @XStreamAlias("color")
    private String color;

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }

    @XStreamAlias("width")
    private double width;

    public double getWidth() { return width; }

    public void setWidth(double width) { this.width = width; }
}
