/*
 * Mutable 3D point with public x, y and z fields and the same helpers as the 2D point, extended by
 * a z axis. equals and isZero test each coordinate through LSJMath.isDoubleZeroH, isEmpty demands
 * the -Double.MAX_VALUE sentinel on all three axes, and toString emits bare comma-separated
 * values.
 */
package com.SolneVia.Globe;

//3D点
public class LSJPoint3d {
    //坐标
    public double x;
    public double y;
    public double z;
	//点构造
    public LSJPoint3d() {
        x = .0;
        y = .0;
        z = .0;
    }
    public LSJPoint3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    //点向上取整点
    public LSJPoint3d ceil(LSJPoint3d point) {
        // Uses only the argument and leaves this point unchanged; for example (0.1, 1.0, -0.9)
        // gives (1.0, 1.0, -0.0).
        double newX = Math.ceil(point.x);
        double newY = Math.ceil(point.y);
        double newZ = Math.ceil(point.z);
        return new LSJPoint3d(newX, newY, newZ);
    }
    
    @Override
    public boolean equals(Object obj) {
    	// null and any object that is not an LSJPoint3d fail the instanceof test, so they return
    	// false before the cast.
    	if (false == (obj instanceof LSJPoint3d)) {
    		return false;
    	}
    	
    	LSJPoint3d p = (LSJPoint3d)obj;
        return LSJMath.isDoubleZeroH(p.x - x)
        		&& LSJMath.isDoubleZeroH(p.y - y)
        		&& LSJMath.isDoubleZeroH(p.z - z);
    }
    
    //点向下取整点
    public LSJPoint3d floor(LSJPoint3d point) {
        double newX = Math.floor(point.x);
        double newY = Math.floor(point.y);
        double newZ = Math.floor(point.z);
        return new LSJPoint3d(newX, newY, newZ);
    }
    //点X值
    public double getX() {
        return x;
    }
    //点Y值
    public double getY() {
        return y;
    }
    //点Z值
    public double getZ() {
        return z;
    }
    //点是否空（所有坐标都是-Double.MAX_VALUE）
    public boolean isEmpty() {
        // A bitwise match is required on every axis, so a point with only x and y at the sentinel
        // is not empty.
        return ((Double.doubleToLongBits(x) == Double.doubleToLongBits(-Double.MAX_VALUE))
        		&& (Double.doubleToLongBits(y) == Double.doubleToLongBits(-Double.MAX_VALUE))
        		&& (Double.doubleToLongBits(z) == Double.doubleToLongBits(-Double.MAX_VALUE)));
    }
    //点是否为零点
    public boolean isZero() {
        return (LSJMath.isDoubleZeroH(x)
        		&& LSJMath.isDoubleZeroH(y)
        		&& LSJMath.isDoubleZeroH(z));
    }
    //点平移
    public void offset(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
    }
    //点转整
    public LSJPoint3d round(LSJPoint3d point) {
        // Halves round upward: (1.5, -1.5, 2.4) becomes (2.0, -1.0, 2.0).
        double newX = Math.round(point.x);
        double newY = Math.round(point.y);
        double newZ = Math.round(point.z);
        return new LSJPoint3d(newX, newY, newZ);
    }
    //点设置
    public void setValue(double x, double y,double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    //点X设置
    public void setX(double x) {
        this.x = x;
    }
    //点Y设置
    public void setY(double y) {
        this.y = y;
    }
    //点Z设置
    public void setZ(double z) {
        this.z = z;
    }
    //点字符串化
    @Override
    public String toString() {
        // Unlike the 2D point there are no braces or names, so (1, 2, 3) prints as 1.0,2.0,3.0.
        return Double.toString(x) + "," + Double.toString(y) + "," + Double.toString(z);
    }
}
