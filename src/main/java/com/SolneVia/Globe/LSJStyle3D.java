/*
 * Intermediate base for 3D styles that adds five rendering switches: both faces, depth test,
 * lighting, single color and texture. Each switch is a getter and setter pair forwarding to native
 * calls on the inherited handle. This class never creates a native object itself. The subclasses
 * assign the handle and ownership after calling this constructor.
 */
package com.SolneVia.Globe;

public class LSJStyle3D extends LSJStyle {
	private static native boolean nativeGetUsingBothFace(long innerObject);

	private static native boolean nativeGetUsingDepthTest(long innerObject);

	private static native boolean nativeGetUsingLight(long innerObject);

	private static native boolean nativeGetUsingSingleColor(long innerObject);

	private static native boolean nativeGetUsingTexture(long innerObject);

	private static native void nativeSetUsingBothFace(long innerObject,
			boolean usingBothFace);

	private static native void nativeSetUsingDepthTest(long innerObject,
			boolean usingDepthTest);

	private static native void nativeSetUsingLight(long innerObject,
			boolean usingLight);

	private static native void nativeSetUsingSingleColor(long innerObject,
			boolean usingSingleColor);

	private static native void nativeSetUsingTexture(long innerObject,
			boolean usingTexture);

	/**
	 * Starts with no handle and no ownership. Subclass constructors overwrite both after super()
	 * returns.
	 */
	public LSJStyle3D() {
		super();

		mInnerObject = 0;
		mDisposable = false;
	}

	/**
	 * Each getter reads live native state, so it reflects changes made through any other wrapper
	 * sharing the same handle.
	 */
	public boolean isUsingBothFace() {
		return LSJStyle3D.nativeGetUsingBothFace(mInnerObject);
	}

	public boolean isUsingDepthTest() {
		return LSJStyle3D.nativeGetUsingDepthTest(mInnerObject);
	}

	public boolean isUsingLight() {
		return LSJStyle3D.nativeGetUsingLight(mInnerObject);
	}

	public boolean isUsingSingleColor() {
		return LSJStyle3D.nativeGetUsingSingleColor(mInnerObject);
	}

	public boolean isUsingTexture() {
		return LSJStyle3D.nativeGetUsingTexture(mInnerObject);
	}

	/**
	 * Setters write straight into the native object. On a borrowed handle (readonly false) the
	 * change is seen by every holder of that native style.
	 */
	public void setUsingBothFace(boolean usingBothFace) {
		LSJStyle3D.nativeSetUsingBothFace(mInnerObject, usingBothFace);
	}

	public void setUsingDepthTest(boolean usingDepthTest) {
		LSJStyle3D.nativeSetUsingDepthTest(mInnerObject, usingDepthTest);
	}

	public void setUsingLight(boolean usingLight) {
		LSJStyle3D.nativeSetUsingLight(mInnerObject, usingLight);
	}

	public void setUsingSingleColor(boolean usingSingleColor) {
		LSJStyle3D.nativeSetUsingSingleColor(mInnerObject, usingSingleColor);
	}

	public void setUsingTexture(boolean usingTexture) {
		LSJStyle3D.nativeSetUsingTexture(mInnerObject, usingTexture);
	}
};
