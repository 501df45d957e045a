/*
 * Polygon style wrapper whose fill flag, outline visibility and outline line style are read and
 * written through static native calls on the inherited mInnerObject handle. The no-argument
 * constructor leaves the handle at 0 and not disposable, so it creates no native object of its
 * own.
 */
package com.SolneVia.Globe;

public class LSJPolygonStyle3D extends LSJStyle3D {
    public LSJPolygonStyle3D() {
    	mInnerObject = 0;
    	mDisposable = false;   //不需要析构
    }

    public LSJLineStyle3D getOutlineStyle() {
        // The native handle is wrapped by LSJStyle.CreateManagedInstance and cast to
        // LSJLineStyle3D, and a null wrapper is returned as null.
        LSJStyle obj = LSJStyle.CreateManagedInstance(nativeGetOutlineStyle(mInnerObject));
        if (null != obj) {
            return (LSJLineStyle3D)obj;
        } else {
            return null;
        }
    }

    //是否填充 
    public boolean isFill() {
        return nativeGetFill(mInnerObject);
    }

    //是否显示多边形轮廓 
    public boolean isOutlineVisible() {
        return nativeGetOutlineVisible(mInnerObject);
    }

    //是否填充 
    public void setFill(boolean isFill) {
        nativeSetFill(mInnerObject, isFill);
    }

    public void setOutlineStyle(LSJLineStyle3D lineStyle) {
        // Only the handle of lineStyle is passed to native code; a null lineStyle throws
        // NullPointerException.
        nativeSetOutlineStyleCopy(mInnerObject, lineStyle.mInnerObject);
    }

    //是否显示多边形轮廓 
    public void setOutlineVisible(boolean bool) {
        nativeSetOutlineVisible(mInnerObject, bool);
    }

	private static native boolean nativeGetFill(long handle);
	private static native long nativeGetOutlineStyle(long handle);
	private static native boolean nativeGetOutlineVisible(long handle);
	private static native void nativeSetFill(long handle, boolean bool);
	private static native void nativeSetOutlineStyleCopy(long handle, long lineStyle);
	private static native void nativeSetOutlineVisible(long handle, boolean bool);
}
