/*
 * Wraps a native 3D polyline of one or more parts, each an LSJPoint3d array, and forwards part
 * edits and length measurements to native methods keyed by the inherited handle mInnerObject.
 * Conversion to a polygon and buffer creation both return new LSJGeoPolygon3D wrappers that adopt
 * the native result handle without copying it. Constructors create, copy or adopt a handle and
 * register any nonzero one with nativeAddRef. clone uses the copy constructor.
 */
package com.SolneVia.Globe;

public class LSJGeoPolyline3D extends LSJGeometry {

    public LSJGeoPolyline3D() {
        mInnerObject = nativeCreateGeoPolyline3D();
        nativeAddRef(mInnerObject);
    }

    public int addPart(LSJPoint3d[] part) {
        // The native binding is declared with Object[], so an LSJPoint3d[] is passed through Java
        // array covariance. The same holds for insertPart and setPart.
        return nativeAddPart(mInnerObject, part);
    }

    public void clear() {
        nativeClear(mInnerObject);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new LSJGeoPolyline3D(this);
    }

    public LSJGeoPolygon3D convertToGeoPolygon3D() {
        long handle = nativeConvertToGeoPolygon3D(mInnerObject);
        LSJGeoPolygon3D ploygon = new LSJGeoPolygon3D(handle, false);
        return ploygon;
    }

    public LSJGeoPolygon3D createBuffer(double distance, boolean bKeepHeight, double tolerance, boolean bIsGeodesic, boolean bClip) {
        // All five options go straight to native code. The returned handle is adopted with
        // managed=false, so a 0 handle gives an empty polygon wrapper with no nativeAddRef call.
        long handle = nativeCreateBuffer(mInnerObject, distance, bKeepHeight, tolerance, bIsGeodesic, bClip);
        LSJGeoPolygon3D ploygon = new LSJGeoPolygon3D(handle, false);
        return ploygon;
    }

    public LSJPoint3d[] getPart(int index) {
        Object obj = nativeGetPart(mInnerObject, index);
        // nativeGetPart is declared to return Object[], so this cast only succeeds if the native
        // side builds an array whose runtime type is LSJPoint3d[]. Otherwise ClassCastException is
        // thrown.
        if (null != obj) {
            LSJPoint3d[] parts = ((LSJPoint3d[]) obj);
            return parts;
        }
        return null;
    }

    public int getPartCount() {
        return nativeGetPartCount(mInnerObject);
    }

    public double getSpaceLength(boolean bKeepHeight, double dThreshold) {
        return nativeGetSpaceLength(mInnerObject, bKeepHeight, dThreshold);
    }

    public double getSphereLength(double dThreshold) {
        return nativeGetSphereLength(mInnerObject, dThreshold);
    }

    public boolean insertPart(int index, LSJPoint3d[] part) {
        return nativeInsertPart(mInnerObject, index, part);
    }

    public boolean removePart(int index) {
        return nativeRemovePart(mInnerObject, index);
    }

    public boolean reverse() {
        return nativeReverse(mInnerObject);
    }

    public void setAltitude(double area) {
        nativeSetAltitude(mInnerObject, area);
    }

    public void setPart(int index, LSJPoint3d[] part) {
        nativeSetPart(mInnerObject, index, part);
    }

    protected LSJGeoPolyline3D(long inner, boolean managed) {
        // With managed=true and a nonzero inner, the wrapper stores a fresh native copy. With
        // managed=true and inner 0, it stays at 0. With managed=false, it keeps inner as is, which
        // is how LSJGeoPolygon3D.convertToGeoPolyline3D builds its result.
        if (managed) {
            if (inner != 0L) {
                mInnerObject = nativeCopyGeoPolyline3D(inner);
            } else {
                mInnerObject = 0L;
            }
        } else {
            mInnerObject = inner;
        }
        if (mInnerObject != 0L) {
            nativeAddRef(mInnerObject);
        }
    }

    public LSJGeoPolyline3D(LSJGeoPolyline3D other) {
        // A null source, or one with handle 0, gets a newly created native polyline instead of a
        // copy.
        if (other == null) {
            mInnerObject = nativeCreateGeoPolyline3D();
        } else {
            if (other.mInnerObject == 0L) {
                mInnerObject = nativeCreateGeoPolyline3D();
            } else {
                mInnerObject = nativeCopyGeoPolyline3D(other.mInnerObject);
            }
        }
        nativeAddRef(mInnerObject);
    }

    /**
     * These private static natives are bound by JNI through package, class and method names, so
     * renaming any of them in Java breaks the link to the native library.
     */
    private static native int nativeAddPart(long handle, Object[] part);

    private static native void nativeAddRef(long handle);

    private static native void nativeClear(long handle);

    private static native long nativeConvertToGeoPolygon3D(long handle);

    private static native long nativeCopyGeoPolyline3D(long handle);

    private static native long nativeCreateBuffer(long handle, double distance, boolean bKeepHeight, double tolerance, boolean bIsGeodesic, boolean bClip);

    private static native long nativeCreateGeoPolyline3D();

    private static native Object[] nativeGetPart(long handle, int index);

    private static native int nativeGetPartCount(long handle);

    private static native double nativeGetSpaceLength(long handle, boolean bKeepHeight, double dThreshold);

    private static native double nativeGetSphereLength(long handle, double dThreshold);

    private static native boolean nativeInsertPart(long handle, int index, Object[] part);

    private static native boolean nativeRemovePart(long handle, int index);

    private static native boolean nativeReverse(long handle);

    private static native void nativeSetAltitude(long handle, double area);

    private static native void nativeSetPart(long handle, int index, Object[] part);
}
