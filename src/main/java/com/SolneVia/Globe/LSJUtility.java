package com.SolneVia.Globe;

/**
 * 工具类
 */
public class LSJUtility {


	/**
	 * 判断数据源是否支持地形
	 * @param strPath - 数据源路径
	 * @return true表示支持地形,false表示不支持
	 */
	public static boolean IsDatasetSupportTerrain(String strPath)
	{
		return nativeIsDatasetSupportTerrain(strPath);
	}

	/**
	 * 应用程序中重新调整DPI
	 * @param dpiX - DPI x值
	 * @param dpiY - DPI y值
	 */
	public static void UpdateDevDPIScale(float dpiX, float dpiY)
	{
		nativeUpdateDevDPIScale(dpiX, dpiY);
	}

	/**
	 * 释放CameraState指定的内存
	 * @param innerObject - 对象句柄
	 */
	public static void destroyCameraState(long innerObject) {
		// Frees the native memory behind the handle, which must not be used or freed again
		// afterwards.
		nativeDestroyCameraState(innerObject);
	}

	/**
	 * 获取要素类型
	 * @param innerObject - 对象句柄
	 * @return 要素类型
	 */
	public static EnumFeatureType getFeatureType(long innerObject) {
		// The native type code is converted through EnumFeatureType.valueOf.
		return EnumFeatureType.valueOf(nativeGetFeatureType(innerObject));
	}

	/**
	 * 获取KMZ文件的临时目录
	 * @param strKMZFilePath - kmz文件路径
	 * @return KMZ文件的临时目录
	 */
	public static String getKMZFileTempDir(String strKMZFilePath) {
		// Pairs with removeKMZFileTempDir, which takes the same KMZ path.
		return nativeGetKMZFileTempDir(strKMZFilePath);
	}

	/**
	 * 判断对象是否可见
	 * @param innerObject - 对象句柄
	 * @return true表示可见,false表示不可见
	 */
	public static boolean getRendererVisible(long innerObject) {
		// Takes a raw handle owned elsewhere, and the caller must keep that object alive for the
		// call.
		return nativeGetRendererVisible(innerObject);
	}

	/**
	 * 获取哈希码
	 * @param pcszValue - 字符串值
	 * @return 哈希码
	 */
	public static int getHashKey(String pcszValue) {
		// The hash is computed natively, so it need not match String.hashCode for the same text.
		return nativeGetHashKey(pcszValue);
	}

	/**
	 * 移除KMZ文件的临时目录
	 * @param strKMZFilePath - kmz文件路径
	 */
	public static void removeKMZFileTempDir(String strKMZFilePath) {
		nativeRemoveKMZFileTempDir(strKMZFilePath);
	}

	/**
	 * 设置对象是否可见
	 * @param innerObject - 对象句柄
	 * @param visible - true表示可见,false表示不可见
	 */
	public static void setRendererVisible(long innerObject, boolean visible) {
		nativeSetRendererVisible(innerObject, visible);
	}



	private static native boolean nativeIsDatasetSupportTerrain(String pszDatasetPath);

	private static native void nativeUpdateDevDPIScale(float fX, float fY);

	private static native void nativeDestroyCameraState(long cameraState);
	private static native int nativeGetFeatureType(long nativeHandle);
	private static native int nativeGetHashKey(String pcszValue);
	private static native String nativeGetKMZFileTempDir(String pcszKMZFilePath);
	private static native boolean nativeGetRendererVisible(long nativeHandle);
	private static native void nativeRemoveKMZFileTempDir(String kmzFilePath);
	private static native void nativeSetRendererVisible(long nativeHandle, boolean visible);

}
