/*
 * Holds a project's name, absolute name, optional description and a selected flag, set through two
 * constructors and plain setters.
 */
package com.ralravo.outerhelper.outerhelper.beans;

public class ProjectInfo {
    private String  name;
    private String  desc;
    private String  absolutename;
    private boolean selected = false;

    /**
     * Leaves desc null; use the four-argument constructor when a description is known.
     */
    public ProjectInfo(String name, boolean selected, String absolutename) {
        this.name = name;
        this.selected = selected;
        this.absolutename = absolutename;
    }

    public String getAbsolutename() { return absolutename;}

    public String getDesc() { return desc;}

    public String getName() { return name;}

    public boolean isSelected() { return selected;}

    public void setAbsolutename(String absolutename) { this.absolutename = absolutename;}

    public void setDesc(String desc) { this.desc = desc;}

    public void setName(String name) { this.name = name;}

    public void setSelected(boolean selected) { this.selected = selected;}

    /**
     * Takes desc as the fourth argument after absolutename; otherwise it matches the
     * three-argument constructor.
     */
    public ProjectInfo(String name, boolean selected, String absolutename, String desc) {
        this.name = name;
        this.desc = desc;
        this.absolutename = absolutename;
        this.selected = selected;
    }

}
