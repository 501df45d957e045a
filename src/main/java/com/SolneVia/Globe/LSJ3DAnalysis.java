/*
 * Forwards spatial analysis requests to a native library through JNI. The caller supplies a native
 * context handle at construction. Each public method passes that handle, together with the
 * caller's native geometry or camera handles, to one static native function and returns what comes
 * back. Natives that return Object hand back result objects, which are cast to the matching result
 * class, with null passed through; length and intersection queries return primitives directly. The
 * class holds the context handle but has no code to release it, so the handle's owner must keep it
 * valid for the life of this object.
 */
package com.SolneVia.Globe;

/**   
 * 功    能：LSJ3DAnalysis
 *
 */    
public class LSJ3DAnalysis {
	/**
	 * Native context handle taken from the constructor and sent as the first argument of every
	 * native call.
	 */
	protected long mInnerObject = 0;

	public LSJ3DAnalysis(long lgc) {
		mInnerObject = lgc;
	}

	/**
	 * Each native below receives the context handle first; declaring its result as Object leaves
	 * the cast to the Java wrapper.
	 */
	private native static Object nativeComputeHorizonDistance(long hGlobeCtrl,
			long hGeoline, long hGeopoint3, boolean bspace);

	private native static Object nativeComputeTwoGeoPolylineDistance(
			long hGlobeCtrl, long hGeoline1, long hGeoline2, boolean bspace,
			boolean bShortestLen, double ddistThreashold);

	private native static Object nativeComputeVerticalDistance(long hGlobeCtrl,
			long hGeoline, long hGeopoint3, boolean bspace);

	private native static Object nativeDigFillAnalyse(long hGlobeCtrl,
			long hGeopolygon3, double depth, boolean bdig, double ddistance);

	private native static Object nativeFetchDigFillAnalyseResult(
			long hGlobeCtrl, double dheight);

	private native static Object nativeFetchNoSourceFloodAnalyseResult(
			long hGlobeCtrl, double dheight);

	private native static double nativeGetGroundLength1(long hGlobeCtrl,
			long hGeopoly, boolean baltitude, double dTestDistGap);

	private native static double nativeGetGroundLength2(long hGlobeCtrl,
			Object poly, long h3DObj, boolean baltitude, double dTestDistGap);

	private native static boolean nativeIsTwoGeoPolylineIntersect2D(
			long hGlobeCtrl, long hGeoline1, long hGeoline2);

	private native static Object nativeNoSourceFloodAnalyse(long hGlobeCtrl,
			long hGeopolygon3, double height, boolean bcnt, double interval);

	private native static Object nativeProfileAnalyse(long hGlobeCtrl,
			long hGeoline, long hcamera);

	/**
	 * hGeoline is the native line handle and hGeopoint3 the point handle. A null native result is
	 * returned as null; a non-null result of another type throws ClassCastException at the cast.
	 */
	public LSJLineHVDistanceResult getComputeHorizonDistance(long hGeoline,
			long hGeopoint3, boolean bflag) {
		Object obj;
		// bflag reaches the native as its bspace argument.
		obj = nativeComputeHorizonDistance(mInnerObject, hGeoline, hGeopoint3, bflag);
		if (obj != null)
			return (LSJLineHVDistanceResult) obj;
		else
			return null;
	}

	/**
	 * Both lines are native handles; bShortestLen and ddistThreashold reach the native unchanged.
	 * Null and the cast are handled as in getComputeHorizonDistance.
	 */
	public LSJ3DLineDistanceResult getComputeTwoGeoPolylineDistance(long hGeoline1,
			long hGeoline2, boolean bFlag, boolean bShortestLen,
			double ddistThreashold) {
		Object obj;
		obj = nativeComputeTwoGeoPolylineDistance(mInnerObject, hGeoline1, hGeoline2,
				bFlag, bShortestLen,ddistThreashold);
		if (obj != null)
			return (LSJ3DLineDistanceResult) obj;
		else
			return null;
	}

	/**
	 * Follows the same pattern as getComputeHorizonDistance but calls the vertical distance
	 * native; bflag is passed as the native bspace argument.
	 */
	public LSJLineHVDistanceResult getComputeVerticalDistance(long hGeoline,
			long hGeopoint3, boolean bflag) {
		Object obj;
		obj = nativeComputeVerticalDistance(mInnerObject, hGeoline, hGeopoint3, bflag);
		if (obj != null)
			return (LSJLineHVDistanceResult) obj;
		else
			return null;
	}

	/**
	 * Passes ht as the native depth and bcut as bdig, together with dist, and returns the dig-fill
	 * result object or null.
	 */
	public LSJDigFillAnalyseResult getDigFillAnalyse(long hGeopolygon3, double ht,
			boolean bcut, double dist) {
		Object obj;
		obj = nativeDigFillAnalyse(mInnerObject, hGeopolygon3, ht, bcut, dist);
		if (obj != null)
			return (LSJDigFillAnalyseResult) obj;
		else
			return null;
	}

	/**
	 * Calls a separate native that takes only the context handle and dh, so whatever it depends on
	 * comes through that handle; returns a dig-fill result or null.
	 */
	public LSJDigFillAnalyseResult getFetchDigFillAnalyseResult(double dh) {
		Object obj;
		obj = nativeFetchDigFillAnalyseResult(mInnerObject, dh);
		if (obj != null)
			return (LSJDigFillAnalyseResult) obj;
		else
			return null;
	}

	/**
	 * Like getFetchDigFillAnalyseResult, takes only the context handle and a height, and returns a
	 * flood result or null.
	 */
	public LSJNoSourceFloodAnalyseResult getFetchNoSourceFloodAnalyseResult(
			double dHeight) {
		Object obj;
		obj = nativeFetchNoSourceFloodAnalyseResult(mInnerObject, dHeight);
		if (obj != null)
			return (LSJNoSourceFloodAnalyseResult) obj;
		else
			return null;
	}

	/**
	 * Returns the native double as is; bcheck becomes the native baltitude flag and dToleranceDis
	 * its dTestDistGap.
	 */
	public double getGroundLength1(long hGeopoly, boolean bcheck, double dToleranceDis) {
		return nativeGetGroundLength1(mInnerObject, hGeopoly, bcheck, dToleranceDis);
	}

	/**
	 * Passes hCamera as an Object in the native poly slot and h as h3DObj; bcheck and
	 * dToleranceDis are mapped as in getGroundLength1.
	 */
	public double getGroundLength2(Object hCamera, long h, boolean bcheck,
			double dToleranceDis) {
		return nativeGetGroundLength2(mInnerObject, hCamera, h, bcheck,
				dToleranceDis);
	}

	/**
	 * Takes a wrapper rather than a raw handle and reads its mInnerObject, so a null polygon
	 * throws NullPointerException before any native call.
	 */
	public LSJNoSourceFloodAnalyseResult getNoSourceFloodAnalyse(
			LSJGeoPolygon3D polygon, double height, boolean bcnt,
			double interval) {
		Object obj;
		obj = nativeNoSourceFloodAnalyse(mInnerObject, polygon.mInnerObject,
				height, bcnt, interval);
		if (obj != null)
			return (LSJNoSourceFloodAnalyseResult) obj;
		else
			return null;
	}

	/**
	 * Sends a line handle and a camera handle, and returns the profile result object or null.
	 */
	public LSJProfileAnalyseResult getProfileAnalyse(long hGeoline, long hCamera) {
		Object obj;
		obj = nativeProfileAnalyse(mInnerObject, hGeoline, hCamera);
		if (obj != null)
			return (LSJProfileAnalyseResult) obj;
		else
			return null;
	}

	/**
	 * Returns the native boolean directly, so there is no null case to handle.
	 */
	public boolean isTwoGeoPolylineIntersect2D(long hGeoline1, long hGeoline2) {
		return nativeIsTwoGeoPolylineIntersect2D(mInnerObject, hGeoline1, hGeoline2);
	}
}
