package com.SolneVia.Globe;

/**
 * 四参数椭球转换参数类
 *
 */
public class LSJEllipsoidTrans4Param {
	/**
	 * 缩放
	 */
	public double scale;
	/**
	 * x方向的平移，单位为m
	 */
	public double deltaX;
	/**
	 * y方向的平移，单位为m
	 */
	public double deltaY;
	/**
	 * 旋转
	 */
	public double rotate;
	/**
	 * 返回值
	 */
	public int bReturnValue;

	/**
	 * 构造方法
	 */
	public LSJEllipsoidTrans4Param() {
		// Every field starts at zero, scale included, so an unset scale is 0 and not 1.
		scale = 0;
		deltaX = 0;
		deltaY = 0;
		rotate = 0;
		bReturnValue = 0;
	}

	
	/**
	 * 获取x方向的平移，单位为m
	 * @return  x方向的平移
	 */
	public double getDeltaX() {
		return deltaX;
	}

	
	/**
	 * 获取y方向的平移，单位为m
	 * @return  y方向的平移
	 */
	public double getDeltaY() {
		return deltaY;
	}

	
	/**
	 * 获取返回值
	 * @return  返回值
	 */
	public int getReturnValue() {
		return bReturnValue;
	}

	
	/**
	 * 获取旋转
	 * @return  旋转
	 */
	public double getRotate() {
		return rotate;
	}

	
	/**
	 * 获取缩放
	 * @return  缩放
	 */
	public double getScale() {
		return scale;
	}


	/**
	 * 设置x方向的平移，单位为m
	 * @param dDeltaX  x方向的平移
	 */
	public void setDeltaX(double dDeltaX) {
		this.deltaX = dDeltaX;
	}

	
	/**
	 * 设置y方向的平移，单位为m
	 * @param dDeltaY  y方向的平移
	 */
	public void setDeltaY(double dDeltaY) {
		this.deltaY = dDeltaY;
	}

	
	/**
	 * 设置返回值
	 * @param bReturnValue  返回值
	 */
	public void setReturnValue(int bReturnValue) {
		// Stored as given; this class does not interpret it.
		this.bReturnValue = bReturnValue;
	}

	
	/**
	 * 设置旋转
	 * @param dRotate  旋转
	 */
	public void setRotate(double dRotate) {
		this.rotate = dRotate;
	}

	
	/**
	 * 设置缩放
	 * @param dScale  缩放
	 */
	public void setScale(double dScale) {
		this.scale = dScale;
	}
}
