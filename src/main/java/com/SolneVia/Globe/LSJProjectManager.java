/*
 * Static facade over native projection management. Point methods read x and y from the input, hand
 * them to a native call, and cast the returned object to LSJPoint2d, passing a native null through
 * as null. The one-argument forward and inverse name no coordinate system, while their overloads
 * and transform pass one as an int code.
 */
package com.SolneVia.Globe;

public class LSJProjectManager {
	public static int addProject(String prjPath) {
		return nativeAddProject(prjPath);
	}

	public static LSJPoint2d forward(LSJPoint2d point) {
		// The input point is only read, never changed, and the result is a separate object built
		// by native code.
		Object obj = nativeForward1(point.x, point.y);
		if (obj != null) {
			return (LSJPoint2d)obj;
		} else {
			return null;
		}
	}

	public static void initialize() {
		nativeInitialize();
	}

	public static LSJPoint2d inverse(LSJPoint2d point) {
		Object obj = nativeInverse1(point.x, point.y);
		if (obj != null) {
			return (LSJPoint2d)obj;
		} else {
			return null;
		}
	}

	public static boolean removePorject(int eCS) {
		return nativeRemovePorject(eCS);
	}

	public static boolean setCurProject(int eCS) {
		return nativeSetCurProject(eCS);
	}

	public static LSJPoint2d transform(LSJPoint2d point, int eFromCS, int eToCS) {
		// The source code comes before the target here, the opposite of LSJPrjUtility.transform.
		Object obj = nativeTransform(point.x, point.y, eFromCS, eToCS);
		if (obj != null) {
			return (LSJPoint2d)obj;
		} else {
			return null;
		}
	}

	public static LSJPoint2d forward(LSJPoint2d point, int eFromCS) {
		// Unlike forward(point), this overload passes eFromCS on to the native call.
		Object obj = nativeForward2(point.x, point.y, eFromCS);
		if (obj != null) {
			return (LSJPoint2d)obj;
		} else {
			return null;
		}
	}

	public static LSJPoint2d inverse(LSJPoint2d point, int eFromCS) {
		Object obj = nativeInverse2(point.x, point.y, eFromCS);
		if (obj != null) {
			return (LSJPoint2d)obj;
		} else {
			return null;
		}
	}

	private static native int  nativeAddProject(String prjPath);
	private static native Object nativeForward1(double x, double y);
	private static native Object nativeForward2(double x, double y, int eFromCS);
	private static native void nativeInitialize();
	private static native Object nativeInverse1(double x, double y);
	private static native Object nativeInverse2(double x, double y, int eFromCS);
	private static native boolean  nativeRemovePorject(int eCS);
	private static native boolean  nativeSetCurProject(int eCS);
	private static native Object nativeTransform(double x, double y, int eFromCS, int eToCS);
}
