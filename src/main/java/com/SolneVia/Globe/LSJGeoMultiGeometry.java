/*
 * Wraps a native multi-geometry container behind the inherited handle mInnerObject and forwards
 * each call to a private static native method with that handle. Every constructor creates, copies
 * or adopts a native object and then registers any nonzero handle with nativeAddRef. clone goes
 * through the copy constructor, so a clone gets its own native copy.
 */
package com.SolneVia.Globe;

public class LSJGeoMultiGeometry extends LSJGeometry {

    public LSJGeoMultiGeometry() {
        mInnerObject = nativeCreateGeoMultiGeometry();
        nativeAddRef(mInnerObject);
    }

    public void addGeometry(LSJGeometry geometry) {
        // A null argument is silently ignored rather than passed to native code.
        if (geometry != null) {
            nativeAddGeometry(mInnerObject, geometry.mInnerObject);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new LSJGeoMultiGeometry(this);
    }

    public long getCount() {
        return nativeGetCount(mInnerObject);
    }

    public LSJGeometry getSubGeometry(long index) {
        long inner = nativeGetSubGeometry(mInnerObject, index);
        // The raw sub-geometry handle is not wrapped here but handed to
        // LSJGeometry.CreateManagedInstance to build the returned object.
        return LSJGeometry.CreateManagedInstance(inner);
    }

    protected LSJGeoMultiGeometry(long inner, boolean managed) {
        // managed=true with inner=h stores a new native copy of h, managed=true with inner=0 stays
        // 0 and skips nativeAddRef, and managed=false keeps h itself.
        if (managed) {
            if (inner != 0L) {
                mInnerObject = nativeCopyGeoMultiGeometry(inner);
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

    public LSJGeoMultiGeometry(LSJGeoMultiGeometry other) {
        if (other == null) {
            mInnerObject = nativeCreateGeoMultiGeometry();
        } else {
            if (other.mInnerObject == 0L) {
                mInnerObject = nativeCreateGeoMultiGeometry();
            } else {
                mInnerObject = nativeCopyGeoMultiGeometry(other.mInnerObject);
            }
        }
        nativeAddRef(mInnerObject);
    }

    private static native void nativeAddGeometry(long handle, long geometry);
    private static native void nativeAddRef(long handle);
    private static native long nativeCopyGeoMultiGeometry(long handle);
    private static native long nativeCreateGeoMultiGeometry();
    private static native long nativeGetCount(long handle);
    private static native long nativeGetSubGeometry(long handle, long index);
}
