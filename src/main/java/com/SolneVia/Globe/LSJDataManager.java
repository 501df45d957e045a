package com.SolneVia.Globe;

/**
 * Wraps a native data manager handle. This class has no destroy or finalize, so it never frees the
 * handle.
 */
public class LSJDataManager
{
	protected long mInnerObject = 0L;
	
	public LSJDataManager()
	{
		// Leaves the handle at 0. Only the protected constructor attaches a native manager.
		mInnerObject = 0;
	}
	
	/**
	 * 添加文件数据集
	 *
	 * @param filePath
	 *            文件路径
	 *
	 * @return 返回数据集指针
	 */
	public LSJDataset addFileDataset(String filePath)
	{
		// A zero handle means failure and gives null. createInstance picks the dataset subclass.
		long value = nativeAddFileDataset(mInnerObject, filePath);
		if (value != 0)
		{
			return LSJDataset.createInstance(value);
		}
		
		return null;
	}
	
	/**
	 * 根据序号获取数据源
	 *
	 * @param index
	 *            序号
	 *
	 * @return 返回数据源
	 */
	public LSJDataSource getDataSourceAt(int index)
	{
		// The result is wrapped without a zero check, so a failed lookup returns a wrapper with
		// handle 0 rather than null. The wrapper never frees the handle.
		return new LSJDataSource(nativeGetDataSourceAt(mInnerObject, index));
	}
	
	/**
	 * 根据别称获取数据源
	 *
	 * @param aliasName
	 *            别称
	 *
	 * @return 返回数据源
	 */
	public LSJDataSource getDataSourceByAlias(String aliasName)
	{
		return new LSJDataSource(nativeGetDataSourceByAlias(mInnerObject, aliasName));
	}
	
	/**
	 * 根据标题获取数据源
	 *
	 * @param caption
	 *            标题
	 *
	 * @return 返回数据源
	 */
	public LSJDataSource getDataSourceByCaption(String caption)
	{
		return new LSJDataSource(nativeGetDataSourceByCaption(mInnerObject, caption));
	}
	
	/**
	 * 根据名称获取数据源
	 *
	 * @param dataSourceName
	 *            数据源名称
	 *
	 * @return 返回数据源
	 */
	public LSJDataSource getDataSourceByName(String dataSourceName)
	{
		return new LSJDataSource(nativeGetDataSourceByName(mInnerObject, dataSourceName));
	}
	
	/**
	 * 打开文件数据源
	 *
	 * @param filePath
	 *            数据路径
	 *            
	 * @return 返回数据源
	 */
	public LSJDataSource openFileDataSource(String filePath)
	{
		// A zero handle gives null. The returned source borrows the handle.
		long value = nativeOpenFileDataSource(mInnerObject, filePath);
		if (value != 0)
		{
			return new LSJDataSource(value);
		}
			
		return null;
	}
	
	/**
	 * 浏览矢量文件
	 *
	 * @param filePath
	 *            矢量文件路径
	 *
	 * @return
	 */
	public LSJFeatures readFeatureData(String filePath)
	{
		// Reads the file's feature data and wraps the handle as features, passing false. A zero
		// handle gives null.
		long value = nativeReadFeatureData(mInnerObject, filePath);
		if (value != 0)
			return new LSJFeatures(value, false);
		
		return null;
	}
	
	/**
	 * 移除所有数据
	 */
	public void removeAllDataSources()
	{
		nativeRemoveAllDataSources(mInnerObject);
	}
	
	/**
	 * 根据序号移除数据源
	 *
	 * @param index
	 *            序号
	 */
	public void removeDataSourceAt(int index)
	{
		nativeRemoveDataSourceAt(mInnerObject, index);
	}
	
	/**
	 * 根据别称移除数据源
	 *
	 * @param aliasName
	 *            别称
	 */
	public void removeDataSourceByAlias(String aliasName)
	{
		nativeRemoveDataSourceByAlias(mInnerObject, aliasName);
	}
	
	/**
	 * 根据标题移除数据源
	 *
	 * @param caption
	 *            标题
	 */
	public void removeDataSourceByCaption(String caption)
	{
		nativeRemoveDataSourceByCaption(mInnerObject, caption);
	}
	
	/**
	 * 根据名称移除数据源
	 *
	 * @param dataSourceName
	 *            数据源名称
	 */
	public void removeDataSourceByName(String dataSourceName)
	{
		nativeRemoveDataSourceByName(mInnerObject, dataSourceName);
	}

	/*
	 * call protected constructor in cxx
	 */
	protected LSJDataManager(long innerObject)
	{
		// Takes the handle as given, with no copy and no ownership.
		mInnerObject = innerObject;
	}

	private static native long nativeAddFileDataset(long innerObject, String pathName);

	private static native long nativeGetDataSourceAt(long innerObject, int nIndex);

	private static native long nativeGetDataSourceByAlias(long innerObject, String valueName);

	private static native long nativeGetDataSourceByCaption(long innerObject, String valueName);

	private static native long nativeGetDataSourceByName(long innerObject, String valueName);

	private static native int nativeGetDataSourceCount(long innerObject);

	private static native long nativeLoadPowerlineTemplate(long innerObject,String filePath);

	private static native long nativeOpenFileDataSource(long innerObject, String pathName);

	private static native long nativeReadFeatureData(long innerObject, String pathName);

	private static native void nativeRemoveAllDataSources(long innerObject);

	private static native void nativeRemoveDataSourceAt(long innerObject, int nIndex);

	private static native void nativeRemoveDataSourceByAlias(long innerObject, String valueName);

	private static native void nativeRemoveDataSourceByCaption(long innerObject, String valueName);

	private static native void nativeRemoveDataSourceByName(long innerObject, String valueName);

}
