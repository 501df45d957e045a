/*
 * Wraps a DirIndexBean with the values a folder row shows. Unlike the child row, title, visible
 * and childSize have setters, so the row can be renamed, toggled or recounted without being
 * rebuilt. The DirIndexBean and imagePath stay fixed after construction.
 */
package com.ralravo.outerhelper.outerhelper.beans;

/**
 * 数据管理列表的文件夹一行：文件夹索引、名称、图标路径或颜色、可见、要素数
 */
public class ManagerExpandParent {
    private DirIndexBean dirIndexBean;
    private String title;
    private String imagePath;
    private boolean visible;
    private int childSize;

    public ManagerExpandParent(DirIndexBean dirIndexBean, String title, String imagePath, boolean visible, int childSize) {
        this.dirIndexBean = dirIndexBean;
        this.title = title;
        this.imagePath = imagePath;
        this.visible = visible;
        this.childSize = childSize;
    }

    public DirIndexBean getDirIndexBean() { return dirIndexBean; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImagePath() { return imagePath; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getChildSize() { return childSize; }
    public void setChildSize(int childSize) { this.childSize = childSize; }
}
