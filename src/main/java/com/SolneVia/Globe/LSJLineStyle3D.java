/*
 * Extends LSJStyle3D with line settings: whether vertices and arrows are shown, and the point
 * style used for vertices. Each accessor calls a native method with the handle mInnerObject
 * inherited from the base style.
 */
package com.SolneVia.Globe;

public class LSJLineStyle3D extends LSJStyle3D {
	/*
	 * 成员函数及实现
	 */
	public LSJLineStyle3D() {
		mInnerObject = 0;
		mDisposable = false;
	}

	public LSJPointStyle3D getVertexStyle() {
		// CreateManagedInstance builds the wrapper for the native vertex style; a non-null result
		// is cast to LSJPointStyle3D, which throws ClassCastException if the factory returns
		// another subclass.
		LSJStyle retVal = LSJStyle
				.CreateManagedInstance(nativeGetVertexStyle(mInnerObject));
		return retVal != null ? (LSJPointStyle3D) retVal : null;
	}

	public boolean isArrowVisible() {
		return nativeGetArrowVisible(mInnerObject);
	}

	public boolean isVertexVisible() {
		return nativeGetVertexVisible(mInnerObject);
	}

	public void setArrowVisible(boolean visible) {
		nativeSetArrowVisible(mInnerObject, visible);
	}

	public void setVertexStyle(LSJPointStyle3D value) {
		// value must be non-null, since its handle is read; the native call is named for copying
		// that point style into this line style.
		nativeSetVertexStyleCopy(mInnerObject, value.mInnerObject);
	}

	public void setVertexVisible(boolean value) {
		nativeSetVertexVisible(mInnerObject, value);
	}
	
	/**********************************
	 ***本地实现***
	 ***********************************/
private static native boolean	nativeGetVertexVisible(long obj);


private static native long	nativeGetVertexStyle(long obj);


private static native void	nativeSetVertexVisible(long obj,boolean visible);

private static native void	nativeSetVertexStyleCopy(long obj,long value);

private static native boolean	nativeGetArrowVisible(long obj);

private static native long	nativeGetArrowStyle(long obj);

private static native void	nativeSetArrowVisible(long obj,boolean vis);

private static native void	nativeSetArrowStyleCopy(long handle,long value);

}
