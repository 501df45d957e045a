/*
 * Java handle for a native marker style that combines an icon point style with text settings, and
 * each getter and setter forwards mInnerObject to a static native function. The constructors
 * record ownership in mDisposable. The no-argument constructor, the copy constructor and clone set
 * mDisposable to true and hold a newly created or copied native object. The protected constructor
 * either copies the native object, or adopts an existing handle with mDisposable false.
 */
package com.SolneVia.Globe;

/**
 *标注样式类，它是一个标注符号和文本符号的组合符号。标注符号只支持2D图标符号。
 *此样式类可以单独存在，也可以在图层样式管理器{@link LSJStyleManager}的标注样式组中管理。
 */

public class LSJMarkerStyle3D extends LSJIconPointStyle3D {
	/**
	 * @param innerObject 本地对象地址
	 * @param bCopy 为true时复制本地对象并负责释放，否则直接引用
	 */
	protected LSJMarkerStyle3D(long innerObject, boolean bCopy) {
		// mDisposable starts false, so both the adopt path and the zero-handle copy path end up
		// not owning anything. Only an actual copy sets it to true.
		mDisposable = false;
		if (bCopy) {
			if (innerObject != 0) {
				mInnerObject = nativeCopyMarkerStyle3D(innerObject);
				mDisposable = true;
			} else {
				mInnerObject = 0;
			}
		} else {
			mInnerObject = innerObject;
		}
	}

	/**
	 * 标注样式类的拷贝构造
	 */
	public LSJMarkerStyle3D(LSJMarkerStyle3D style) {
		// A null style, or one whose handle is zero, yields a new default native style instead of
		// a copy.
		if (style == null) {
			mInnerObject = nativeCreateMarkerStyle3D();
		} else {
			long innerObject = style.mInnerObject;
			if (innerObject == 0) {
				mInnerObject = nativeCreateMarkerStyle3D();
			} else {
				mInnerObject = nativeCopyMarkerStyle3D(innerObject);
			}
		}
		mDisposable = true;
	}
	public LSJMarkerStyle3D(){
		mInnerObject=nativeCreateMarkerStyle3D();
		mDisposable=true;
	};
	
	private static native long nativeCreateMarkerStyle3D();
	private static native long nativeCopyMarkerStyle3D(long inner_obj);

	/**
	 * 图标是否可见
	 * 
	 * @return 如果可见，返回true，反之返回false
	 */
	public boolean isIconVisible() {
		return nativeGetIconVisible(mInnerObject);
	}
	private static native boolean nativeGetIconVisible(long nativeObj);

	/**
	 * 文本避让有效（图标和文本不会重叠）
	 * 
	 * @return 如果文本避让有效，返回true，反之返回false
	 */
	public boolean isTextAvoidance() {
		return nativeGetTextAvoidance(mInnerObject);
	}
	private static native boolean nativeGetTextAvoidance(long nativeObj);

	/**
	 * 文本是否可见
	 * 
	 * @return 如果文本可见，返回true，反之返回false
	 */
	public boolean isTextVisible() {
		return nativeGetTextVisible(mInnerObject);
	}
	private static native boolean nativeGetTextVisible(long nativeObj);

	/**
	 * 设置图标是否可见
	 * 
	 * @param visible
	 *            true可见，false不可见
	 */
	public void setIconVisible(boolean visible) {
		nativeSetIconVisible(mInnerObject, visible);
	}
	private static native void nativeSetIconVisible(long nativeObj, boolean visible);

	/**
	 * 设置文本避让是否有效
	 * 
	 * @param avoidance
	 *            ture有效，false无效
	 */
	public void setTextAvoidance(boolean avoidance) {
		nativeSetTextAvoidance(mInnerObject, avoidance);
	}
	private static native void nativeSetTextAvoidance(long nativeObj, boolean avoidance);

	/**
	 * 设置文本样式{@link LSJTextStyle}
	 * 
	 * @param style
	 *            文本样式
	 */
	public void setTextStyle(LSJTextStyle style) {
		// style must not be null, because its handle is read directly.
		nativeSetTextStyleCopy(mInnerObject, style.mInnerObject);
	}
	private static native void nativeSetTextStyleCopy(long nativeObj, long nativeStyle);

	/**
	 * 设置文本是否可见
	 * 
	 * @param visible
	 *            ture可见，false不可见
	 */
	public void setTextVisible(boolean visible) {
		nativeSetTextVisible(mInnerObject, visible);
	}
	private static native void nativeSetTextVisible(long nativeObj, boolean visible);

	/**
	 * 拷贝标注样式{@link LSJMarkerStyle3D}
	 * 
	 * @return 标注样式{@link LSJMarkerStyle3D}对象
	 * @throws CloneNotSupportedException
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new LSJMarkerStyle3D(this);
	}

	/**
	 * 获得文本样式{@link LSJTextStyle}
	 * 
	 * @return 文本样式对象
	 */
	public LSJTextStyle getTextStyle() {
		// Each call creates a new LSJTextStyle around the native handle, with false as the second
		// argument; the handle is not checked for zero.
		return new LSJTextStyle(nativeGetTextStyle(mInnerObject), false);
	}

	private static native long nativeGetTextStyle(long nativeObj);
}
