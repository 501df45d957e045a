/*
 * Wraps a native data source through a long handle and passes naming, flag and dataset-management
 * calls to static native methods. Datasets come back through LSJDataset.createInstance, which
 * picks the wrapper subclass from the native type and returns null for a zero handle. Both
 * constructors shown set mDisposable false, so destroy, also run from finalize, frees the native
 * object only if that flag is set elsewhere; otherwise it just clears the handle.
 */
package com.SolneVia.Globe;

public class LSJDataSource
{
	/**
	 * Whether this wrapper owns the native data source and must free it.
	 */
	protected boolean	mDisposable	= false;
	/**
	 * Native data source address; zero means the wrapper is empty.
	 */
	protected long		mInnerObject	= 0L;
	
	public LSJDataSource()
	{
		mInnerObject = 0;
		mDisposable = false;
	}
	
	/**
	 * 创建空间要素数据集
	 *
	 * @param caption
	 *            空间要素数据集名称
	 *
	 * @return 返回空间要素数据集
	 */
	public LSJFeatureDataset CreateFeatureDataset(String caption)
	{
		long value = nativeCreateFeatureDataset(mInnerObject, caption);
		// A zero handle from native code means nothing was created, and the method returns null
		// instead of a wrapper.
		if (value != 0)
		{
			return new LSJFeatureDataset(value);
		}
		return null;
	}
	
	/**
	 * 获取此内部指针是否相同
	 *
	 * @return true表示相同，false表示不同
	 */
	public boolean IsSameInnerObject(LSJDataSource obj)
	{
		// Compares handles, so two wrappers of one native source match. A null argument throws
		// NullPointerException.
		return mInnerObject == obj.mInnerObject;
	}
	
	/**
	 * 向当前数据源中添加数据
	 *
	 * @param data
	 *            被添加数据集指针
	 */
	public void addDataset(LSJDataset data)
	{
		// Passes only the dataset's handle; a null dataset throws NullPointerException before the
		// native call.
		nativeAddDataset(mInnerObject, data.mInnerObject);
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
	 * 获取别称
	 *
	 * @return 返回别称
	 */
	public String getAlias()
	{
		return nativeGetAlias(mInnerObject);
	}
	
	/**
	 * 获取标题
	 *
	 * @return 返回标题
	 */
	public String getCaption()
	{
		return nativeGetCaption(mInnerObject);
	}
	
	/**
	 * 根据序号获取数据集
	 *
	 * @param index
	 *            序号
	 *
	 * @return 返回对应数据集
	 */
	public LSJDataset getDatasetAt(int index)
	{
		// createInstance turns a zero handle into null and otherwise picks a feature, network or
		// plain dataset wrapper from the native type.
		return  LSJDataset.createInstance(nativeGetDatasetAt(mInnerObject, index));		
	}
	
	/**
	 * 根据别称获取数据集
	 *
	 * @param aliasName
	 *            别称
	 *
	 * @return 返回对应数据集
	 */
	public LSJDataset getDatasetByAlias(String aliasName)
	{
		return  LSJDataset.createInstance(nativeGetDatasetByAlias(mInnerObject, aliasName));
	}
	
	/**
	 * 根据标题获取数据集
	 *
	 * @param caption
	 *            标题
	 *
	 * @return 返回对应数据集
	 */
	public LSJDataset getDatasetByCaption(String caption)
	{
		return  LSJDataset.createInstance(nativeGetDatasetByCaption(mInnerObject, caption));
	}
	
	/**
	 * 根据名称获取数据集
	 *
	 * @param datasetName
	 *            数据集名称
	 *
	 * @return 返回对应数据集
	 */
	public LSJDataset getDatasetByName(String datasetName)
	{
		return  LSJDataset.createInstance(nativeGetDatasetByName(mInnerObject, datasetName));
	}
	
	/**
	 * 获取数据源名称
	 *
	 * @return 返回数据源名称
	 */
	public String getName()
	{
		return nativeGetName(mInnerObject);
	}
	
	/**
	 * 获取数据源类型
	 *
	 *@return返回数据源类型
	 */
	public EnumDataSourceType getType()
	{
		// Native code reports the type as an int, mapped back through the enum's valueOf.
		return EnumDataSourceType.valueOf(nativeGetType(mInnerObject));
	}
	
	/**
	 * 判断数据是否保存
	 *
	 * @return true 表示保存，false 表示不保存
	 */
	public boolean isCloseSaved()
	{
		return nativeIsCloseSaved(mInnerObject);
	}
	
	/**
	 * 判断数据是否只读
	 *
	 * @return true 表示只读，false 表示可修改
	 */
	public boolean isReadOnly()
	{
		return nativeIsReadOnly(mInnerObject);
	}
	
	/**
	 * 清除所有数据集
	 */
	public void removeAllDatasets()
	{
		nativeRemoveAllDatasets(mInnerObject);
	}
	
	/**
	 * 移除指定数据集
	 *
	 * @param data
	 *            被移除的数据集指针
	 */
	public void removeDataset(LSJDataset data)
	{
		// Removes by the dataset's handle; a null dataset throws NullPointerException.
		nativeRemoveDataset(mInnerObject, data.mInnerObject);
	}
	
	/**
	 * 移除指定数据集
	 *
	 * @param data
	 *            被移除的数据集
	 * @param index
	 *            数据源中的位置
	 */
	public void removeDatasetAt(LSJDataset data, int index)
	{
		nativeRemoveDatasetAt(mInnerObject, index);
	}
	
	/**
	 * 移除指定数据集
	 *
	 * @param aliasName
	 *            被移除的别称
	 */
	public void removeDatasetByAlias(String aliasName)
	{
		nativeRemoveDatasetByAlias(mInnerObject, aliasName);
	}
	
	/**
	 * 移除指定数据集
	 *
	 * @param datasetName
	 *            被移除的数据集名称
	 */
	public void removeDatasetByName(String datasetName)
	{
		nativeRemoveDatasetByName(mInnerObject, datasetName);
	}
	
	/**
	 * 设置数据源别称
	 *
	 * @param aliasName
	 *            要设置的别称名称
	 */
	public void setAlias(String aliasName)
	{
		nativeSetAlias(mInnerObject, aliasName);
	}
	
	/**
	 * 设置数据源标题
	 *
	 * @param caption
	 *            要设置的标题名称
	 */
	public void setCaption(String caption)
	{
		nativeSetCaption(mInnerObject, caption);
	}
	
	/**
	 * 设置是否保存数据源
	 *
	 *@params closeSaved要设置是否保存属性的bool值
	 */
	public void	setCloseSaved(boolean closeSaved)
	{
		nativeSetCloseSaved(mInnerObject, closeSaved);
	}
	
	/**
	 * 设置数据集是否只读
	 *
	 * @param readOnly
	 *            输入的boolean值
	 */
	public void setReadOnly(boolean readOnly)
	{
		nativeSetReadOnly(mInnerObject, readOnly);
	}

	/*
	 * call protected constructor in cxx
	 */
	protected LSJDataSource(long innerObject)
	{
		// Wraps a handle obtained from native code without taking ownership, so destroy leaves
		// freeing it to the native side.
		mInnerObject = innerObject;
		mDisposable = false;
	}

	private static native long nativeCreateFeatureDataset(long innerObject, String aliasName);

	private static native void nativeAddDataset(long innerObject, long datasetObject);

	private static native void nativeDestroy(long innerObject);

	private static native String nativeGetAlias(long innerObject);

	private static native String nativeGetCaption(long innerObject);

	private static native long nativeGetDatasetAt(long innerObject, int index);

	private static native long nativeGetDatasetByAlias(long innerObject, String aliasName);

	private static native long nativeGetDatasetByCaption(long innerObject, String caption);

	private static native long nativeGetDatasetByName(long innerObject, String datasetName);

	private static native int nativeGetDatasetCount(long innerObject);

	private static native String nativeGetName(long innerObject);

	private static native int nativeGetType(long innerObject);

	private static native boolean nativeIsCloseSaved(long innerObject);

	private static native boolean nativeIsReadOnly(long innerObject);

	private static native void nativeRemoveAllDatasets(long innerObject);

	private static native void nativeRemoveDataset(long innerObject, long datasetObject);

	private static native void nativeRemoveDatasetAt(long innerObject, int index);

	private static native void nativeRemoveDatasetByAlias(long innerObject, String aliasName);

	private static native void nativeRemoveDatasetByName(long innerObject, String datasetName);

	private static native void nativeSetAlias(long innerObject, String aliasName);

	private static native void nativeSetCaption(long innerObject, String caption);

	private static native void nativeSetCloseSaved(long innerObject, boolean closeSaved);

	private static native void nativeSetReadOnly(long innerObject, boolean readOnly);

}
