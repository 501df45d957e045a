/*
 * Maps a top-level Folder element with a name and nested Folder children, each read and written as
 * a KmlDirBean.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.type;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir.KmlDirBean;

import java.util.List;

@XStreamAlias("Folder")
public class KmlFolderBean {

    @XStreamAlias("name")
    private String name;

    /**
     * Implicit list, so nested folders appear directly as Folder elements inside this one, in list
     * order.
     */
    @XStreamImplicit(itemFieldName = "Folder")
    private List<KmlDirBean> kmlDirBean;

    public List<KmlDirBean> getKmlDirBean() {
        return kmlDirBean;
    }

    public String getName() {
        return name;
    }

    public void setKmlDirBean(List<KmlDirBean> kmlDirBean) {
        this.kmlDirBean = kmlDirBean;
    }

    public void setName(String name) {
        this.name = name;
    }
}
