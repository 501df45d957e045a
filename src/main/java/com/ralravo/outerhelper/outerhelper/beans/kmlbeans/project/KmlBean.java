/*
 * Maps the KML Document element: a name plus the style definitions and top-level folders, with
 * each list written as repeated sibling elements and no wrapper.
 */
package com.ralravo.outerhelper.outerhelper.beans.kmlbeans.project;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.type.KmlFolderBean;
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.type.KmlStyleBean;

import java.util.List;

@XStreamAlias("Document")
public class KmlBean {

    @XStreamAlias("name")
    private String name;//项目名称

    // 本项目内的形状及颜色风格
    @XStreamImplicit(itemFieldName = "Style")
    private List<KmlStyleBean> kmlStyleBeans;

    // 文件夹及PlaceMark
    @XStreamImplicit(itemFieldName = "Folder")
    private List<KmlFolderBean> kmlFolderBean;

    /**
     * Holds the Folder children in document order; a null list writes no Folder elements.
     */
    public List<KmlFolderBean> getKmlFolderBean() {
        return kmlFolderBean;
    }

    public List<KmlStyleBean> getKmlStyleBeans() {
        return kmlStyleBeans;
    }

    /**
     * Exposes the name field under a project-name accessor; the XML tag is still name, taken from
     * the field alias.
     */
    public String getProjectName() {
        return name;
    }

    public void setKmlFolderBean(List<KmlFolderBean> kmlFolderBean) {
        this.kmlFolderBean = kmlFolderBean;
    }

    public void setKmlStyleBeans(List<KmlStyleBean> kmlStyleBeans) {
        this.kmlStyleBeans = kmlStyleBeans;
    }

    public void setProjectName(String name) {
        this.name = name;
    }
}
