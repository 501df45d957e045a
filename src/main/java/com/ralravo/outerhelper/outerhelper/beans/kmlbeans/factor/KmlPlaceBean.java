/*
 * Maps a Placemark element: its name, style reference, description and visibility, plus one slot
 * each for a Point, LineString, Polygon and gx:Track geometry. Nothing here requires exactly one
 * geometry to be set. Unset ones stay null and are left out of the XML, while every one that is
 * set gets written.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.factor;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute.KmlGonBean;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute.KmlGxTrack;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute.KmlLineBean;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute.KmlMarkerBean;

@XStreamAlias("Placemark")
public class KmlPlaceBean {

    @XStreamAlias("name")
    private String name;

    @XStreamAlias("styleUrl")
    private String styleUrl;

    @XStreamAlias("description")
    private String description;

    /**
     * An int, so a missing visibility reads as 0 and a value is always emitted on write.
     */
    @XStreamAlias("visibility")
    private int visibility;

    //标记
    @XStreamAlias("Point")
    private KmlMarkerBean kmlMarkerBean;

    //线
    @XStreamAlias("LineString")
    private KmlLineBean kmlLineBean;

    //多边形
    @XStreamAlias("Polygon")
    private KmlGonBean kmlGonBean;

    //轨迹, 抛出轨迹经纬度和时间
    @XStreamAlias("gx:Track")
    private KmlGxTrack kmlGxTrack;

    public String getDescription() {
        return description;
    }

    /**
     * Returns the Point geometry; the accessor name differs from the field, but XStream uses the
     * field and its alias.
     */
    public KmlMarkerBean getKmlCoordinatesBean() {
        return kmlMarkerBean;
    }

    public KmlGonBean getKmlGonBean() {
        return kmlGonBean;
    }

    /**
     * Null unless the placemark carries a gx:Track, so callers reading its times and coordinates
     * must check for null first.
     */
    public KmlGxTrack getKmlGxTrack() {
        return kmlGxTrack;
    }

    public KmlLineBean getKmlLineBean() {
        return kmlLineBean;
    }

    public String getName() {
        return name;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKmlCoordinatesBean(KmlMarkerBean kmlMarkerBean) {
        this.kmlMarkerBean = kmlMarkerBean;
    }

    public void setKmlGonBean(KmlGonBean kmlGonBean) {
        this.kmlGonBean = kmlGonBean;
    }

    public void setKmlGxTrack(KmlGxTrack kmlGxTrack) {
        this.kmlGxTrack = kmlGxTrack;
    }

    public void setKmlLineBean(KmlLineBean kmlLineBean) {
        this.kmlLineBean = kmlLineBean;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
