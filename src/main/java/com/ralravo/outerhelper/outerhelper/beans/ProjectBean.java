/*
 * Maps a project record to XML through XStream aliases: the root element Project holds a current
 * element for currentProject and a list element holding a ProjectItemBean.
 */
package com.ralravo.outerhelper.outerhelper.beans;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Project")
public class ProjectBean {

    @XStreamAlias("current")
    private String  currentProject;

    @XStreamAlias("list")
    private ProjectItemBean items;

    public String getCurrentProject() { return currentProject;}

    public ProjectItemBean getItems() { return items;}

    public void setCurrentProject(String currentProject) { this.currentProject = currentProject;}

    public void setItems(ProjectItemBean items) { this.items = items;}


}
