/*
 * Drives a native tile download job through a long handle. The job is configured with an LRC
 * source (setLrcPath or setLrcParam), a level and rectangle range, and an MBTiles output path,
 * then started with downloadToMBT. Once running it can be paused, resumed or cancelled, or asked
 * for its total tile count. Progress reaches Java through the static FireOnTileDownload, which
 * forwards to the listener of the downloader held in the static m_curTileDownloader.
 */
package com.SolneVia.Globe;

/**
 * 瓦片下载器
 */
public class LSJTileDownloader {

	/**
	 * 构造函数
	 */
	public LSJTileDownloader() {
		// The public constructor owns the new native downloader, so destroy will free it.
		this.mInnerObject = nativeCreateTileDownloader();
		this.mDisposable = true;
	}


	/**
	 * 判断是否相同的InnerObject
	 * @param obj - 对象
	 * @return true表示相同,false表示不相同
	 */
	public boolean IsSameInnerObject(LSJTileDownloader obj){
		// Compares handles only. obj must not be null.
		return this.mInnerObject == obj.mInnerObject;
	}

	/**
	 * 获取总瓦片数
	 * @return 总瓦片数
	 */
	public long CalcTotalTiles()
	{
		return nativeCalcTotalTiles( mInnerObject );
	}

	/**
	 * 取消当前的下载。
	 * @return true表示成功
	 */
	public boolean Cancel()
	{
		return nativeCancel( mInnerObject );
	}

	/**
	 * 退出挂起状态，继续进行下载。
	 * @return true表示成功
	 */
	public boolean Coninue()
	{
		return nativeConinue( mInnerObject );
	}

	/**
	 * 是否是挂起状态。
	 * @return true表示当前瓦片下载处于挂起状态
	 */
	public boolean IsPause()
	{
		return nativeIsPause( mInnerObject );
	}

	/**
	 * 挂起当前的下载。
	 * @return true表示成功
	 */
	public boolean Pause()
	{
		return nativePause( mInnerObject );
	}

	protected void destroy() {
		if (this.mDisposable) {
			nativeDestroy(this.mInnerObject);
		}
		this.mInnerObject = 0;
	}

	/**
	 * 启动下载并保存到mbtiles文件
	 * @param usingCache - 是否使用缓存
	 * @return 下载结果
	 */
	public long downloadToMBT( boolean usingCache ){
		// Stores this instance in the static m_curTileDownloader before the native call, so any
		// FireOnTileDownload call routes progress to this object's listener. Starting another
		// downloader later redirects progress to that one. The same handle is passed both as the
		// job and as its owner.
		m_curTileDownloader = this;
		return nativeDownloadToMBT( this.mInnerObject, this.mInnerObject, usingCache );
	}


	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	/**
	 * 设置下载的层级范围和矩形范围
	 */
	public void setDownloadRange( int startLevel, int endLevel, double leftTop_x, double leftTop_y, double rightBottom_x, double rightBottom_y ){
		nativeSetDownloadRange(mInnerObject, startLevel, endLevel, leftTop_x, leftTop_y, rightBottom_x, rightBottom_y);
	}

	/**
	 * 设置下载用的参数
	 * @param param
	 */
	public void setLrcParam( LSJLRCParam param ){
		// Unpacks the parameter object field by field, so param and its m_rcBounds must not be
		// null. The rectangle edges go in left, top, right, bottom order.
		nativeSetLrcParam(
				this.mInnerObject,
				param.m_strNetPath,
				param.m_rcBounds.left,  // 最小的经纬度范围
				param.m_rcBounds.top,
				param.m_rcBounds.right,
				param.m_rcBounds.bottom,
				param.m_nBeginLevel, // 开始裁切的级别
				param.m_nEndLevel,    //结束级别，闭区间
				param.m_nLevelDiff,  // 级差
				param.m_nSampleSize, // 影像裁切的大小
				param.m_strName,  // lrc名称
				param.m_strDataVersion, // lrc中的版本，如果为空则不在lrc写入此字段
				param.m_strTileRowDir,  // lrc中的行优先顺序
				param.m_strTileFileExt, // lrc中的瓦片文件的扩展名
				param.m_strGridType,   // lrc中的瓦片格网类型
				param.m_strMapSpaceType, // lrc中的地图坐标格网系统
				param.m_strServerParts,
				param.m_strUrlParamOrder, // 自定义URL参数次序
				param.m_strLuaContent,
				param.m_strHttpHeadUserAgent, // (可选) HTTP Head的: User-Agent
				param.m_arryHttpHeaders,
				param.m_bCacheUsing
		);
	}

	/**
	 * 设置lrc文件
	 * @param lrcPath
	 */
	public void setLrcPath( String lrcPath ){
		nativeSetLrcPath(this.mInnerObject, lrcPath);
	}

	/**
	 * 设置瓦片保存的路径及瓦片的名字
	 * 如F:/2.1、F:/2.2
	 * @param strMBTPath　瓦片路径
	 */
	public void setMBTPath(String strMBTPath){
		nativeSetMBTPath(this.mInnerObject, strMBTPath);
	}

	public void setOnProgressEvent( LSJMap2DControl.IProgressEvent progressEvent ){
		// Kept on the instance. It receives progress only while this instance is
		// m_curTileDownloader.
		iProgressEvent = progressEvent;
	}

	/**
	 * 回调函数
	 * @param objID
	 * @param progress
	 */
	public static void FireOnTileDownload( long objID, float progress){
		// Does nothing if no download has been started or the current downloader has no listener.
		// Progress always goes to m_curTileDownloader.
		if( m_curTileDownloader != null ){
			if( m_curTileDownloader.iProgressEvent != null ){
				m_curTileDownloader.iProgressEvent.onProgressInfo(progress, "" );
			}
		}
	}

	protected boolean mDisposable = false;
	protected long mInnerObject = 0;

	/**
	 * Shared by all instances. It is set by downloadToMBT and read by FireOnTileDownload, and
	 * nothing here clears it, so it keeps pointing at the last downloader started.
	 */
	public static LSJTileDownloader m_curTileDownloader;

	// 进度回调
	LSJMap2DControl.IProgressEvent iProgressEvent = null;


	private static native long nativeCreateTileDownloader();
	private static native void nativeDestroy(long handle);
	private static native long nativeCalcTotalTiles(long handle);
	private static native boolean nativeCancel(long handle);
	private static native boolean nativeConinue(long handle);
	private static native boolean nativeIsPause(long handle);
	private static native boolean nativePause(long handle);

	/**
	 * handle and ownerHandle receive the same value from downloadToMBT.
	 */
	private static native long nativeDownloadToMBT(long handle, long ownerHandle, boolean usingCache );
	private static native boolean nativeSetDownloadRange( long handle, int startLevel, int endLevel, double leftTop_x, double leftTop_y, double rightBottom_x, double rightBottom_y );
	private static native void nativeSetLrcParam(
			long handle,
			String netPath,
			double minGeoX,
			double maxGeoX,
			double minGeoY,
			double maxGeoY,
			int beginLevel,
			int endLevel,
			int levelDiff,
			int sampleSize,
			String name,
			String dataVersion,
			String tileRowDir,
			String tileFileExt,
			String gridType,
			String mapSpaceType,
			String serverParts, // =JoinByDone [@X@] [@Y@] [@L@]
			String urlParamOrder, // {x}{y}{l} / {c}{r}{L} / {column}{row}{LOD} 等
			String luaContent,
			String httpHeadUserAgent, // (可选) HTTP Head的: User-Agent
			String [] httpHeaders,
			boolean cacheUsing
	);
	private static native void nativeSetLrcPath( long handle, String lrcPath );
	private static native void nativeSetMBTPath( long handle, String MBTPath );


	// 创建自身事件接收器
	public static native long nativeNewSelfEventHandle(LSJTileDownloader self);
}
