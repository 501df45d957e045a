/*
 * Wraps a native simple 3D polygon style whose only own setting is a fill color, read and written
 * directly through the inherited handle. Ownership follows the same constructor rules as the point
 * and line styles.
 */
package com.SolneVia.Globe;

public class LSJSimplePolygonStyle3D extends LSJPolygonStyle3D {
	private static native long nativeCopySimplePolygonStyle3D(long innerObject);

	private static native long nativeCreateSimplePolygonStyle3D();

	private static native String nativeGetFillColor(long innerObject);

	private static native void nativeSetFillColor(long innerObject,
			String fillColor);

	/**
	 * With readonly true, a nonzero handle is copied and owned, and a zero handle is left unowned.
	 * With readonly false, the handle is shared and this wrapper never frees it.
	 */
	protected LSJSimplePolygonStyle3D(long innerObject, boolean readonly) {
		super();

		mDisposable = false;
		if (readonly) {
			if (innerObject != 0) {
				mInnerObject = LSJSimplePolygonStyle3D.nativeCopySimplePolygonStyle3D(innerObject);
				mDisposable = true;
			} else {
				mInnerObject = 0;
			}
		} else {
			mInnerObject = innerObject;
		}
	}

	public LSJSimplePolygonStyle3D() {
		super();

		mInnerObject = LSJSimplePolygonStyle3D.nativeCreateSimplePolygonStyle3D();
		mDisposable = true;
	}

	/**
	 * Null or empty sources produce a default native polygon style rather than failing. The result
	 * is always owned.
	 */
	public LSJSimplePolygonStyle3D(LSJSimplePolygonStyle3D style) {
		super();

		if (style == null) {
			mInnerObject = LSJSimplePolygonStyle3D.nativeCreateSimplePolygonStyle3D();
		} else {
			if (style.mInnerObject == 0) {
				mInnerObject = LSJSimplePolygonStyle3D.nativeCreateSimplePolygonStyle3D();
			} else {
				mInnerObject = LSJSimplePolygonStyle3D.nativeCopySimplePolygonStyle3D(style.mInnerObject);
			}
		}

		mDisposable = true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new LSJSimplePolygonStyle3D(this);
	}

	public String getFillColor() {
		return LSJSimplePolygonStyle3D.nativeGetFillColor(mInnerObject);
	}

	public void setFillColor(String fillColor) {
		LSJSimplePolygonStyle3D.nativeSetFillColor(mInnerObject, fillColor);
	}
};
