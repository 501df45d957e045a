/*
 * Root of the model: maps the kml element, carrying the default and gx namespace declarations as
 * attributes and the single Document child.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.project;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("kml")
public class KmlProjectBean {

    @XStreamAsAttribute
    @XStreamAlias("xmlns")
    private String xmlns;

    /**
     * Written as the xmlns:gx attribute; the gx-prefixed tags under the Document need it declared,
     * with a value set by the caller.
     */
    @XStreamAsAttribute
    @XStreamAlias("xmlns:gx")
    private String gx;

    @XStreamAlias("Document")
    private KmlBean kmlBean;

    public String getGx() {
        return gx;
    }

    public KmlBean getKmlBean() {
        return kmlBean;
    }

    public String getXmlns() {
        return xmlns;
    }

    public void setGx(String gx) {
        this.gx = gx;
    }

    public void setKmlBean(KmlBean kmlBean) {
        this.kmlBean = kmlBean;
    }

    public void setXmlns(String xmlns) {
        this.xmlns = xmlns;
    }
}
