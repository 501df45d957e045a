/*
 * Owns or borrows a native area-measuring object and forwards queries to it. The public
 * constructor creates a native ruler and marks it owned; the protected constructor can instead
 * wrap an existing handle without taking ownership. destroy releases the native object only when
 * it is owned, and always zeroes the handle. finalize calls destroy, so an owned ruler is freed
 * when the object is finalized.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：LSJAreaRuler
 *
 */
public class LSJAreaRuler{

	protected long mInnerObject = 0;
	/**
	 * True only when this object created the native ruler and so must destroy it.
	 */
	boolean mDisposable = false;

	public LSJAreaRuler() {
		mInnerObject = nativeCreateAreaRuler();
		mDisposable = true;
	}

	private native static void nativeClear(long hAreaRuler);

	private native static long nativeCreateAreaRuler();

	private native static void nativeDestroy(long hAreaRuler);

	private native static double nativeGetGroundArea(long hAreaRuler);

	private native static double nativeGetSpaceArea(long hAreaRuler);

	private native static double nativeGetSphereArea(long hAreaRuler);

	private native static boolean nativeIsSpaceMeasure(long hAreaRuler);

	private native static void nativeSetSpaceMeasure(long hAreaRuler,
			boolean bFlag);

	public void Clear() {
		nativeClear(mInnerObject);
	}

	protected void destroy() {
		if (mDisposable) {
			nativeDestroy(mInnerObject);
		}
		// Zeroing the handle after release stops later calls on this wrapper from passing the
		// freed handle.
		mInnerObject = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	/**
	 * Each area getter returns the native value for the current handle; after destroy the handle
	 * is 0, and that 0 is still passed to the native.
	 */
	public double getGroundArea() {
		return nativeGetGroundArea(mInnerObject);
	}

	public double getSpaceArea() {
		return nativeGetSpaceArea(mInnerObject);
	}

	public double getSphereArea() {
		return nativeGetSphereArea(mInnerObject);
	}

	public boolean isSpaceMeasure() {
		return nativeIsSpaceMeasure(mInnerObject);
	}

	public void setSpaceMeasure(boolean bFlag) {
		nativeSetSpaceMeasure(mInnerObject, bFlag);
	}

	// With isReleaseObject set, a non-zero handle gets a new, owned native ruler;
	// otherwise the given handle is wrapped without taking ownership.
	protected LSJAreaRuler(long h, boolean isReleaseObject) {
		// Starts unowned, so only the branch that creates a native ruler sets ownership. For
		// example, h=0 with isReleaseObject true leaves handle 0 and mDisposable false, so destroy
		// skips the native call.
		mDisposable = false;
		if (isReleaseObject) {
			if (h != 0) {
				mInnerObject = nativeCreateAreaRuler();
				mDisposable = true;
			} else
				mInnerObject = 0;
		} else {
			mInnerObject = h;
		}
	}

}
