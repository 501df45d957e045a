/*
 * Mutable axis-aligned 2D rectangle held as public left, bottom, right and top edges, with height
 * computed as top minus bottom. Constructors funnel through initialize, whose parameter order is
 * left, right, bottom, top, unlike the left, bottom, right, top order of the four-value
 * constructor and setValue. equals, isContains and isEmpty compare through LSJMath.isDoubleZeroH,
 * while hasIntersection, intersect and union use plain comparisons. inflate, intersect, offset and
 * union change this rectangle in place, while ceil, floor and round build a new one from their
 * argument.
 */
package com.SolneVia.Globe;

//2D矩形
public class LSJRect2d {
    //边界
    public double left;
    public double bottom;
    public double right;
    public double top;
	//矩形构造
    public LSJRect2d() {
        left = bottom = right = top = .0;
    }
    public LSJRect2d(double left, double bottom, double right, double top) {
        // Reorders the arguments to match initialize, so LSJRect2d(0, 1, 4, 5) gets left 0, bottom
        // 1, right 4 and top 5.
        initialize(left, right, bottom, top);
    }
    public LSJRect2d(LSJPoint2d point, double width, double height) {
        // point is the bottom-left corner, so ((2, 3), 4, 5) spans x from 2 to 6 and y from 3 to
        // 8; negative sizes are not normalised.
        initialize(point.x, point.x + width, point.y, point.y + height);
    }
    public LSJRect2d(LSJPoint2d point1, LSJPoint2d point2) {
        // Edges are taken as given, with point1 supplying left and bottom and point2 supplying
        // right and top, and are not sorted.
        initialize(point1.x, point2.x, point1.y, point2.y);
    }
    //矩形向上取整矩形
    public LSJRect2d ceil(LSJRect2d rect) {
        return new LSJRect2d(
            Math.ceil(rect.left), Math.ceil(rect.bottom), Math.ceil(rect.right), Math.ceil(rect.top));
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (false == (obj instanceof LSJRect2d)) {
    		return false;
    	}
    	
    	LSJRect2d rect = (LSJRect2d)obj;
        return (LSJMath.isDoubleZeroH(left - rect.left) 
        		&& LSJMath.isDoubleZeroH(right - rect.right) 
        		&& LSJMath.isDoubleZeroH(top - rect.top)
        		&& LSJMath.isDoubleZeroH(bottom - rect.bottom));
    }
    
    //矩形向下取整矩形
    public LSJRect2d floor(LSJRect2d rect) {
        return new LSJRect2d(
            Math.floor(rect.left), Math.floor(rect.bottom), Math.floor(rect.right), Math.floor(rect.top));
    }
    //矩形下值Y坐标
    public double getBottom() {
        return bottom;
    }
    //矩形中心点
    public LSJPoint2d getCenter() {
        // top minus half the height equals the midpoint of bottom and top; for left 0, bottom 0,
        // right 4, top 2 the centre is (2, 1).
        return new LSJPoint2d(left + getWidth() / 2, top - getHeight() / 2);
    }
    //矩形高度
    public double getHeight() {
        return (top - bottom);
    }
    //矩形左值X坐标
    public double getLeft() {
        return left;
    }
    //矩形右值X坐标
    public double getRight() {
        return right;
    }
    //矩形上值Y坐标
    public double getTop() {
        return top;
    }
    //矩形宽度
    public double getWidth() {
        return (right - left);
    }
    //矩形和指定矩形是否相交
    public boolean hasIntersection(LSJRect2d rect) {
        // Edges that only touch count as intersecting: (0,0,1,1) and (1,0,2,1) return true.
        return (rect.left <= right && left <= rect.right && rect.top >= bottom && top >= rect.bottom);
    }
    //检查给定点是否包含在当前矩形内
    public boolean isContains(double x, double y) {
        // Each bound is inclusive, and LSJMath.isDoubleZeroH lets points within its tolerance of
        // an edge count as inside.
        return (x > left || LSJMath.isDoubleZeroH(x - left)) && (x < right || LSJMath.isDoubleZeroH(x - right))
            && (y > bottom || LSJMath.isDoubleZeroH(y - bottom)) && (y < top || LSJMath.isDoubleZeroH(y - top));
    }
    //检查给定点是否包含在当前矩形内
    public boolean isContains(LSJPoint2d point) {
        return isContains(point.x, point.y);
    }
    //检查给定矩形是否包含在当前矩形内
    public boolean isContains(LSJRect2d rect) {
        // Testing the top-left and bottom-right corners is enough when left is not greater than
        // right and bottom not greater than top.
        return isContains(rect.left, rect.top) && isContains(rect.right, rect.bottom);
    }
    //检查矩形是否是空矩阵
    public boolean isEmpty() {
        // Only a rectangle whose width and height are both near zero is empty; a line of width 5
        // and height 0 is not.
        return LSJMath.isDoubleZeroH(getWidth()) && LSJMath.isDoubleZeroH(getHeight());
    }
    //矩形扩张
    public void inflate(double xOffset, double yOffset) {
        // Moves each side outward by the offsets, so (0,0,2,2) inflated by (1,1) becomes
        // (-1,-1,3,3); negative offsets shrink it.
        left -= xOffset;
        top += yOffset;
        right += xOffset;
        bottom -= yOffset;
    }
    public void initialize(double left, double right, double bottom, double top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }
    //矩形和指定矩形交
    public void intersect(LSJRect2d rect) {
        double x1 = Math.max(left, rect.left);
        double x2 = Math.min(right, rect.right);
        double y1 = Math.min(top, rect.top);
        double y2 = Math.max(bottom, rect.bottom);
        // The overlap is empty when x2 < x1 or y2 > y1. Touching edges give a zero-size result
        // instead: (0,0,1,1) with (1,0,2,1) leaves left and right both at 1.
        if (x2 < x1 || y2 > y1) {
            // All four edges become Double.MIN_VALUE, the smallest positive double, so the result
            // has zero width and height.
            left = top = right = bottom = Double.MIN_VALUE;
        } else {
            left = x1;
            top = y1;
            right = x2;
            bottom = y2;
        }
    }
    //矩形平移
    public void offset(double xOffset, double yOffset) {
        left += xOffset;
        right += xOffset;
        top += yOffset;
        bottom += yOffset;
    }
    //矩阵转整
    public LSJRect2d round(LSJRect2d rect) {
        return new LSJRect2d(
            Math.round(rect.left), Math.round(rect.bottom), Math.round(rect.right), Math.round(rect.top));
    }
    public void setBottom(double bottom) {
        this.bottom = bottom;
    }
    public void setLeft(double left) {
        this.left = left;
    }
    //矩阵设置
    public void setValue(double left, double bottom, double right, double top) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }
    public void setRight(double right) {
        this.right = right;
    }
    public void setTop(double top) {
        this.top = top;
    }
    //矩形字符串化
    @Override
    public String toString() {
        return "{left=" + Double.toString(left) + ",bottom=" + Double.toString(bottom) + ",right=" + Double.toString(right)
        		+ ",top=" + Double.toString(top) + "}";
    }
    //矩形联合
    public void union(LSJRect2d rect) {
        // Takes the smaller left and bottom and the larger right and top, so (0,0,1,1) united with
        // (2,2,3,3) gives (0,0,3,3).
        left = Math.min(left, rect.left);
        right = Math.max(right, rect.right);
        top = Math.max(top, rect.top);
        bottom = Math.min(bottom, rect.bottom);
    }    
}
