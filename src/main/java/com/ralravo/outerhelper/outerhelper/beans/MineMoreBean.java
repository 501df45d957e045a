/*
 * Pairs a text value with an int image id. Both are supplied to the constructor and can be
 * replaced through setters, and nothing here validates either value.
 */
package com.ralravo.outerhelper.outerhelper.beans;

public class MineMoreBean {
    /**
     * 名字
     */
    private String myTest;
    /**
     * 图片id
     */
    private int imageId;

    public MineMoreBean(String myTest, int imageId) {
        this.myTest = myTest;
        this.imageId = imageId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getMyTest() {
        return myTest;
    }

    public void setMyTest(String myTest) {
        this.myTest = myTest;
    }
}
