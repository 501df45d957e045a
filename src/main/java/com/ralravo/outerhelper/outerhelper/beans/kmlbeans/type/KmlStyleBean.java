/*
 * Maps a Style element identified by an id attribute, with optional icon, line and polygon style
 * children; null children are simply not written.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.type;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir.KmlIconStyleBean;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir.KmlLineStyle;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir.KmlPolyStyle;

// 标签风格

@XStreamAlias("Style")
public class KmlStyleBean {

    /**
     * Under KML, a placemark's styleUrl refers to this id, usually with a leading hash; the id is
     * written as an attribute, not a child element.
     */
    @XStreamAsAttribute
    @XStreamAlias("id")
    private String id;

    /**
     * The field aliases give the child tag names, so IconStyle, LineStyle and PolyStyle stay fixed
     * even if these fields or their accessors are renamed.
     */
    @XStreamAlias("IconStyle")
    private KmlIconStyleBean kmlIconStyleBean;

    @XStreamAlias("LineStyle")
    private KmlLineStyle kmlLineStyle;

    @XStreamAlias("PolyStyle")
    private KmlPolyStyle kmlPolyStyle;

    public String getId() {
        return id;
    }

    public KmlIconStyleBean getKmlIconStyleBean() {
        return kmlIconStyleBean;
    }

    public KmlLineStyle getKmlLineStyle() {
        return kmlLineStyle;
    }

    public KmlPolyStyle getKmlPolyStyle() {
        return kmlPolyStyle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKmlIconStyleBean(KmlIconStyleBean kmlIconStyleBean) {
        this.kmlIconStyleBean = kmlIconStyleBean;
    }

    public void setKmlLineStyle(KmlLineStyle kmlLineStyle) {
        this.kmlLineStyle = kmlLineStyle;
    }

    public void setKmlPolyStyle(KmlPolyStyle kmlPolyStyle) {
        this.kmlPolyStyle = kmlPolyStyle;
    }
}
