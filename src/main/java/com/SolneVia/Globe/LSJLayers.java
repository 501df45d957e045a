/*
 * Wraps a native collection of map layers behind the long handle mInnerObject and forwards each
 * call to a static native method that takes that handle first. The add methods return a new
 * LSJLayer only for a nonzero address and null otherwise, while the GetLayerBy lookups wrap
 * whatever address native code returns. The move and remove methods act on indexes, IDs, names or
 * captions inside the native collection, and their results are returned as native code gives them.
 */
package com.SolneVia.Globe;

/**
 * 图层管理集合
 */
public class LSJLayers {
	/*
	 * 成员变量定义
	 */
	private long mInnerObject;
	
	public LSJLayers ()
	{
		// Leaves the handle 0, so calls on this collection pass 0 to native code.
		mInnerObject = 0;
	}
	public LSJLayers(long handle) {
		super();
		mInnerObject = handle;
	}
	
	/**
	 * 添加一个临时LRC栅格图层返回LSJLayer对象
	 * @param arguParam
	 * @return 添加失败时返回null
	 */
	public LSJLayer AddLRCLayer(LSJLRCParam arguParam) {
		// Unpacks LSJLRCParam into positional native arguments: bounds go left, top, right, bottom
		// into the slots declared Minx, Miny, MaxX, MaxY, and m_strTileRowDir, m_strGridType,
		// m_strMapSpaceType and m_strUrlParamOrder fill the slots declared ImageType,
		// SpaceRefString, ProjectionStrings and TileRowDirPos, so the order must match the native
		// declaration; arguParam and m_rcBounds must be non-null.
		long objHandle = nativeAddLRCLayer(mInnerObject,arguParam.m_strNetPath, arguParam.m_rcBounds.left, arguParam.m_rcBounds.top, arguParam.m_rcBounds.right, arguParam.m_rcBounds.bottom, 
				arguParam.m_nBeginLevel, arguParam.m_nEndLevel, arguParam.m_nLevelDiff, arguParam.m_nSampleSize, arguParam.m_strName, 
				arguParam.m_strDataVersion, arguParam.m_strTileRowDir, arguParam.m_strTileFileExt, arguParam.m_strGridType, arguParam.m_strMapSpaceType, 
				arguParam.m_strServerParts, arguParam.m_strUrlParamOrder, arguParam.m_strLuaContent, arguParam.m_strHttpHeadUserAgent, 
				arguParam.m_arryHttpHeaders, arguParam.m_bCacheUsing);
		// A zero address means the layer was not added and becomes null.
		return (0!=objHandle) ?new LSJLayer(objHandle) :null;
	}
	
	/**
	 * 添加一个矢量图层的方法
	 * @param name
	 * @return 添加失败时返回null
	 */
	public LSJLayer AddLayer(String name) {
		long objHandle = nativeAddLayer(mInnerObject,name);
		return (0!=objHandle) ?new LSJLayer(objHandle) :null;
	}
	
	/**
	 * 根据数据集添加一个图层
	 * @param dataset
	 * @return 添加失败时返回null
	 */
	public LSJLayer AddLayer(LSJDataset  dataset ) {
		// The dataset overload reaches the native entry nativeAddLayer1 and passes only the
		// dataset's handle, so dataset must be non-null.
		long objHandle =nativeAddLayer1(mInnerObject,dataset.mInnerObject);
		return (0!=objHandle) ?new LSJLayer(objHandle) :null;
	}
	/**
	 * 获取当前地图中的图层总数
	 * @return 当前地图中的图层总数
	 */
	public int GetCount() {
		return nativeGetCount(mInnerObject);
	}
	
	/**
	 * 根据图层的描述在当前地图中查询相应的图层
	 * @param caption
	 * caption参数由输入的caption数据集描述
	 * @return 返回一个LSJLayer
	 */
	public  LSJLayer GetLayerByCaption(String caption) {
		// The address is wrapped with no zero check, so the lookups never return null; a caption
		// that matches nothing gives a layer whose handle is whatever native code returned.
		return new LSJLayer(nativeGetLayerByCaption(mInnerObject,caption));
	}
	
	/**
	 * 根据给定图层ID返回一个相应的图层
	 * @param id
	 * @return 返回一个LSJLayer
	 */
	public LSJLayer GetLayerByID(int id) {
		return new LSJLayer(nativeGetLayerByID(mInnerObject,id));
	}
	
	/**
	 * 根据图层的索引在当前地图中查询相应的图层，index是从0起始依次递增的
	 * @param index
	 * @return 返回一个LSJLayer
	 */
	public LSJLayer GetLayerByIndex(int index) {
		return new LSJLayer(nativeGetLayerByIndex(mInnerObject,index));
	}
	
	/**
	 * 根据图层的名称在当前地图中查询相应的图层
	 * @param layerName
	 * @return 返回一个LSJLayer
	 */
	public  LSJLayer GetLayerByName(String layerName) {
		return new LSJLayer(nativeGetLayerByName(mInnerObject,layerName));
	}
	
	/**
	 * 根据Layer的ID获取其在所有图层中的索引ID
	 * @param id
	 * @return 获取其在所有图层中的索引ID
	 */
	public int GetLayerIndexByID(int id) {
		return nativeGetLayerIndexByID(mInnerObject,id);
	}
	
	
	/**
	 * 将图层向下移动
	 * @param index
	 * 移动图层的索引
	 */
	public void MoveDown(int index) {
		nativeMoveDown(mInnerObject,index);
	}
	
	/**
	 * 图层从一个索引位置 移动到另外一个位置
	 * @param srcindex
	 * 图层开始索引位置
	 * @param destindex
	 * 图层结束索引位置
	 */
	public void MoveTo(int srcindex, int destindex) {
			// Both positions are passed to native code in one call, with no bounds check here.
			nativeMoveTo(mInnerObject,srcindex,destindex);
	}
	
	/**
	 * 将图层向上移动
	 * @param index
	 * 移动图层的索引
	 */
	public void MoveUp(int index) {
		nativeMoveUp(mInnerObject,index);
	}

	/**
	 * 删除当前地图中所有的图层
	 * @return 是否成功删除当前地图中所有的图层 
	 */
	public boolean RemoveAll() {
		return  nativeRemoveAll(mInnerObject);
	}

	/**
	 * 删除当前地图中的CAPTION图层
	 * @param caption
	 * caption参数由输入的Layer名称
	 * @return 是否成功删除当前地图中的Layer
	 */
	public boolean RemoveLayerByCaption(String caption) {
		return nativeRemoveLayerByCaption(mInnerObject,caption);
	}

	/**
	 * 根据给定图层ID删除当前地图中相应的图层
	 * @param id
	 * @return 是否成功删除当前地图中的图层
	 */
	public boolean RemoveLayerByID(int id) {
		return nativeRemoveLayerByID(mInnerObject,id);
	}

	/**
	 * 根据图层的索引删除当前地图中的相应图层
	 * @param index
	 * @return 是否成功删除当前地图中相应索引的图层
	 */
	public boolean RemoveLayerByIndex(int index) {
		return nativeRemoveLayerByIndex(mInnerObject,index);
	}

	/**
	 * 根据图层的名称删除当前地图中的相应图层
	 * @param name
	 * @return 是否成功删除当前地图中相应名称的图层
	 */
	public boolean RemoveLayerByName(String name) {
		return nativeRemoveLayerByName(mInnerObject,name);
	}
    
	/**************************
	 ***********本地实现函数*******
	 **************************/
	
private static native long 	nativeAddLRCLayer(long obj,String URL,double Minx,double Miny,double MaxX,double MaxY,int MinLevel,int MaxLevel,int TileMaxLeve,int bytePerPixel,String Product,String Version,String ImageType,String TileFileExt,String SpaceRefString,String ProjectionStrings,String Parts,String TileRowDirPos,String LuaUrlString,String szHttpUserAgent,String[] szHttpHeaders,boolean bUseCache);

private static native long	nativeAddLayer(long obj,String layerName);


private static native long	nativeAddLayer1(long obj,long dataset);


private static native int		nativeGetCount(long obj);


private static native long	nativeGetLayerByCaption(long obj,String caption);


private static native long	nativeGetLayerByID(long obj,int id);


private static native long	nativeGetLayerByIndex(long obj,int index);


private static native long	nativeGetLayerByName(long obj,String layerName);


private static native int		nativeGetLayerIndexByID(long obj,int id);


private static native void	nativeMoveDown(long obj,int index);


private static native void	nativeMoveTo(long obj,int srcindex,int destindex);


private static native void	nativeMoveUp(long obj,int index);


private static native boolean	nativeRemoveAll(long obj);


private static native boolean	nativeRemoveLayerByCaption(long obj,String caption);


private static native boolean	nativeRemoveLayerByID(long obj,int id);


private static native boolean	nativeRemoveLayerByIndex(long obj,int index);


private static native boolean	nativeRemoveLayerByName(long obj,String name);


}
