/*
 * Plain mutable 2D point whose x and y are public fields, so its getters and setters are
 * conveniences. equals and isZero compare coordinates through LSJMath.isDoubleZeroH rather than
 * ==, while isEmpty matches a -Double.MAX_VALUE sentinel bit for bit.
 */
package com.SolneVia.Globe;

//2D点
public class LSJPoint2d {
    //坐标
    public double x;
    public double y;
    //点构造
    public LSJPoint2d() {
        x = .0;
        y = .0;
    }
    public LSJPoint2d(double x, double y) {
        this.x = x;
        this.y = y;
    }
    //点向上取整点
    public LSJPoint2d ceil(LSJPoint2d point) {
        double newX = Math.ceil(point.x);
        double newY = Math.ceil(point.y);
        return new LSJPoint2d(newX, newY);
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (false == (obj instanceof LSJPoint2d)) {
    		return false;
    	}
    	
    	LSJPoint2d p = (LSJPoint2d)obj;
        // Each coordinate difference is tested with LSJMath.isDoubleZeroH, so points that differ
        // only by tiny amounts can compare equal.
        return LSJMath.isDoubleZeroH(p.x - x)
        		&& LSJMath.isDoubleZeroH(p.y - y);
    }
    
    //点向下取整点
    public LSJPoint2d floor(LSJPoint2d point) {
        double newX = Math.floor(point.x);
        double newY = Math.floor(point.y);
        return new LSJPoint2d(newX, newY);
    }
    //点X值
    public double getX() {
        return x;
    }
    //点Y值
    public double getY() {
        return y;
    }
    //点是否空（所有坐标都是-Double.MAX_VALUE）
    public boolean isEmpty() {
        // Compares raw bits, so only the exact sentinel on both axes counts; a default point at
        // (0, 0) is not empty.
        return ((Double.doubleToLongBits(x) == Double.doubleToLongBits(-Double.MAX_VALUE))
        		&& (Double.doubleToLongBits(y) == Double.doubleToLongBits(-Double.MAX_VALUE)));
    }
    
    //点是否为零点
    public boolean isZero() {
        return (LSJMath.isDoubleZeroH(x)
        		&& LSJMath.isDoubleZeroH(y));
    }
    //点平移
    public void offset(double dx, double dy) {
        x += dx;
        y += dy;
    }
    //点转整
    public LSJPoint2d round(LSJPoint2d point) {
        // Math.round rounds halves upward, so 2.5 becomes 3.0 and -2.5 becomes -2.0, and the long
        // result is widened back to double.
        double newX = Math.round(point.x);
        double newY = Math.round(point.y);
        return new LSJPoint2d(newX, newY);
    }
    //点设置
    public void setValue(double x, double y) {
        this.x = x;
        this.y = y;
    }
    //点X设置
    public void setX(double x) {
        this.x = x;
    }
    //点Y设置
    public void setY(double y) {
        this.y = y;
    }
    //点字符串化
    @Override
    public String toString() {
    	return "{x=" + Double.toString(x) + ",y=" + Double.toString(y) + "}";
    }    
}
