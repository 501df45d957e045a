/*
 * Wraps a native 3D polygon made of parts, each part an LSJPoint3d array, with handle-based calls
 * to add, insert, replace, remove, read and clear parts, plus area and altitude calls. A
 * constructor creates, copies or adopts a handle and then calls nativeAddRef when the handle is
 * nonzero. clone relies on the copy constructor to get a separate native copy.
 */
package com.SolneVia.Globe;

public class LSJGeoPolygon3D extends LSJGeometry {

    public LSJGeoPolygon3D() {
        mInnerObject = nativeCreateGeoPolygon3D();
        nativeAddRef(mInnerObject);
    }

    public int addPart(LSJPoint3d[] part) {
        // Returns the int produced by the native side unchanged. The part array is not checked on
        // the Java side.
        return nativeAddPart(mInnerObject, part);
    }

    public void clear() {
        nativeClear(mInnerObject);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new LSJGeoPolygon3D(this);
    }

    public LSJGeoPolyline3D convertToGeoPolyline3D() {
        // The handle from the native conversion is wrapped with managed=false, so the new polyline
        // adopts that handle rather than copying it. If the handle is 0, the polyline stays empty
        // and nativeAddRef is skipped.
        long handle = nativeConvertToGeoPolyline3D(mInnerObject);
        LSJGeoPolyline3D line = new LSJGeoPolyline3D(handle, false);
        return line;
    }

    public double getArea() {
        return nativeGetArea(mInnerObject);
    }

    public LSJPoint3d[] getPart(int index) {
        Object obj = nativeGetPart(mInnerObject, index);
        // A null native result maps to null. Otherwise the runtime array type must be LSJPoint3d[]
        // for the cast to succeed.
        if (null != obj) {
            LSJPoint3d[] parts = ((LSJPoint3d[]) obj);
            return parts;
        }
        return null;
    }

    public int getPartCount() {
        return nativeGetPartCount(mInnerObject);
    }

    public boolean insertPart(int index, LSJPoint3d[] part) {
        return nativeInsertPart(mInnerObject, index, part);
    }

    public boolean removePart(int index) {
        return nativeRemovePart(mInnerObject, index);
    }

    public void setAltitude(double area) {
        nativeSetAltitude(mInnerObject, area);
    }

    public void setPart(int index, LSJPoint3d[] part) {
        nativeSetPart(mInnerObject, index, part);
    }

    protected LSJGeoPolygon3D(long inner, boolean managed) {
        // managed=true copies the given native polygon, so this wrapper owns an independent
        // object. managed=false, as used by LSJGeoPolyline3D when it returns polygons, adopts the
        // handle directly.
        if (managed) {
            if (inner != 0L) {
                mInnerObject = nativeCopyGeoPolygon3D(inner);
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

    public LSJGeoPolygon3D(LSJGeoPolygon3D other) {
        // A null source, or one with handle 0, yields a new empty native polygon instead of a
        // copy, and nativeAddRef then runs unconditionally.
        if (other == null) {
            mInnerObject = nativeCreateGeoPolygon3D();
        } else {
            if (other.mInnerObject == 0L) {
                mInnerObject = nativeCreateGeoPolygon3D();
            } else {
                mInnerObject = nativeCopyGeoPolygon3D(other.mInnerObject);
            }
        }
        nativeAddRef(mInnerObject);
    }

    private static native int nativeAddPart(long handle, LSJPoint3d[] part);

    private static native void nativeAddRef(long handle);

    private static native void nativeClear(long handle);

    private static native long nativeConvertToGeoPolyline3D(long handle);

    private static native long nativeConvertToGeoWater(long handle);

    private static native long nativeCopyGeoPolygon3D(long handle);

    private static native long nativeCreateGeoPolygon3D();

    private static native double nativeGetArea(long handle);

    private static native LSJPoint3d[] nativeGetPart(long handle, int index);

    private static native int nativeGetPartCount(long handle);

    private static native boolean nativeInsertPart(long handle, int index, LSJPoint3d[] part);

    private static native boolean nativeRemovePart(long handle, int index);

    private static native void nativeSetAltitude(long handle, double area);

    private static native boolean nativeSetPart(long handle, int index, LSJPoint3d[] part);
}
