/*
 * Wraps a native simple 3D point style through the inherited handle, with the same ownership rules
 * as the other simple styles. Color and size reads and writes go straight to the native object.
 */
package com.SolneVia.Globe;

public class LSJSimplePointStyle3D extends LSJPointStyle3D {
	private static native long nativeCopySimplePointStyle3D(long innerObject);

	private static native long nativeCreateSimplePointStyle3D();

	private static native String nativeGetPointColor(long innerObject);

	private static native float nativeGetPointSize(long innerObject);

	private static native void nativeSetPointColor(long innerObject,
			String pointColor);

	private static native void nativeSetPointSize(long innerObject,
			float pointSize);

	/**
	 * With readonly true, a nonzero handle is copied and owned, while zero stays zero and unowned.
	 * With readonly false, the handle is borrowed and never freed by destroy.
	 */
	protected LSJSimplePointStyle3D(long innerObject, boolean readonly) {
		super();

		mDisposable = false;
		if (readonly) {
			if (innerObject != 0) {
				mInnerObject = LSJSimplePointStyle3D.nativeCopySimplePointStyle3D(innerObject);
				mDisposable = true;
			} else {
				mInnerObject = 0;
			}
		} else {
			mInnerObject = innerObject;
		}
	}

	public LSJSimplePointStyle3D() {
		super();

		mInnerObject = LSJSimplePointStyle3D.nativeCreateSimplePointStyle3D();
		mDisposable = true;
	}

	/**
	 * A null source or zero-handle source yields a new default native style, otherwise a native
	 * copy. Either way this wrapper owns the result.
	 */
	public LSJSimplePointStyle3D(LSJSimplePointStyle3D style) {
		super();

		if (style == null) {
			mInnerObject = LSJSimplePointStyle3D.nativeCreateSimplePointStyle3D();
		} else {
			if (style.mInnerObject == 0) {
				mInnerObject = LSJSimplePointStyle3D.nativeCreateSimplePointStyle3D();
			} else {
				mInnerObject = LSJSimplePointStyle3D.nativeCopySimplePointStyle3D(style.mInnerObject);
			}
		}

		mDisposable = true;
	}

	/**
	 * Clone builds a new wrapper over a separately copied native handle.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new LSJSimplePointStyle3D(this);
	}

	public String getPointColor() {
		return LSJSimplePointStyle3D.nativeGetPointColor(mInnerObject);
	}

	public float getPointSize() {
		return LSJSimplePointStyle3D.nativeGetPointSize(mInnerObject);
	}

	public void setPointColor(String pointColor) {
		LSJSimplePointStyle3D.nativeSetPointColor(mInnerObject, pointColor);
	}

	public void setPointSize(float pointSize) {
		LSJSimplePointStyle3D.nativeSetPointSize(mInnerObject, pointSize);
	}
};
