/*
 * Base wrapper for native styles: it holds the native handle and a flag saying whether this
 * wrapper must free it. CreateInstance reads the native type tag and builds the matching subclass
 * wrapper. The finalizer calls destroy, so owned handles are released when the wrapper is
 * collected.
 */
package com.SolneVia.Globe;

public class LSJStyle implements Cloneable {
	private static native boolean nativeCopyStyle(long source, long target);

	private static native void nativeDestroy(long innerObject);

	private static native int nativeGetType(long innerObject);

	private static native void nativeSetModified(long innerObject,
			boolean modified);

	protected long mInnerObject = 0;
	protected boolean mDisposable = false;

	public LSJStyle() {
		mInnerObject = 0;
		mDisposable = false;
	}

	/**
	 * A zero handle returns null. A type not listed in the switch falls to default and also
	 * returns null. The readonly flag is passed unchanged to the subclass constructor, which
	 * decides between copying and borrowing.
	 */
	protected static LSJStyle CreateInstance(long instance, boolean readonly) {
		if (instance == 0) {
			return null;
		}

		LSJStyle result = null;
		EnumStyleType type = EnumStyleType.valueOf(LSJStyle.nativeGetType(instance));

		switch (type) {
		case SimplePointStyle3D:
			result = new LSJSimplePointStyle3D(instance, readonly);
			break;
		case SimpleLineStyle3D:
			result = new LSJSimpleLineStyle3D(instance, readonly);
			break;
		case SimplePolygonStyle3D:
			result = new LSJSimplePolygonStyle3D(instance, readonly);
			break;
		case IconPointStyle3D:
			result = new LSJIconPointStyle3D(instance, readonly);
			break;
		case MarkerStyle3D:
			result = new LSJMarkerStyle3D(instance, readonly);
			break;
		case EntityStyle3D:
			result = new LSJEntityStyle3D(instance, readonly);
			break;
		case PipeLineStyle3D:
			result = new LSJPipeLineStyle3D(instance, readonly);
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Passes readonly false, so the wrapper borrows the handle and never destroys it.
	 */
	protected static LSJStyle CreateManagedInstance(long innerObject) {
		return LSJStyle.CreateInstance(innerObject, false);
	}

	/**
	 * Compares handles only, not contents. A null argument throws NullPointerException.
	 */
	public boolean IsSameInnerObject(LSJStyle style) {
		return mInnerObject == style.mInnerObject;
	}

	/**
	 * Copies srcStyle's native state into this object's native style. The native boolean result is
	 * discarded.
	 */
	public void copy(LSJStyle srcStyle) {
		LSJStyle.nativeCopyStyle(srcStyle.mInnerObject, mInnerObject);
	}

	/**
	 * Frees the handle only when this wrapper owns it. It clears the handle in every case, so
	 * later native calls receive zero.
	 */
	protected void destroy() {
		if (mDisposable) {
			LSJStyle.nativeDestroy(mInnerObject);
		}
		mInnerObject = 0;
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	public EnumStyleType getType() {
		return EnumStyleType.valueOf(LSJStyle.nativeGetType(mInnerObject));
	}

	public void setModified(boolean modified) {
		LSJStyle.nativeSetModified(mInnerObject, modified);
	}
};
