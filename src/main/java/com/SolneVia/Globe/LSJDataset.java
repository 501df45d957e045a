/*
 * Wraps a native dataset through a long handle and passes open, close, save, naming and metadata
 * calls to static native methods. createInstance is the factory the other wrappers use: it checks
 * the native type and returns a feature, network or plain dataset wrapper. Handles taken through
 * the protected constructor are borrowed, so destroy, also called from finalize, clears the handle
 * and frees the native object only when mDisposable is set.
 */
package com.SolneVia.Globe;

public class LSJDataset
{
	/**
	 * Set when this wrapper owns the native dataset and must free it; both constructors here leave
	 * it false.
	 */
	protected boolean	mDisposable = false;
	protected long		mInnerObject = 0L;
	
	public LSJDataset()
	{
		mInnerObject = 0;
		mDisposable = false;
	}
	
	/**
	 * 创建数据集方法
	 * @param handle
	 * @return
	 */
	protected static LSJDataset createInstance(final long handle)
	{
		// A zero handle means no dataset and yields null rather than an empty wrapper.
		if (handle == 0)
			return null;
			
		// The feature test runs first, so a handle that passes it is wrapped as a feature dataset
		// even if the network test would also pass. A handle that passes neither test becomes a
		// plain LSJDataset.
		if (nativeIsFeatureDataset(handle))
		{
			return new LSJFeatureDataset(handle);
		}
		else if (nativeIsNetworkDataset(handle))
		{
			return new LSJNetworkDataset(handle);
		}
		else
			return new LSJDataset(handle);
	}
	
	/**
	 * 获取此内部指针是否相同
	 *
	 * @return true表示相同，false表示不同
	 */
	public boolean IsSameInnerObject(LSJDataset obj)
	{
		// Handle comparison: true for two wrappers over one native dataset. A null argument throws
		// NullPointerException.
		return mInnerObject == obj.mInnerObject;
	}
	
	/**
	 * 功能：数据集关闭
	 *
	 */
	public void close()
	{
		nativeClose(mInnerObject);
	}
	
	protected void destroy()
	{
		if (mDisposable)
			nativeDestroy(mInnerObject);
		
		mInnerObject = 0;
	}
	
	protected void finalize() throws Throwable
	{
		destroy();
		super.finalize();
	}
	
	/**
	 * getAlias
	 *
	 * @return 返回别称
	 */
	public String getAlias()
	{
		return nativeGetAlias(mInnerObject);
	}
	
	/**
	 * 返回要素数据集的范围
	 *
	 * @return 范围
	 */
	public LSJRect2d getBounds()
	{
		// Native code returns an Object. Null passes through, and anything other than an LSJRect2d
		// would throw ClassCastException at the cast.
		Object value = nativeGetBounds(mInnerObject);
		if (value != null)
			return (LSJRect2d)value;
		
		return null;
	}
	
	/**
	 * 返回标题
	 *
	 * @return 标题
	 */
	public String getCaption()
	{
		return nativeGetCaption(mInnerObject);
	}
	
	/**
	 * 功能：获取数据集路径
	 *
	 * @return 路径名
	 *
	 */
	public String getDataPath()
	{
		return nativeGetDataPath(mInnerObject);
	}
	
	/**
	 * 功能：获取数据集所属的数据源
	 *
	 * @return 数据源
	 *
	 */
	public LSJDataSource getDataSource()
	{
		// Always wraps the returned handle as a borrowed LSJDataSource, even when the handle is
		// zero, so callers get a wrapper rather than null.
		return new LSJDataSource(nativeGetDataSource(mInnerObject));
	}
	
	/**
	 * 功能：获取数据空间参考类型
	 *
	 * @return 参考类型
	 *
	 */
	public EnumGeoReferenceType getGeoReferenceType()
	{
		return EnumGeoReferenceType.valueOf(nativeGetGeoReferenceType(mInnerObject));
	}
	
	/**
	 * 返回地理坐标范围
	 *
	 * @return 地理坐标范围
	 */
	public LSJRect2d getLatLonBounds()
	{
		Object value = nativeGetLatLonBounds(mInnerObject);
		if (value != null)
			return (LSJRect2d)value;
		
		return null;
	}
	
	/**
	 * 返回要素数据集名称
	 *
	 * @return 要素数据集名称
	 */
	public String getName()
	{
		return nativeGetName(mInnerObject);
	}
	
	/**
	 * 功能：获取数据集的类型
	 *
	 * @return 数据类型
	 *
	 */
	public EnumDatasetType getType()
	{
		// The int type code from native code is mapped through the enum's valueOf.
		return EnumDatasetType.valueOf(nativeGetType(mInnerObject));
	}
	
	/**
	 * 功能：获取数据是否关闭保存
	 *
	 * @return true 表示保存，false 表示不保存
	 *
	 */
	public boolean isCloseSaved()
	{
		return nativeIsCloseSaved(mInnerObject);
	}
	
	/**
	 * 功能：判断数据集是否为要素类型数据集
	 *
	 * @return true 表示为要素数据集，false 表示不是
	 *
	 */
	public boolean isFeatureDataset()
	{
		// This is the same native test that createInstance uses to pick the feature wrapper.
		return nativeIsFeatureDataset(mInnerObject);
	}
	
	/**
	 * 功能：判断数据集是否为网络数据集类型
	 *
	 * @return true 表示为网络数据集，false 表示不是
	 *
	 */
	public boolean isNetworkDataset()
	{
		return nativeIsNetworkDataset(mInnerObject);
	}
	
	/**
	 * 功能：判断数据集是否已经打开
	 *
	 * @return true 表示已经打开，false 表示没有
	 *
	 */
	public boolean isOpened()
	{
		return nativeIsOpened(mInnerObject);
	}
	
	/**
	 * 功能：数据集打开
	 *
	 * @return true 表示成功，false 表示失败
	 *
	 */
	public boolean open()
	{
		// Returns the native success flag; isOpened reports the resulting state.
		return nativeOpen(mInnerObject);
	}
	
	/**
	 * 功能：保存数据集
	 *
	 * @return true 表示保存成功，false 表示失败
	 *
	 */
	public boolean save()
	{
		return nativeSave(mInnerObject);
	}
	
	/**
	 * 功能：以指定文件名称和路径另存数据集
	 *
	 * @param fileName
	 *            文件名
	 *
	 * @return true 表示保存成功，false 表示保存失败
	 *
	 */
	public boolean saveAs(String fileName)
	{
		return nativeSaveAs(mInnerObject, fileName);
	}
	
	/**
	 * setAlias
	 *
	 * @param aliasName
	 *            设置别称
	 */
	public void setAlias(String aliasName)
	{
		nativeSetAlias(mInnerObject, aliasName);
	}
	
	/**
	 * 设置标题
	 *
	 * @param caption
	 *            输入要输入的标题
	 */
	public void setCaption(String caption)
	{
		nativeSetCaption(mInnerObject, caption);
	}
	
	/**
	 * 功能：设置数据集是否保存
	 *
	 * @param closeSaved
	 *            输入是否保存的bool值
	 *
	 */
	public void setCloseSaved(boolean closeSaved)
	{
		nativeSetCloseSaved(mInnerObject, closeSaved);
	}

	/*
	 * call protected constructor in cxx
	 */
	protected LSJDataset(long innerObject)
	{
		// Borrowed handle: native code keeps ownership.
		mInnerObject = innerObject;
		mDisposable = false;
	}

	private static native void nativeClose(long innerObject);

	private static native void nativeDestroy(long innerObject);

	private static native String nativeGetAlias(long innerObject);

	private static native Object nativeGetBounds(long innerObject);

	private static native String nativeGetCaption(long innerObject);

	private static native String nativeGetDataPath(long innerObject);

	private static native long nativeGetDataSource(long innerObject);

	private static native int nativeGetGeoReferenceType(long innerObject);

	private static native Object nativeGetLatLonBounds(long innerObject);

	private static native String nativeGetName(long innerObject);

	private static native int nativeGetType(long innerObject);

	private static native boolean nativeIsCloseSaved(long innerObject);

	private static native boolean nativeIsFeatureDataset(long innerObject);

	private static native boolean nativeIsNetworkDataset(long innerObject);

	private static native boolean nativeIsOpened(long innerObject);

	private static native boolean nativeOpen(long innerObject);

	private static native boolean nativeSave(long innerObject);

	private static native boolean nativeSaveAs(long innerObject, String fileName);

	private static native void nativeSetAlias(long innerObject, String aliasName);

	private static native void nativeSetCaption(long innerObject, String caption);

	private static native void nativeSetCloseSaved(long innerObject, boolean closeSaved);

}
