/*
 * Maps a Folder element holding a name and a flat run of Placemark entries, read and written
 * through XStream.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.factor.KmlPlaceBean;

import java.util.List;

@XStreamAlias("Folder")
public class KmlDirBean {

    @XStreamAlias("name")
    private String name;

    /**
     * Omitted from XML in both directions, so this single placemark exists only in memory and
     * stays null after parsing.
     */
    @XStreamOmitField
    private KmlPlaceBean kmlPlaceBean;

    /**
     * Implicit list: each item is written as a Placemark element directly inside the Folder, and a
     * null list writes none.
     */
    @XStreamImplicit(itemFieldName = "Placemark")
    private List<KmlPlaceBean> kmlPlaceBeans;

    public KmlPlaceBean getKmlPlaceBean() {
        return kmlPlaceBean;
    }

    public List<KmlPlaceBean> getKmlPlaceBeans() {
        return kmlPlaceBeans;
    }

    public String getName() {
        return name;
    }

    public void setKmlPlaceBean(KmlPlaceBean kmlPlaceBean) {
        this.kmlPlaceBean = kmlPlaceBean;
    }

    public void setKmlPlaceBeans(List<KmlPlaceBean> kmlPlaceBeans) {
        this.kmlPlaceBeans = kmlPlaceBeans;
    }

    public void setName(String name) {
        this.name = name;
    }
}
