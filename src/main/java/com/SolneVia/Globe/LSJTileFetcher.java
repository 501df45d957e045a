package com.SolneVia.Globe;

/**
 * 请求瓦片
 */
public class LSJTileFetcher {

	/**
	 * 从影像夹加载瓦片
	 * @param path - mbtiles路径
	 * @param level - 层级
	 * @param column - 列
	 * @param row - 行
	 * @param isMapNik - 是否NosBlockType（MapNik / Osgearth）
	 * @return 从影像夹加载瓦片结果
	 */
	public static LSJFetchTileResult fetchTileFromRaster(String path, int level, int column, int row,
														 int isMapNik){
		// isMapNik is passed as an int flag, not a boolean.
		Object result = nativeFetchTileFromRaster(path, level, column, row, isMapNik);

		// A null result stays null, while a non-null result of another type throws
		// ClassCastException.
		return result != null ? (LSJFetchTileResult)result : null;
	}

	/**
	 * 从WMS、EMS中加载瓦片
	 * @param serverUrl - 服务器URL
	 * @param layers - layer名称
	 * @param z - Z一般为层级
	 * @param x - X
	 * @param y - Y
	 * @param resWidth - 宽度
	 * @param resHeight - 高度
	 * @param mapSpatialLeft - 地图坐标格网系统
	 * @param mapSpatialBottom - 地图坐标格网系统
	 * @param mapSpatialRight - 地图坐标格网系统
	 * @param mapSpatialTop - 地图坐标格网系统
	 * @return 从WMS、EMS中加载瓦片结果
	 */
	public static LSJFetchTileResult fetchWMTile(String serverUrl, String layers, int z, int x, int y,
												 int resWidth, int resHeight, int mapSpatialLeft,
												 int mapSpatialBottom, int mapSpatialRight, int mapSpatialTop){
		// The map bounds are passed as int values.
		Object result = nativeFetchWMTile(serverUrl, layers, z, x, y, resWidth, resHeight, mapSpatialLeft,
				mapSpatialBottom, mapSpatialRight, mapSpatialTop);

		return result != null ? (LSJFetchTileResult)result : null;
	}

	/**
	 * 判断是否使用本地缓存
	 * @return true表示使用,false表示不使用
	 */
	public static boolean isLocalCacheUsed() {
		// Static and not tied to any fetch call; it reads the setting that setLocalCacheUsed
		// writes.
		return nativeIsLocalCacheUsed();
	}

	/**
	 * 设置使用缓存
	 * @param isLocalCacheUsed - true表示使用，false表示不使用
	 */
	public static void setLocalCacheUsed(boolean isLocalCacheUsed) {
		// Applies to every later fetch through this class, since neither fetch method takes its
		// own cache flag.
		nativeSetLocalCacheUsed(isLocalCacheUsed);
	}

	private static native Object nativeFetchTileFromRaster(String path, int level, int column, int row,
														   int isMapNik);
	private static native Object nativeFetchWMTile(String serverUrl, String layers, int z, int x, int y,
												   int resWidth, int resHeight, int mapSpatialLeft,
												   int mapSpatialBottom, int mapSpatialRight, int mapSpatialTop);
	private static native boolean nativeIsLocalCacheUsed();
	private static native void nativeSetLocalCacheUsed(boolean isLocalCacheUsed);

}
