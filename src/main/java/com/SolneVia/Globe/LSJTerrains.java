/*
 * Wraps a native terrain collection by handle, supporting add, lookup, reordering and removal by
 * caption, name, ID or index. Every LSJTerrain it returns borrows its handle through the
 * single-argument constructor, so those wrappers never free the terrain. This class has no destroy
 * or finalizer, so the collection handle is never released from Java.
 */
package com.SolneVia.Globe;

public class LSJTerrains {
	private static native long nativeAddTerrain(long innerObject, String caption);

	private static native long nativeAddTerrain1(long innerObject,
			long datasetObject);

	private static native int nativeGetCount(long innerObject);

	private static native long nativeGetTerrainByCaption(long innerObject,
			String caption);

	private static native long nativeGetTerrainByID(long innerObject, int id);

	private static native long nativeGetTerrainByIndex(long innerObject,
			int index);

	private static native long nativeGetTerrainByName(long innerObject,
			String name);

	private static native int nativeGetTerrainIndexByID(long innerObject, int id);

	private static native void nativeMoveDown(long innerObject, int index);

	private static native void nativeMoveTo(long innerObject, int fromIndex,
			int toIndex);

	private static native void nativeMoveUp(long innerObject, int index);

	private static native boolean nativeRemoveAll(long innerObject);

	private static native boolean nativeRemoveTerrainByCaption(
			long innerObject, String caption);

	private static native boolean nativeRemoveTerrainByID(long innerObject,
			int id);

	private static native boolean nativeRemoveTerrainByIndex(long innerObject,
			int index);

	private static native boolean nativeRemoveTerrainByName(long innerObject,
			String name);

	/**
	 * Holds the collection handle, which this class never frees.
	 */
	private long mInnerObject = 0;

	/**
	 * Leaves the handle at zero, so every native call receives zero until another constructor is
	 * used.
	 */
	public LSJTerrains() {
		mInnerObject = 0;
	}

	/**
	 * Stores the given handle as is. No copy is made and no ownership is taken.
	 */
	public LSJTerrains(long instance) {
		mInnerObject = instance;
	}

	/**
	 * A zero native result means the add failed, and the method returns null. Any other result is
	 * wrapped without ownership. A null dataset throws NullPointerException.
	 */
	public LSJTerrain AddTerrain(LSJDataset dataset) {
		long result = LSJTerrains.nativeAddTerrain1(mInnerObject,
				dataset.mInnerObject);

		if (result != 0) {
			return new LSJTerrain(result);
		}

		return null;
	}

	/**
	 * Same zero-to-null rule as the dataset overload, but the native side receives only a caption.
	 */
	public LSJTerrain AddTerrain(String caption) {
		long result = LSJTerrains.nativeAddTerrain(mInnerObject, caption);

		if (result != 0) {
			return new LSJTerrain(result);
		}

		return null;
	}

	public int GetCount() {
		return LSJTerrains.nativeGetCount(mInnerObject);
	}

	/**
	 * Unlike AddTerrain, the lookups always wrap the result. If the native lookup returns 0, the
	 * caller gets an LSJTerrain with a zero handle instead of null.
	 */
	public LSJTerrain GetTerrainByCaption(String caption) {
		return new LSJTerrain(LSJTerrains.nativeGetTerrainByCaption(mInnerObject, caption));
	}

	public LSJTerrain GetTerrainByID(int id) {
		return new LSJTerrain(LSJTerrains.nativeGetTerrainByID(mInnerObject, id));
	}

	public LSJTerrain GetTerrainByIndex(int index) {
		return new LSJTerrain(LSJTerrains.nativeGetTerrainByIndex(mInnerObject, index));
	}

	public LSJTerrain GetTerrainByName(String name) {
		return new LSJTerrain(LSJTerrains.nativeGetTerrainByName(mInnerObject, name));
	}

	/**
	 * Returns whatever index the native side reports. No range check is done here.
	 */
	public int GetTerrainIndexByID(int id) {
		return LSJTerrains.nativeGetTerrainIndexByID(mInnerObject, id);
	}

	public void MoveDown(int index) {
		LSJTerrains.nativeMoveDown(mInnerObject, index);
	}

	/**
	 * Both indices are forwarded unchecked, and any bounds handling happens natively.
	 */
	public void MoveTo(int fromIndex, int toIndex) {
		LSJTerrains.nativeMoveTo(mInnerObject, fromIndex, toIndex);
	}

	public void MoveUp(int index) {
		LSJTerrains.nativeMoveUp(mInnerObject, index);
	}

	/**
	 * Each removal returns the native boolean unchanged.
	 */
	public boolean RemoveAll() {
		return LSJTerrains.nativeRemoveAll(mInnerObject);
	}

	public boolean RemoveTerrainByCaption(String caption) {
		return LSJTerrains.nativeRemoveTerrainByCaption(mInnerObject, caption);
	}

	public boolean RemoveTerrainByID(int id) {
		return LSJTerrains.nativeRemoveTerrainByID(mInnerObject, id);
	}

	public boolean RemoveTerrainByIndex(int index) {
		return LSJTerrains.nativeRemoveTerrainByIndex(mInnerObject, index);
	}

	public boolean RemoveTerrainByName(String name) {
		return LSJTerrains.nativeRemoveTerrainByName(mInnerObject, name);
	}
};
