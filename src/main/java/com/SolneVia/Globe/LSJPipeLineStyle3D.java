/*
 * Wraps a native pipe line style through a long handle held in mInnerObject, with mDisposable
 * marking whether this Java object owns that handle. Every getter and setter passes the handle and
 * its argument to a static native method, so values live in the native object, not in Java fields.
 * There are three ways to construct one: create a fresh native object, copy another instance or
 * raw handle, or wrap a raw handle without owning it. clone goes through the copy constructor, so
 * a clone never shares its native object with the source.
 */
package com.SolneVia.Globe;

public class LSJPipeLineStyle3D extends LSJLineStyle3D {
    public LSJPipeLineStyle3D() {
        // Creates a new native style and takes ownership of it, which is why mDisposable is set to
        // true right after.
        mInnerObject = nativeCreatePipeLineStyle3D();
        mDisposable = true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to the copy constructor, so a source whose handle is 0 yields a fresh default
        // native style rather than a zero handle.
        return new LSJPipeLineStyle3D(this);
    }

	//切面角度
    public double getCornerSliceAngle() {
        return nativeGetCornerSliceAngle(mInnerObject);
    }

	//线的颜色
    public String getLineColor() {
        return nativeGetLineColor(mInnerObject);
    }

	//圆管半径
    public double getRadius() {
        return nativeGetRadius(mInnerObject);
    }

	//圆切面片数
    public int getSlice() {
        return nativeGetSlice(mInnerObject);
    }

    //厚度
    public double getThickness() {
        return nativeGetThickness(mInnerObject);
    }

	//切面角度
    public void setCornerSliceAngle(double angle) {
        nativeSetCornerSliceAngle(mInnerObject, angle);
    }

	//线的颜色
    public void setLineColor(String lineColor) {
        nativeSetLineColor(mInnerObject, lineColor);
    }

	//圆管半径
    public void setRadius(double radius) {
        nativeSetRadius(mInnerObject, radius);
    }

	//圆切面片数
    public void setSlice(int slice) {
        nativeSetSlice(mInnerObject, slice);
    }

    //厚度
    public void setThickness(double thickness) {
        nativeSetThickness(mInnerObject, thickness);
    }

	/**
	 * Wraps an existing native handle. With bCopy true and a non-zero pointer it copies the native
	 * object and owns the copy. With bCopy true and pointer 0 it keeps a zero handle and owns
	 * nothing. With bCopy false it uses pointer as is and leaves mDisposable false, so the native
	 * object stays owned elsewhere.
	 */
	protected LSJPipeLineStyle3D(long pointer, boolean bCopy) {
		mDisposable = false;  //不需要析构

		if (true == bCopy) {
			//复制
			if (pointer != 0) {
				//有对象
				mInnerObject = nativeCopyPipeLineStyle3D(pointer);
				mDisposable = true;  //需要析构
			} else {
				//无对象
				mInnerObject = 0;
			}
		} else {
			//直接使用
			mInnerObject = pointer;
		}
	}
	
	/**
	 * Public copy constructor: a null instance, or one whose handle is 0, gets a new default
	 * native style, and otherwise the source's native object is copied, so the result always holds
	 * its own handle marked for disposal.
	 */
	public LSJPipeLineStyle3D(LSJPipeLineStyle3D instance) {
		if (null == instance) {
			//没有对象
			mInnerObject = nativeCreatePipeLineStyle3D();
		} else {
			//有对象，复制
			if (instance.mInnerObject == 0) {
				//有对象，但不合法
				mInnerObject = nativeCreatePipeLineStyle3D();
			} else {
				//有对象，合法，复制一份
				mInnerObject = nativeCopyPipeLineStyle3D(instance.mInnerObject);
			}
		}
		
		mDisposable = true;  //需要析构
	}

	private static native long nativeCopyPipeLineStyle3D(long handle);
	private static native long nativeCreatePipeLineStyle3D();
	private static native double nativeGetCornerSliceAngle(long handle);
	private static native long nativeGetHeadJointParam(long handle);
	private static native long nativeGetInsideTextureParam(long handle);
	private static native String nativeGetLineColor(long handle);
	private static native long nativeGetOutsideTextureParam(long handle);
	private static native double nativeGetRadius(long handle);
	private static native int nativeGetSlice(long handle);
	private static native long nativeGetTailJointParam(long handle);
	private static native double nativeGetThickness(long handle);
	private static native void nativeSetCornerSliceAngle(long handle, double angle);
	private static native void nativeSetHeadJointParamCopy(long handle, long jointParam);
	private static native void nativeSetInsideTextureParamCopy(long handle, long textureParam);
	private static native void nativeSetLineColor(long handle, String lineColor);
	private static native void nativeSetOutsideTextureParamCopy(long handle, long textureParam);
	private static native void nativeSetRadius(long handle, double radius);
	private static native void nativeSetSlice(long handle, int slice);
	private static native void nativeSetTailJointParamCopy(long handle, long jointParam);
	private static native void nativeSetThickness(long handle, double thickness);
}
