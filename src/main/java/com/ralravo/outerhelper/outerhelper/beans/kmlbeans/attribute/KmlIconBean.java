/*
 * XStream maps the KML Icon element and its href child onto this class through these aliases.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Icon")
public class KmlIconBean {

    @XStreamAlias("href")
    private String href;

    public String getHref() { return href; }

    public void setHref(String href) { this.href = href; }
}
