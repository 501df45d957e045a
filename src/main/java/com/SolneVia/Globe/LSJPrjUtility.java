/*
 * Static bridge to native projection routines. Each method forwards plain numbers and returns the
 * native result cast to LSJProTransResult, or null when native code returns null.
 */
package com.SolneVia.Globe;

public class LSJPrjUtility {
     //获取类型为nSpaceType的一个投影ID
	public static int createPrjID(String pPosPrj, int nSpaceType) {
		// pPosPrj and nSpaceType go straight to native code, and its integer ID is returned
		// unchanged.
		return nativeCreatePrjID(pPosPrj, nSpaceType);
	}

	//经度纬度到投影坐标转换，nProjectType传入经度纬度的工程号
	public static LSJProTransResult forward(double dblLong, double dblLat, int nProjectType) {
		Object obj = nativeForward(dblLong, dblLat, nProjectType);
		if (obj != null) {
			return (LSJProTransResult)obj;
		} else {
			return null;
		}
	}

	//投影坐标到经度纬度转换，nProjectType传入投影坐标的工程号
	public static LSJProTransResult inverse(double dblX, double dblY, int nProjectType) {
		Object obj = nativeInverse(dblX, dblY, nProjectType);
		if (obj != null) {
			return (LSJProTransResult)obj;
		} else {
			return null;
		}
	}

	//投影坐标转换
	public static LSJProTransResult transform(double dblX, double dblY, int nProjectTo, int nProjectFrom) {
		// The target project comes first and the source project second, matching nProjectTo and
		// nProjectFrom; LSJProjectManager.transform takes them in the opposite order.
		Object obj = nativeTransform(dblX, dblY, nProjectTo, nProjectFrom);
		if (obj != null) {
			return (LSJProTransResult)obj;
		} else {
			return null;
		}
	}

	private static native int  nativeCreatePrjID(String pPosPrj, int nSpaceType);
	private static native Object nativeForward(double dblLong,double dblLat, int nProjectType);
	private static native Object nativeInverse(double dblX, double dblY, int nProjectType);
	private static native Object nativeTransform(double dblX, double dblY, int nProjectTo, int nProjectFrom);
}
