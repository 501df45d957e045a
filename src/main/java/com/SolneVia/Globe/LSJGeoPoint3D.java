/*
 * Wraps a native 3D point through the inherited handle mInnerObject and forwards getters and
 * setters to native code, either for the whole position or for a single axis. Constructors create
 * a fresh native point, copy another one, or adopt a given handle. Each of them then registers the
 * handle with nativeAddRef when it is nonzero.
 */
package com.SolneVia.Globe;

public class LSJGeoPoint3D extends LSJGeometry {

    public LSJGeoPoint3D() {
        mInnerObject = nativeCreateGeoPoint3D();
        nativeAddRef(mInnerObject);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new LSJGeoPoint3D(this);
    }

    public LSJPoint3d getPosition() {
        Object obj = nativeGetPosition(mInnerObject);
        // The native call returns an untyped Object. A null result is passed straight through, and
        // anything other than an LSJPoint3d would fail the cast with ClassCastException.
        if (null != obj) {
            LSJPoint3d point = ((LSJPoint3d) obj);
            return point;

        }
        return null;
    }

    public double getX() {
        return nativeGetX(mInnerObject);
    }

    public double getY() {
        return nativeGetY(mInnerObject);
    }

    public double getZ() {
        return nativeGetZ(mInnerObject);
    }

    public void setPosition(double dX, double dY, double dZ) {
        nativeSetPosition(mInnerObject, dX, dY, dZ);
    }

    public void setX(double value) {
        nativeSetX(mInnerObject, value);
    }

    public void setY(double value) {
        nativeSetY(mInnerObject, value);

    }

    public void setZ(double value) {
        nativeSetZ(mInnerObject, value);

    }

    public LSJGeoPoint3D(double dX, double dY, double dZ) {
        mInnerObject = nativeCreateGeoPoint3D();
        // The native point is created and registered first, and then all three coordinates are
        // written in one native call instead of three axis setters.
        nativeAddRef(mInnerObject);
        nativeSetPosition(mInnerObject, dX, dY, dZ);
    }

    protected LSJGeoPoint3D(long inner, boolean managed) {
        // Example: managed=true with inner=h stores a new native copy of h, managed=true with
        // inner=0 leaves the wrapper at handle 0 and skips nativeAddRef, and managed=false stores
        // h itself.
        if (managed) {
            if (inner != 0L) {
                mInnerObject = nativeCopyGeoPoint3D(inner);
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

    public LSJGeoPoint3D(LSJGeoPoint3D other) {
        // A null source, or one holding handle 0, gets a freshly created native point rather than
        // a copy. nativeAddRef then runs without a zero check.
        if (other == null) {
            mInnerObject = nativeCreateGeoPoint3D();
        } else {
            if (other.mInnerObject == 0L) {
                mInnerObject = nativeCreateGeoPoint3D();
            } else {
                mInnerObject = nativeCopyGeoPoint3D(other.mInnerObject);
            }
        }
        nativeAddRef(mInnerObject);
    }

    private static native void nativeAddRef(long handle);
    private static native long nativeCopyGeoPoint3D(long handle);
    private static native long nativeCreateGeoPoint3D();
    private static native Object nativeGetPosition(long handle);
    private static native double nativeGetX(long handle);
    private static native double nativeGetY(long handle);
    private static native double nativeGetZ(long handle);
    private static native void nativeSetPosition(long handle, double x, double y, double z);
    private static native void nativeSetX(long handle, double x);
    private static native void nativeSetY(long handle, double y);
    private static native void nativeSetZ(long handle, double z);
}
