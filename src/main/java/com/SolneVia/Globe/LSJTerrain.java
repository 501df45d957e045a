/*
 * Wraps a native terrain layer by handle, exposing its naming, levels, bounds, visibility and
 * backing dataset. The constructors decide ownership: the single-argument form and readonly false
 * borrow the handle, while readonly true copies it so this wrapper frees the copy. Each accessor
 * is one native call on the handle. Bounds come back as plain Objects and are cast to LSJRect2d.
 */
package com.SolneVia.Globe;

public class LSJTerrain {
	private static native long nativeCopyTerrain(long innerObject);

	private static native long nativeCreateTerrain();

	private static native void nativeDestroy(long innerObject);

	private static native String nativeGetAlias(long innerObject);

	private static native int nativeGetBeginLevel(long innerObject);

	private static native Object nativeGetBounds(long innerObject);

	private static native String nativeGetCaption(long innerObject);

	private static native long nativeGetDataset(long innerObject);

	private static native int nativeGetEndLevel(long innerObject);

	private static native int nativeGetID(long innerObject);

	private static native Object nativeGetLatLonBounds(long innerObject);

	private static native String nativeGetName(long innerObject);

	private static native boolean nativeGetVisible(long innerObject);

	private static native void nativeSetAlias(long innerObject, String alias);

	private static native void nativeSetCaption(long innerObject, String caption);

	private static native void nativeSetDataset(long innerObject,
			long datasetObject);

	private static native void nativeSetName(long innerObject, String name);

	private static native void nativeSetVisible(long innerObject, boolean visible);

	/**
	 * True only when this wrapper made its own native copy and so must destroy it.
	 */
	protected boolean mDisposable = false;
	protected long mInnerObject = 0;

	public LSJTerrain() {
		mInnerObject = 0;
		mDisposable = false;
	}

	public boolean IsSameInnerObject(LSJTerrain terrain) {
		return mInnerObject == terrain.mInnerObject;
	}

	/**
	 * Borrows the handle without ownership. LSJTerrains builds every terrain it returns this way.
	 */
	protected LSJTerrain(long innerObject) {
		mInnerObject = innerObject;
		mDisposable = false;
	}

	/**
	 * With readonly true and a nonzero handle, the native terrain is copied and owned. A zero
	 * handle stays zero. With readonly false, the handle is shared and never freed here.
	 */
	protected LSJTerrain(long innerObject, boolean readonly) {
		mDisposable = false;
		if (readonly) {
			if (innerObject != 0) {
				mInnerObject = LSJTerrain.nativeCopyTerrain(innerObject);
				mDisposable = true;
			} else {
				mInnerObject = 0;
			}
		} else {
			mInnerObject = innerObject;
		}
	}

	/**
	 * Frees only an owned handle, then clears it whether owned or not.
	 */
	protected void destroy() {
		if (mDisposable) {
			LSJTerrain.nativeDestroy(mInnerObject);
		}
		mInnerObject = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	public String getAlias() {
		return LSJTerrain.nativeGetAlias(mInnerObject);
	}

	/**
	 * Package-private, unlike the other getters, so it is callable only from this package.
	 */
	int getBeginLevel() {
		return LSJTerrain.nativeGetBeginLevel(mInnerObject);
	}

	/**
	 * A null native result passes through as null. Any non-null result must be an LSJRect2d, or
	 * the cast throws ClassCastException.
	 */
	public LSJRect2d getBounds() {
		Object result = LSJTerrain.nativeGetBounds(mInnerObject);
		return result != null ? (LSJRect2d) result : null;
	}

	public String getCaption() {
		return LSJTerrain.nativeGetCaption(mInnerObject);
	}

	/**
	 * Turns the native dataset handle into a wrapper via LSJDataset.createInstance, which decides
	 * what a zero handle yields.
	 */
	public LSJDataset getDataset() {
		return LSJDataset.createInstance(LSJTerrain.nativeGetDataset(mInnerObject));
	}

	public int getEndLevel() {
		return LSJTerrain.nativeGetEndLevel(mInnerObject);
	}

	public int getID() {
		return LSJTerrain.nativeGetID(mInnerObject);
	}

	public LSJRect2d getLatLonBounds() {
		Object result = LSJTerrain.nativeGetLatLonBounds(mInnerObject);
		return result != null ? (LSJRect2d) result : null;
	}

	public String getName() {
		return LSJTerrain.nativeGetName(mInnerObject);
	}

	public boolean getVisible() {
		return LSJTerrain.nativeGetVisible(mInnerObject);
	}

	public void setAlias(String alias) {
		LSJTerrain.nativeSetAlias(mInnerObject, alias);
	}

	public void setCaption(String caption) {
		LSJTerrain.nativeSetCaption(mInnerObject, caption);
	}

	/**
	 * Passes the dataset's own handle, so the terrain refers to that same native dataset. A null
	 * dataset throws NullPointerException.
	 */
	public void setDataset(LSJDataset dataset) {
		LSJTerrain.nativeSetDataset(mInnerObject, dataset.mInnerObject);
	}

	public void setName(String name) {
		LSJTerrain.nativeSetName(mInnerObject, name);
	}

	public void setVisible(boolean visible) {
		LSJTerrain.nativeSetVisible(mInnerObject, visible);
	}
};
