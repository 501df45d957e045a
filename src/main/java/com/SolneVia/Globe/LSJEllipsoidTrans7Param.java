package com.SolneVia.Globe;

/**
 * 七参数椭球转换参数类
 *
 */
public class LSJEllipsoidTrans7Param {
    /**
     * 旋转
     */
    public LSJPoint3d rotate;
    /**
     * 缩放
     */
    public double scale;
    /**
     * 平移
     */
    public LSJPoint3d delta;
    /**
     * 返回值
     */
    public int bReturnValue;

    /**
     * 构造方法
     */
    public LSJEllipsoidTrans7Param() {
        // Each instance gets its own points, so the per-axis setters have a target from the start.
        rotate = new LSJPoint3d();
        // Scale starts at 0, not 1, so callers must set it.
        scale = 0;
        delta = new LSJPoint3d();
        bReturnValue = 0;
    }

    //----------------------------------------
    // Getters
    //----------------------------------------
    /**
     * 获取平移
     * @return 平移
     */
    public LSJPoint3d getDelta() {
        // Returns the held point, not a copy, so changing it changes this parameter set.
        return this.delta;
    }

    
    /**
     * 获取x方向的平移，单位为m
     * @return x方向的平移
     */
    public double getDeltaX() {
        return this.delta.x;
    }

    
    /**
     * 获取y方向的平移，单位为m
     * @return  y方向的平移
     */
    public double getDeltaY() {
        return this.delta.y;
    }

    
    /**
     * 获取z方向的平移，单位为m
     * @return  z方向的平移
     */
    public double getDeltaZ() {
        return this.delta.z;
    }

    /**
     * 获取返回值
     * @return  返回值
     */
    public int getReturnValue() {
        return this.bReturnValue;
    }

    
    /**
     * 获取旋转
     * @return  旋转
     */
    public LSJPoint3d getRotate() {
        return this.rotate;
    }

    
    /**
     * 获取x方向的旋转
     * @return  旋转
     */
    public double getRotateX() {
        return this.rotate.x;
    }

    
    /**
     * 获取y方向的旋转
     * @return  旋转
     */
    public double getRotateY() {
        return this.rotate.y;
    }

    
    /**
     * 获取z方向的旋转
     * @return  旋转
     */
    public double getRotateZ() {
        return this.rotate.z;
    }

    
    /**
     * 获取缩放
     * @return  缩放
     */
    public double getScale() {
        return this.scale;
    }

    //----------------------------------------
    // Setters
    //----------------------------------------
    /**
     * 设置平移
     * @param delta  平移
     */
    public void setDelta(LSJPoint3d delta) {
        // Stores the reference as given. A point shared with another object changes in both
        // places, and a null point makes the per-axis delta accessors throw NullPointerException.
        this.delta = delta;
    }

    
    /**
     * 设置x方向的平移，单位为m
     * @param dDeltaX  x方向的平移
     */
    public void setDeltaX(double dDeltaX) {
        // Writes into the point currently held by delta, which may be one passed to setDelta.
        this.delta.x = dDeltaX;
    }

    
    /**
     * 设置y方向的平移，单位为m
     * @param dDeltaY  y方向的平移
     */
    public void setDeltaY(double dDeltaY) {
        this.delta.y = dDeltaY;
    }

    
    /**
     * 设置z方向的平移，单位为m
     * @param dDeltaZ  z方向的平移
     */
    public void setDeltaZ(double dDeltaZ) {
        this.delta.z = dDeltaZ;
    }

    /**
     * 设置返回值
     * @param bReturnValue  返回值
     */
    public void setReturnValue(int bReturnValue) {
        this.bReturnValue = bReturnValue;
    }

    
    /**
     * 设置旋转
     * @param rotate  旋转值
     */
    public void setRotate(LSJPoint3d rotate) {
        // Stores the reference as given. A null point makes the per-axis rotate accessors throw
        // NullPointerException.
        this.rotate = rotate;
    }

    
    /**
     * 设置x方向的旋转
     * @param dRotateX  x方向的旋转
     */
    public void setRotateX(double dRotateX) {
        // Writes into the point currently held by rotate, which may be one passed to setRotate.
        this.rotate.x = dRotateX;
    }

    
    /**
     * 设置y方向的旋转
     * @param dRotateY  y方向的旋转
     */
    public void setRotateY(double dRotateY) {
        this.rotate.y = dRotateY;
    }

    
    /**
     * 设置z方向的旋转
     * @param dRotateZ  z方向的旋转
     */
    public void setRotateZ(double dRotateZ) {
        this.rotate.z = dRotateZ;
    }

    
    /**
     * 设置缩放
     * @param dScale  缩放系数
     */
    public void setScale(double dScale) {
        this.scale = dScale;
    }
}
