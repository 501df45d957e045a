/*
 * Wraps a native simple 3D line style, kept as a handle in the inherited mInnerObject field. The
 * constructors decide whether this wrapper owns that handle (mDisposable), and the inherited
 * destroy frees only owned handles. The color, type and width getters and setters each forward
 * straight to one native call, with no Java-side caching. The line type crosses the native
 * boundary as an int and is converted through EnumLineType in both directions.
 */
package com.SolneVia.Globe;

public class LSJSimpleLineStyle3D extends LSJLineStyle3D {
	private static native long nativeCopySimpleLineStyle3D(long innerObject);

	private static native long nativeCreateSimpleLineStyle3D();

	private static native String nativeGetLineColor(long innerObject);

	private static native int nativeGetLineType(long innerObject);

	private static native float nativeGetLineWidth(long innerObject);

	private static native void nativeSetLineColor(long innerObject,
			String lineColor);

	private static native void nativeSetLineType(long innerObject, int lineType);

	private static native void nativeSetLineWidth(long innerObject,
			float lineWidth);

	/**
	 * With readonly true, a nonzero handle is copied natively and the wrapper owns the copy, so
	 * edits never reach the caller's object. A zero handle stays zero and is not owned. With
	 * readonly false, the handle is borrowed: mDisposable stays false and destroy will not free
	 * it.
	 */
	protected LSJSimpleLineStyle3D(long innerObject, boolean readonly) {
		super();

		mDisposable = false;
		if (readonly) {
			if (innerObject != 0) {
				mInnerObject = LSJSimpleLineStyle3D.nativeCopySimpleLineStyle3D(innerObject);
				mDisposable = true;
			} else {
				mInnerObject = 0;
			}
		} else {
			mInnerObject = innerObject;
		}
	}

	public LSJSimpleLineStyle3D() {
		super();

		mInnerObject = LSJSimpleLineStyle3D.nativeCreateSimpleLineStyle3D();
		mDisposable = true;
	}

	/**
	 * A null source, or one with a zero handle, gives a fresh default native style; otherwise the
	 * source's native object is copied. In every branch the result owns its handle.
	 */
	public LSJSimpleLineStyle3D(LSJSimpleLineStyle3D style) {
		super();

		if (style == null) {
			mInnerObject = LSJSimpleLineStyle3D.nativeCreateSimpleLineStyle3D();
		} else {
			if (style.mInnerObject == 0) {
				mInnerObject = LSJSimpleLineStyle3D.nativeCreateSimpleLineStyle3D();
			} else {
				mInnerObject = LSJSimpleLineStyle3D.nativeCopySimpleLineStyle3D(style.mInnerObject);
			}
		}

		mDisposable = true;
	}

	/**
	 * Clone goes through the copy constructor, so the clone gets its own native handle instead of
	 * sharing this one.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new LSJSimpleLineStyle3D(this);
	}

	public String getLineColor() {
		return LSJSimpleLineStyle3D.nativeGetLineColor(mInnerObject);
	}

	public EnumLineType getLineType() {
		int intValue = LSJSimpleLineStyle3D.nativeGetLineType(mInnerObject);
		return EnumLineType.valueOf(intValue);
	}

	public float getLineWidth() {
		return LSJSimpleLineStyle3D.nativeGetLineWidth(mInnerObject);
	}

	public void setLineColor(String lineColor) {
		LSJSimpleLineStyle3D.nativeSetLineColor(mInnerObject, lineColor);
	}

	/**
	 * A null lineType throws NullPointerException before any native call is made.
	 */
	public void setLineType(EnumLineType lineType) {
		LSJSimpleLineStyle3D.nativeSetLineType(mInnerObject, lineType.getValue());
	}

	public void setLineWidth(float lineWidth) {
		LSJSimpleLineStyle3D.nativeSetLineWidth(mInnerObject, lineWidth);
	}
};
