/*
 * Static entry points that load features from a file, save features to a file in a named format
 * with an attribute export type, and run a vector conversion from an input path to an output path
 * over a minimum and maximum zoom. Each one passes its work to native code.
 */
package com.SolneVia.Globe;

public class LSJDataStorageUtility
{
	/**
	 * Loads these native libraries in this order when the class is initialized, before any native
	 * method here can run. A missing library makes initialization fail with UnsatisfiedLinkError.
	 */
	static
	{
		System.loadLibrary("proj");
		System.loadLibrary("Common");
		System.loadLibrary("Feature");
		System.loadLibrary("VectorDataAccessor");
		System.loadLibrary("LgdAccessorPlugin");
		System.loadLibrary("KmlAccessorPlugin");
		System.loadLibrary("GOVectorAccessorPlugin");
		System.loadLibrary("Toolkit");
		System.loadLibrary("VecTileMaker");
		System.loadLibrary("LSCWrap");
	}
	
	public static LSJFeatures loadFeatures(String file)
	{
		long features = nativeLoadFeatures(file);
		// A zero handle means nothing was loaded, and the method returns null.
		if (features == 0L)
			return null;
		return new LSJFeatures(features);
	}
	
	public static boolean saveFeatures(LSJFeatures features, String fileName, String format, int exportAttrType)
	{
			// Sends the features' handle with 0 as the dataset argument; null features throw
			// NullPointerException.
			return nativeSaveFeatures(features.mInnerObject, 0, fileName, format, exportAttrType);
	}

	public static boolean vector2MVT(String input, String output, int nMinzoom, int nMaxzoom, boolean bPointBounds, boolean bFilterInvalid)
	{
		return nativeVector2MVT(input, output, nMinzoom, nMaxzoom, bPointBounds, bFilterInvalid);
	}

	private static native long nativeLoadFeatures(String file);
	
	private static native boolean nativeSaveFeatures(long features,long dataset, String fileName, String format, int exportAttrType);

	private static native boolean nativeVector2MVT(String input, String output, int nMinzoom, int nMaxzoom, boolean bPointBounds, boolean bFilterInvalid);
}
