/*
 * Extends LSJDataset with operations on a native feature dataset addressed through the
 * mInnerObject handle: adding features and fields, querying, and looking up and removing features.
 * Searches that return several features hand the native result handle to a new LSJFeatures without
 * checking it. Single-feature lookups read the native feature type and build an LSJFeature or
 * LSJFeatureFolder that wraps the returned handle without copying it. Both constructors leave
 * mDisposable false.
 */
package com.SolneVia.Globe;

/**
 * 要素数据集类
 * 
 * 
 */
public class LSJFeatureDataset extends LSJDataset {
	
	/**
	 * 构造方法
	 */
	public LSJFeatureDataset()
	{
		// Creates no native dataset; the handle stays 0, so every method on this instance passes 0
		// to native code.
		super();
		mInnerObject = 0;
		mDisposable = false;
	}

	/**
	 * 根据条件对该数据集进行查询.
	 * 
	 * @param filter
	 *            条件
	 * @return 查询结果
	 */
	public LSJFeatures Query(String filter) {
		// filter is forwarded as given, and the result handle is wrapped even when it is 0.
		return new LSJFeatures(nativeQuery(mInnerObject, filter));
	}

	/**
	 * 向数据集添加一个新的要素.
	 * 
	 * @param pFeature
	 *            要添加的要素
	 */
	public void addFeature(LSJFeature pFeature) {
		// pFeature must not be null; only its handle is passed, and this class keeps no reference
		// to the Java wrapper.
		nativeAddFeature(mInnerObject, pFeature.mInnerObject);
	}

	/**
	 * 向数据集中添加多个要素.
	 * 
	 * @param pFeaturess
	 *            要添加的多个要素
	 */
	public void addFeatures(LSJFeatures pFeaturess) {
		nativeAddFeatures(mInnerObject, pFeaturess.mInnerObject);
	}

	/**
	 * 向数据集中添加一个字段
	 * 
	 * @param fldDefn
	 *            要添加的字段定义
	 * @return 添加是否成功
	 */
	public boolean addField(LSJFieldDefn fldDefn) {
		return nativeAddField(mInnerObject, fldDefn);
	}

	/**
	 * 向数据集中添加多个字段定义.
	 * 
	 * @param flds
	 *            添加的字段定义
	 * @return 添加是否成功
	 */
	public boolean addFields(LSJFieldDefn[] flds) {
		return nativeAddFields(mInnerObject, flds);
	}

	/**
	 * 根据数据集中已有的字段创建一个新的要素
	 * 
	 * @return 新建的要素对象
	 */
	public LSJFeature createFeature() {

		// A zero handle means native code created no feature, and null is returned; otherwise the
		// feature is wrapped with shouldCopy false, so the wrapper points at that native feature
		// and calls nativeAddRef on it.
		long feature = nativeCreateFeature(mInnerObject);
		if (feature != 0) {
			return new LSJFeature(feature, false);
		} else {
			return null;
		}
	}

	/**
	 * 从当前数据集中删除某一个字段.
	 * 
	 * @param fldName
	 *            删除的字段名
	 * @return 操作是否成功
	 */
	public boolean deleteFieldByName(String fldName) {
		return nativeDeleteFieldByName(mInnerObject, fldName);
	}

	/**
	 * 根据空间多边形对象查找要素
	 * 
	 * @param pPolygon
	 *            空间多边形对象
	 * @param bContains
	 *            检测过程中的筛选条件
	 * @return 要素集合
	 */
	public LSJFeatures findFeaturesInPolygon(LSJGeoPolygon3D pPolygon,
			boolean bContains) {
		// pPolygon must not be null; bContains is forwarded unchanged as the condition for the
		// spatial test.
		return new LSJFeatures(nativeFindFeaturesInPolygon(mInnerObject,
				pPolygon.mInnerObject, bContains));
	}

	/**
	 * 获得当前数据集中所有的要素.
	 * 
	 * @param markForDelete
	 *            是否包含已被删除的要素
	 * @return 要素集合
	 */
	public LSJFeatures getAllFeatures(boolean markForDelete) {
		// Passing true includes features that are already marked as deleted.
		return new LSJFeatures(nativeGetAllFeatures(mInnerObject, markForDelete));
	}

	/**
	 * 根据要素对象描述文字内容获取要素集
	 * 
	 * @param pDescription
	 *            要素描述文字
	 * @param bExactMatch
	 *            是否精确匹配，true：严格匹配；false：包含匹配
	 * @return 要素集合
	 */
	public LSJFeatures getFeatureByDescription(String pDescription, boolean bExactMatch) {
		return new LSJFeatures(nativeGetFeatureByDescription(mInnerObject, pDescription, bExactMatch));
	}

	/**
	 * 根据用户自定义字段和值获取要素集
	 * 
	 * @param pFldName
	 *            自定义字段名
	 * @param pValue
	 *            自定义字段的值
	 * @param bExactMatch
	 *            是否精确匹配，true：严格匹配；false：包含匹配
	 * @return 要素集合
	 */
	public LSJFeatures getFeatureByFieldValue(String pFldName, String pValue, boolean bExactMatch) {
		return new LSJFeatures(nativeGetFeatureByFieldValue(mInnerObject, pFldName, pValue, bExactMatch));
	}

	/**
	 * 根据唯一标识ID获取要素
	 * 
	 * @param nID
	 *            唯一标识ID
	 * @return 要素或要素夹要素
	 */
	public LSJFeature getFeatureByID(int nID) {
		long pFeature = nativeGetFeatureByID(mInnerObject, nID);
		if (pFeature != 0) {
			// The type chooses the wrapper: for a handle h whose type equals the value of
			// EnumFeatureType.FeatureFolder, the result is new LSJFeatureFolder(h, false). Any
			// type other than Feature or FeatureFolder, like a zero handle, returns null.
			int pType = nativeGetFeatureType(pFeature);
			switch (EnumFeatureType.valueOf(pType)) {
			case Feature:
				return new LSJFeature(pFeature, false);
			case FeatureFolder:
				return new LSJFeatureFolder(pFeature, false);
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * 根据要素索引获取要素
	 * 
	 * @param nIndex
	 *            要素对象的索引
	 * @return 要素或要素夹要素
	 */
	public LSJFeature getFeatureByIndex(int nIndex) {
		long pFeature = nativeGetFeatureByIndex(mInnerObject, nIndex);
		if (pFeature != 0) {
			// Same type dispatch as getFeatureByID, but the feature is looked up by position
			// instead of by ID.
			int pType = nativeGetFeatureType(pFeature);
			switch (EnumFeatureType.valueOf(pType)) {
			case Feature:
				return new LSJFeature(pFeature, false);
			case FeatureFolder:
				return new LSJFeatureFolder(pFeature, false);
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * 根据要素名称获取要素集
	 * 
	 * @param pName
	 *            要素的名字
	 * @param bExactMatch
	 *            是否精确匹配
	 * @return 要素集合
	 */
	public LSJFeatures getFeatureByName(String pName, boolean bExactMatch) {
		return new LSJFeatures(nativeGetFeatureByName(mInnerObject, pName, bExactMatch));
	}

	/**
	 * 根据要素ID集合获取要素集
	 * 
	 * @param featureIds
	 *            要素的ID集合
	 * @return 要素集合
	 */
	public LSJFeatures getFeaturesByIDs(int[] featureIds) {
		// The ID array is passed to native code as given, and the result is wrapped without
		// checking it.
		return new LSJFeatures(nativeGetFeaturesByIDs(mInnerObject, featureIds));
	}

	/**
	 * 根据索引获取当前数据集中的要素字段。注：非实际数据。
	 * 
	 * @param nIndex
	 *            字段的索引
	 * @return 字段定义
	 */
	public LSJFieldDefn getFieldByIndex(int nIndex) {
		return nativeGetFieldAt(mInnerObject, nIndex);
	}

	/**
	 * 根据字段名称获取当前数据集中的要素字段。注：非实际数据。
	 * 
	 * @param pName
	 *            字段的名称
	 * @return 字段定义
	 */
	public LSJFieldDefn getFieldByName(String pName) {
		return nativeGetFieldByName(mInnerObject, pName);
	}

	/**
	 * 获取数据集中的字段数量.
	 * 
	 * @return 字段数量
	 */
	public int getFieldCount() {
		return nativeGetFieldCount(mInnerObject);
	}

	/**
	 * 删除当前数据集中所有的要素.
	 */
	public void removeAllFeatures() {
		nativeRemoveAllFeatures(mInnerObject);
	}

	/**
	 * 根据要素ID删除要素.
	 * 
	 * @param fid
	 *            要素的唯一标识ID
	 * @return 是否删除成功
	 */
	public boolean removeFeatureByID(int fid) {
		// Each remove method returns the boolean from native code unchanged.
		return nativeRemoveFeatureByID(mInnerObject, fid);
	}

	/**
	 * 根据要素索引删除要素.
	 * 
	 * @param nIndex
	 *            要素的索引
	 * @return 是否删除成功
	 */
	public boolean removeFeatureByIndex(int nIndex) {
		return nativeRemoveFeatureByIndex(mInnerObject, nIndex);
	}

	/**
	 * 根据要素名称删除要素.
	 * 
	 * @param pName
	 *            要素的名称
	 * @return 是否删除成功
	 */
	public boolean removeFeatureByName(String pName) {
		return nativeRemoveFeatureByName(mInnerObject, pName);
	}

	/**
	 * 内部构造方法
	 * 
	 * @param inner
	 *            内部对象指针
	 */
	protected LSJFeatureDataset(long inner) {
		// Wraps an existing native dataset handle without copying it, with mDisposable false as in
		// the public constructor.
		mInnerObject = inner;
		mDisposable = false;
	}

	private static native void nativeAddFeature(long inner, long pFeature);

	private static native void nativeAddFeatures(long inner, long pFeatures);

	private static native boolean nativeAddField(long inner, LSJFieldDefn fldDefn);

	private static native boolean nativeAddFields(long inner, LSJFieldDefn[] flds);

	private static native long nativeCreateFeature(long inner);

	private static native boolean nativeDeleteFieldByName(long inner, String fldName);

	private static native long nativeFindFeaturesInPolygon(long inner, long pPolygon, boolean bContains);

	private static native long nativeGetAllFeatures(long inner, boolean markForDelete);

	private static native long nativeGetFeatureByDescription(long inner, String pDescription, boolean bExactMatch);

	private static native long nativeGetFeatureByFieldValue(long inner,
			String pFldName, String pValue, boolean bExactMatch);

	private static native long nativeGetFeatureByID(long inner, int nID);

	private static native long nativeGetFeatureByIndex(long inner, int nIndex);

	private static native long nativeGetFeatureByName(long inner, String pName, boolean bExactMatch);

	private static native int nativeGetFeatureType(long pFeature);

	private static native long nativeGetFeaturesByIDs(long inner, int[] featureIds);

	private static native LSJFieldDefn nativeGetFieldAt(long inner, int nIndex);

	private static native LSJFieldDefn nativeGetFieldByName(long inner, String pName);

	private static native int nativeGetFieldCount(long inner);

	private static native long nativeQuery(long inner, String filter);

	private static native void nativeRemoveAllFeatures(long inner);

	private static native boolean nativeRemoveFeatureByID(long inner, int fid);

	private static native boolean nativeRemoveFeatureByIndex(long inner, int nIndex);

	private static native boolean nativeRemoveFeatureByName(long inner, String pName);

}
