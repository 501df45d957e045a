/*
 * Wraps a native 2D map engine object behind a Java handle. Most public methods pass mInnerObject
 * to a static native function and convert the result into a Java value. A handle of zero from the
 * native side becomes null. A non-zero handle is wrapped in a new LSJLayer, LSJFeature, ruler or
 * collection object, and rulers and features get false as the second constructor argument. Native
 * results returned as Object are cast to LSJRect2d, LSJPoint2d or LSJPoint3d, or passed on as
 * null. The no-argument constructor leaves the handle at zero, so a usable instance comes from the
 * protected constructor that adopts an existing native pointer.
 */
package com.SolneVia.Globe;

import android.graphics.Point;

/**
 * GIS Engine 二维地图绘制控制
 * 
 */
public class LSJMap2D{
	/**
	 * @ 本地对象地址 
	 */
	protected long mInnerObject = 0;
	
	/**
	 * Adopts a handle that package code already holds; no native object is created here.
	 */
	protected LSJMap2D(long innerObject)
	{
		mInnerObject = innerObject;
	}

	/**
	 * Lets LSJMap2DControlManager find the control that owns a given native map pointer, using
	 * plain handle equality.
	 */
	boolean isInnerPointer(long inner_obj)
	{
		return mInnerObject == inner_obj;
	}
	
	/**
	 * 创建Map2D对象
	 */
	public LSJMap2D()
	{
		mInnerObject = 0;
	}
	
	private static native void nativeAddHudControl(long Map2DControlInnerObj,long hudInnerObj);	

	private static native long nativeGetHudControlByName(long Map2DInnerObj, String name);

	/**
	 * 释放Map2D对象
	 */
	public void destroy()
	{
		nativeDestroy(mInnerObject);
	}
	
	private static native void nativeDestroy(long Map2DInnerObj);	

	/**
	 * 获取GIS引擎操作动作类型
	 * @return
	 */
	public EnumAction3D getAction() 
	{
		// The native action code is an int and is converted back to the enum through
		// EnumAction3D.valueOf. It is the reverse of setAction, which sends type.getValue().
		return EnumAction3D.valueOf(nativeGetAction(mInnerObject));
	}

	private static native int nativeGetAction(long Map2DInnerObj);

	/**
	 * 返回面积测量尺管理对象
	 * @return
	 */
	public LSJAreaRuler getAreaRuler() 
	{
		// A zero handle means the native map has no area ruler and the method returns null. The
		// distance and height ruler getters below follow the same pattern.
		long l = nativeGetAreaRuler(mInnerObject);
		if(l!=0)
			return new LSJAreaRuler(l,false);//freed by Dll
		else
			return null;
	}

	private static native long nativeGetAreaRuler(long Map2DInnerObj);

	/**
	 * 获取GIS引擎数据管理器
	 * @return 返回DataManager管理器
	 */
	public LSJDataManager getDataManager()
	{
		// Each call builds a new wrapper, so two calls give two distinct Java objects around one
		// native manager; compare their handles, not the wrappers.
		long l= nativeGetDataManager(mInnerObject);
		if(l!=0)
			return new LSJDataManager(l);
		else
			return null;
	}
	private static native long nativeGetDataManager(long Map2DInnerObj);
	/**
	 * 获取在编辑状态下的目标图层
	 * @return 返回Layer
	 */
	public LSJLayer getDestLayerFeatureAdd()
	{
		// Returns the layer that receives added features in edit mode, as set by either
		// setDestLayerFeatureAdd overload, or null when the native side reports none.
		long l = nativeGetDestLayerFeatureAdd(mInnerObject);
		if(l!=0)
			return new LSJLayer(l);
		else 
			return null;
	}
	private static native long nativeGetDestLayerFeatureAdd(long Map2DInnerObj);

	/**
	 * 返回距离测量尺管理对象
	 * @return
	 */
	public LSJDistanceRuler getDistanceRuler()
	{
		long l= nativeGetDistanceRuler(mInnerObject);
		if(l!=0)
			return new LSJDistanceRuler(l,false);//freed by Dll
		else
			return null;
	}

	private static native long nativeGetDistanceRuler(long Map2DInnerObj);

	/**
	 * 获取编辑环境的回滚操作次数
	 * @return 编辑环境的回滚操作次数
	 */
	public int getEditHistorySize()
	{
		return nativeGetEditHistorySize(mInnerObject);
	}

	private static native int nativeGetEditHistorySize(long Map2DInnerObj);

	/**
	 * 返回高程测量尺管理对象
	 * @return
	 */
	public LSJHeightRuler getHeightRuler()
	{
		long l= nativeGetHeightRuler(mInnerObject);
		if(l!=0)
			return new LSJHeightRuler(l,false);//freed by Dll
		else
			return null;
	}

	private static native long nativeGetHeightRuler(long Map2DInnerObj);

	/**
	 * 获取GIS数据图层集合
	 * @return Layers维护了该地图所有图层的集合对象
	 */
	public LSJLayers getLayers() 
	{
		long l= nativeGetLayers(mInnerObject);
		if(l!=0)
			return new LSJLayers(l);
		else
			return null;
	}
	
	private static native long nativeGetLayers(long Map2DInnerObj);
	
	/**
	 * 获取当前地图范围
	 * @return 当前地图范围
	 */
	public LSJRect2d getMapBounds()
	{
		// The native side returns either a ready LSJRect2d or null; any other type would fail the
		// cast with ClassCastException.
		Object objMapBound = nativeGetMapBounds(mInnerObject);
		if(objMapBound!=null)
			return (LSJRect2d)objMapBound;
		else
			return null;
	}
	private static native Object nativeGetMapBounds(long Map2DInnerObj);
	
	/**
	 * 获取当前地图级别
	 * @return 当前地图级别
	 */
	public double getMapLevel()
	{
		return nativeGetMapLevel(mInnerObject);
	}
	
	private static native double nativeGetMapLevel(long Map2DInnerObj);

	/**
	 * 获取属性查询内存图层对象
	 * @return 属性查询内存图层对象
	 */
	public LSJLayer getMemoryLayer()
	{
		long l = nativeGetMemoryLayer(mInnerObject);
		if(l!=0)
			return new LSJLayer(l);
		else 
			return null;
	}

	private static native long nativeGetMemoryLayer(long Map2DInnerObj);

	/**
	 * 获取地图上一个像素点所表示的地面实际长度
	 * @return 一个像素点所表示的地面实际长度
	 */
	public double getOnePixelLen()
	{
		// The value is ground length per screen pixel, so multiplying it by a pixel distance gives
		// a ground distance: 0.5 per pixel times 200 pixels is 100 units.
		return nativeGetOnePixelLen(mInnerObject);
	}
	private static native double nativeGetOnePixelLen(long Map2DInnerObj);

	/**
	 * 获取当前选中节点的位置，经纬度坐标
	 * @return 选中节点坐标，LSJPoint3d坐标，单位为度
	 */
	public LSJPoint3d getSelNodePos()
	{
		Object obj = nativeGetSelNodePos(mInnerObject); 
		if(obj!=null)
			return (LSJPoint3d)obj;
		else
			return null;
	}

	private static native Object nativeGetSelNodePos(long Map2DInnerObj);
	/**
	 * 得到当前对象的选中对象个数
	 * @return 当前对象的选中对象个数
	 */
	public int getSelObjectCount()
	{
		return nativeGetSelObjectCount(mInnerObject);
	}
	
	private static native int nativeGetSelObjectCount(long Map2DInnerObj);

	/**
	 * 获取对象选择结果集
	 * @param index 索引号
	 * @return 返回索引号对应的LSJSelObjResult选中对象的结果
	 */
	public LSJSelObjResult getSelectObject(int index)
	{
		// Both IDs start as boxed zeros and are handed to the native call as out objects for the
		// entry at index.
		Long layerID = new Long(0), featureID = new Long(0);
		
		nativeGetSelectObject(mInnerObject, index, layerID, featureID);
		
		// The comparisons unbox the Long values. A pair that still reads zero for both IDs counts
		// as no entry at that index, so null is returned.
		if(layerID == 0 && featureID == 0) return null;
		            
		// The third constructor argument is null, so the result carries only the layer and feature
		// IDs.
		return new LSJSelObjResult(layerID, featureID, null);
	}
	
	private static native void nativeGetSelectObject(long Map2DInnerObj, int index, Object layerID, Object featureID);

	/**
	 * 获取当前正在选择的对象
	 * @return 当前正在选择的对象
	 */
	public LSJFeature getSelectedObject()
	{
		// Returns the single object currently being selected, not an entry of the selection set
		// read by getSelectObject, and wraps it with false as the second argument.
		long l=nativeGetSelectedObject(mInnerObject);
		if(l!=0)
			return new LSJFeature(l,false);
		else
			return null;
	}
	
	private static native long nativeGetSelectedObject(long Map2DInnerObj);

	/**
	 * 获取当前正在选择对象的所在图层
	 * @return 返回当前正在选择对象的所在图层
	 */
	public LSJLayer getSelectedObjectLayer()
	{
		long l = nativeGetSelectedObjectLayer(mInnerObject);
		if(l!=0)
			return new LSJLayer(l);
		else{
			return null;
		}
	}
	
	private static native long nativeGetSelectedObjectLayer(long Map2DInnerObj);

	/**
	 * 设置背景图片
	 * @param strPath 背景图片路径
	 */
	public void getSelectedObjectLayer(String strPath)
	{
		// The path goes only to the native background-image setter; nothing is read back.
		nativeSetBkImage(mInnerObject, strPath);
	}

	private static native void nativeSetBkImage(long Map2DInnerObj, String path);

	/**
	 * 获取用户自定义背景色
	 * @return 用户自定义背景色,CSS颜色字符串
	 */
	public String getUserBackgroundColor()
	{
		return nativeGetUserBackgroundColor(mInnerObject);
	}
	private static native String nativeGetUserBackgroundColor(long Map2DInnerObj);

    	/**
	 * 是否有选中节点
	 * @return
	 */
	public boolean hasSelNode()
	{
		return nativeHasSelNode(mInnerObject);
	}
	
	private static native boolean nativeHasSelNode(long Map2DInnerObj);

	/**
	 * 命中检测
	 * @param x 屏幕X坐标
	 * @param y 屏幕Y坐标
	 * @param selectOnly 是否仅仅查询可选的图层
	 * @return 命中测试的要素
	 */
	public LSJFeature hitTest(int x, int y, boolean selectOnly)
	{
		// x and y are screen pixels. A zero handle means nothing was hit and the method returns
		// null.
		long l = nativeHitTest(mInnerObject, x, y, selectOnly);
		if(l!=0)
			return new LSJFeature(l, false);
		else
			return null;
	}
	private static native long nativeHitTest(long Map2DInnerObj, int x, int y, boolean selectOnly);

	/**
	 * 命中检测，返回集合
	 * @param x 屏幕X坐标
	 * @param y 屏幕Y坐标
	 * @param selectOnly 是否过滤不可选择的图层			
	 * @return 命中测试的要素集合
	 */
	public LSJFeatures hitTest2(int x, int y, boolean selectOnly)
	{
		// Unlike hitTest, wraps all hits in one LSJFeatures collection, or returns null when the
		// native side gives zero.
		long l= nativeHitTest2(mInnerObject, x, y, selectOnly);
		if(l!=0)
			return new LSJFeatures(l);
		else
			return null;
	}
	private static native long nativeHitTest2(long Map2DInnerObj, int x, int y, boolean selectOnly);

	/**
	 * 查看是否抗锯齿
	 * @return 是否抗锯齿
	 */
	public boolean isAntialiasing()
	{
		return nativeGetAntialiasing(mInnerObject);
	}
	private static native boolean nativeGetAntialiasing(long Map2DInnerObj);

	/**
	 * 编辑环境下获取捕捉状态
	 * @return 是否捕捉其他图层
	 */
	public boolean isEditSnapObject()
	{
		return nativeGetEditSnapObject(mInnerObject);
	}
	private static native boolean nativeGetEditSnapObject(long Map2DInnerObj);

	/**
	 * 检查经纬度网格是否显示
	 * @return 经纬度网格是否可见
	 */
	public boolean isLatLonGridVisible()
	{
		// The grid, scaler and status bar getters each fetch a renderer handle from the native map
		// and ask LSJUtility for its visibility. The matching setters fetch the same handles and
		// pass the flag to LSJUtility.setRendererVisible.
		return LSJUtility.getRendererVisible(nativeGetLatLonGrid(mInnerObject));
	}

	private static native long nativeGetLatLonGrid(long Map2DInnerObj);
	/**
	 * 比例尺是否显示
	 * @return 比例尺是否可见
	 */
	public boolean isScalerVisible()
	{
		return LSJUtility.getRendererVisible(nativeGetScaler(mInnerObject));
	}

	private static native long nativeGetScaler(long Map2DInnerObj);
	/**
	 * 状态条是否显示
	 * @return 状态条是否可见
	 */
	public boolean isStatusBarVisible()
	{
		return LSJUtility.getRendererVisible(nativeGetStatusBar(mInnerObject));
	}

	private static native long nativeGetStatusBar(long Map2DInnerObj);
	/**
	 * 检查是否可以在屏幕移动浏览地图
	 * @return 是否可以在屏幕移动浏览地图
	 */
	public boolean isTouchRoamingEnable()
	{
		return nativeGetTouchRoamingEnable(mInnerObject);
	}

	private static native boolean nativeGetTouchRoamingEnable(long Map2DInnerObj);

	/**
	 * 获取用户自定义背景是否有效
	 * @return 用户自定义背景是否有效
	 */
	public boolean isUserBackgroundColorValid()
	{
		return nativeGetUserBackgroundColorValid(mInnerObject);
	}

	private static native boolean nativeGetUserBackgroundColorValid(long Map2DInnerObj);

	/**
	 * 将二维地图视野锁定在特定位置
	 * @param x 地图中心点X坐标（使用投影坐标）
	 * @param y 地图中心点Y坐标（使用投影坐标）
	 * @param mapLevel 地图级别
	 */
	public void jumpTo(double x, double y, double mapLevel)
	{
		// x and y are projected coordinates of the new map centre, and mapLevel is on the same
		// scale that getMapLevel reports.
		nativeJumpTo(mInnerObject, x, y, mapLevel);
	}

	private static native void nativeJumpTo(long Map2DInnerObj, double x, double y, double mapLevel);
    	
	/**
	 * 将二维地图视野定位到某个范围
	 * @param extent 锁定范围
	 */
	public void jumpToBounds(LSJRect2d extent)
	{
		// An empty rectangle makes no native call. extent must not be null, because isEmpty is
		// called on it directly.
		if(!extent.isEmpty())
			nativeJumpToBounds(mInnerObject, extent.left, extent.top, extent.right, extent.bottom);
	}

	private static native void nativeJumpToBounds(long Map2DInnerObj, double left, double top, double right, double bottom);

	/**
	 * 移动到图层
	 * @param layer 要移动到的图层对象{@link LSJLayer}
	 */
	public void jumpToLayer(LSJLayer layer)
	{
		// A null layer is ignored and the view stays where it is.
		if(layer!=null)
			nativeJumpToLayer(mInnerObject, layer.mInnerObject);
	}

	private static native void nativeJumpToLayer(long Map2DInnerObj, long layerInnerObj);

	/**
	 * 从地图投影坐标转到屏幕坐标
	 * @param x 投影坐标X值（地理坐标）
	 * @param y 投影坐标Y值（地理坐标）
	 * @return 屏幕坐标，Point类型
	 */
	public Point mapToScreen(double x, double y)
	{
		// A null native result gives null instead of a Point.
		Object p = nativeMapToScreen(mInnerObject, x, y);
		if(p!=null){			
			LSJPoint2d ptOut = (LSJPoint2d)p;
			// The int casts truncate toward zero, so a native result of (120.9, -3.7) becomes
			// Point(120, -3).
			return new Point((int)ptOut.x, (int)ptOut.y);
		}
		return null;
	}

	private static native Object nativeMapToScreen(long Map2DInnerObj, double x, double y);
	
	/**
	 * 从地图投影坐标转到屏幕坐标
	 * @param pt 投影坐标点
	 * @return 屏幕坐标，Point类型
	 */
	public Point mapToScreen(LSJPoint3d pt)
	{
		// Only x and y are used; z is dropped. pt must not be null.
		return mapToScreen(pt.x, pt.y);
	}
	
	/**
	 * 打开工作空间文件
	 * 
	 * @param path 工作空间文件路径
	 * @return 配置是否成功
	 */
	public boolean openWorkSpace(String path)
	{
		// The returned flag reports the native result of opening the file.
		return nativeOpenWorkSpace(mInnerObject, path);
	}
	
	private static native boolean nativeOpenWorkSpace(long Map2DInnerObj, String features);
	
	/**
	 * 导出当前地图窗口为位图
	 * @return 返回LSJImageData位图ImageData
	 */
	public LSJImageData outputPicture()
	{
		return nativeOutputPicture(mInnerObject);
	}
	
	private static native LSJImageData nativeOutputPicture(long Map2DInnerObj); 

	/**
	 * 编辑过程中重做上一次的编辑操作,将已回滚的编辑操作重新执行使其生效
	 */
	public void reDoEdit()
	{		
		nativeReDoEdit(mInnerObject);		
	}

	private static native void nativeReDoEdit(long Map2DInnerObj);

	/**
	 * 刷新地图
	 */
	public void refresh()
	{
		nativeRefresh(mInnerObject);
	}
	private static native void nativeRefresh(long Map2DInnerObj);

	/**
	 * 将当前工程保存为新的工程文件
	 * @param path 新的工程文件路径
	 */
	public void saveAsWorkSpace(String path)
	{
		nativeSaveAsWorkSpace(mInnerObject, path);
	}

	private static native void nativeSaveAsWorkSpace(long Map2DInnerObj, String features);

	/**
	 * 从屏幕坐标转到地图投影坐标
	 * @param x 屏幕坐标X值
	 * @param y 屏幕坐标Y值
	 * @return 投影坐标
	 */
	public LSJPoint2d screenToMap(int x, int y)
	{
		Object p = nativeScreenToMap(mInnerObject, x, y);
		if(p!=null)
			return (LSJPoint2d)p;
		else 
			return null;
	}
	private static native Object nativeScreenToMap(long Map2DInnerObj, int x, int y); 

	/**
	 * 从屏幕坐标转到地图投影坐标
	 * @param pt 屏幕坐标点
	 * @return 投影坐标
	 */
	public LSJPoint2d screenToMap(Point pt)
	{
		// Reads the android.graphics.Point fields directly, so pt must not be null.
		return screenToMap(pt.x, pt.y);
	}
	/**
	 * 删除当前正在选择的对象
	 */
	public void selDelete()
	{
		nativeSelDelete(mInnerObject);
	}

	private static native void nativeSelDelete(long Map2DInnerObj);
	
	/**
	 * 操作GIS引擎
	 * @param type 操作动作类型
	 */
	public void setAction(EnumAction3D type) 
	{
		// type must not be null. Its getValue() integer is what the native side receives and what
		// getAction converts back.
		nativeSetAction(mInnerObject, type.getValue());
	}

	private static native void nativeSetAction(long Map2DInnerObj, int index);

	/**
	 * 设置是否抗锯齿
	 * @param antialias 是否抗锯齿
	 */
	public void setAntialiasing(boolean antialias) 
	{
		nativeSetAntialiasing(mInnerObject, antialias);
	}
	
	private static native void nativeSetAntialiasing(long Map2DInnerObj, boolean boo);
	
	/**
	 * 设置是否自动销毁当前Map2D对象
	 * @param autoDestroy 是否自动销毁
	 */
	public void setAutoDestroy(boolean autoDestroy) 
	{
		nativeSetAutoDestroy(mInnerObject, autoDestroy);
	}

	private static native void nativeSetAutoDestroy(long Map2DInnerObj, boolean boo);
	
	/**
	 * 设置在编辑状态下的要素增加的图层
	 * @param layer 图层
	 */
	public void setDestLayerFeatureAdd(LSJLayer layer)
	{
		// layer must not be null because its handle is read without a check. The int overload
		// below selects the layer by index instead.
		nativeSetDestLayerFeatureAdd1(mInnerObject, layer.mInnerObject);
	}

	private static native void nativeSetDestLayerFeatureAdd1(long Map2DInnerObj, long layerInnerObj);

	/**
	 * 设置在编辑状态下的要素增加的图层
	 * @param layerIndex 地图上图层的索引号
	 */
	public void setDestLayerFeatureAdd(int layerIndex)
	{
		nativeSetDestLayerFeatureAdd2(mInnerObject, layerIndex);
	}

	private static native void nativeSetDestLayerFeatureAdd2(long Map2DInnerObj, int layerIndex);
    	
	/**
	 * 设置编辑环境的回滚操作次数
	 * @param size 回滚操作次数
	 */
	void setEditHistorySize(int size)
	{
		// This setter is package-private while the getter is public, so only classes in
		// com.SolneVia.Globe can change the history size.
		nativeSetEditHistorySize(mInnerObject, size);
	}
	private static native void nativeSetEditHistorySize(long Map2DInnerObj, int size);

	/**
	 * 编辑环境下是否捕捉其他图层
	 * @param snap 是否捕捉其他图层
	 */
	public void setEditSnapObject(boolean snap)
	{
		nativeSetEditSnapObject(mInnerObject, snap);
	}
	private static native void nativeSetEditSnapObject(long Map2DInnerObj, boolean boo);
    	
	/**
	 * 设置经纬度网格是否可视
	 * @param visible true可见;false不可见
	 */
	public void setLatLonGridVisible(boolean visible)
	{
		// The renderer handle is fetched again on every call, the same way isLatLonGridVisible
		// fetches it.
		LSJUtility.setRendererVisible(nativeGetLatLonGrid(mInnerObject),visible);
	}
	
	/**
	 * 设置比例尺是否可视
	 * @param visible true可见;false不可见
	 */
	public void setScalerVisible(boolean visible)
	{
		LSJUtility.setRendererVisible(nativeGetScaler(mInnerObject),visible);
	}
	/**
	 * 设置状态条是否可视
	 * @param visible true可见;false不可见
	 */
	public void setStatusBarVisible(boolean visible)
	{
		LSJUtility.setRendererVisible(nativeGetStatusBar(mInnerObject),visible);
	}
	
	/**
	 * 设置是否可以在屏幕移动浏览地图
	 * @param enable true可以;false不可以
	 */
	public void setTouchRoamingEnable(boolean enable)
	{
		nativeSetTouchRoamingEnable(mInnerObject, enable);
	}
	
	private static native void nativeSetTouchRoamingEnable(long Map2DInnerObj, boolean boo);
    
	/**
	 * 设置用户自定义背景色，CSS颜色字符串
	 * @param color CSS颜色字符串
	 */
	public void setUserBackgroundColor(String color)
	{
		nativeSetUserBackgroundColor(mInnerObject, color);
	}

	private static native void nativeSetUserBackgroundColor(long Map2DInnerObj, String color);
    
	/**
	 * 用户背景色是否有效
	 * @param valid 有效为true，无效为false
	 */
	public void setUserBackgroundColorValid(boolean valid)
	{
		nativeSetUserBackgroundColorValid(mInnerObject, valid);	
	}
	
	private static native void nativeSetUserBackgroundColorValid(long Map2DInnerObj, boolean boo);

	/**
	 * 编辑过程中撤销上一次的编辑操作,以便进行回滚操作，恢复编辑操作前状态
	 */
	public void unDoEdit()
	{
		nativeUnDoEdit(mInnerObject);
	}

	private static native void nativeUnDoEdit(long Map2DInnerObj);

	/**
	 * 设置控制位置
	 * @param align 控件位置对齐方式{@link EnumAlign}
	 * @param marginleft 控件左边界
	 * @param margintop	 控件上边界
	 * @param marginright 控件右边界
	 * @param marginbottom 控件下边界
	 * @param visible	控件是否可见状态
	 * @param enable 	控件使能状态
	 */
	public void SetMapControl(EnumAlign align,float marginleft,float margintop,float marginright,float marginbottom,boolean visible,boolean enable)
	{
		// align is passed as its getValue() code, and the four margins and both flags go through
		// unchanged.
		nativeSetMapControl(mInnerObject,align.getValue(),marginleft,margintop,marginright,marginbottom,visible,enable);
	}
	
	private static native void nativeSetMapControl(long Map2DInnerObj,long align,float marginleft,float margintop,float marginright,float marginbottom,boolean visible,boolean enable);
	
	private static native long nativeGetMapControl(long Map2DInnerObj);

	/**把一个Feature加入选择集
	 * @param feature 被选择对象{@link LSJFeature}
	 * @param is_add_to_selection 是否追加到选择集
	 */
	public void AddFeatureToSelection(LSJFeature feature,boolean is_add_to_selection)
	{
		// feature must not be null. is_add_to_selection is passed through unchanged and decides
		// whether the feature is appended to the selection set.
		nativeAddFeatureToSelection(mInnerObject,feature.mInnerObject,is_add_to_selection);
	}
	
	private static native void nativeAddFeatureToSelection(long Map2DInnerObj,long featureInnerObj,boolean is_add_to_selection);
    
	private static native long nativeGetTrackRectTool(long Map2DInnerObj);
    
	private static native long nativeGetTrackPolygonTool(long Map2DInnerObj);
    
	private static native long nativeGetTrackPolylineTool(long Map2DInnerObj);
    
	/**把编辑操作加入编辑历史
	 * @param layer 编辑要素所在图层
	 * @param feature 被编辑要素
	 * @param type 编辑类型
	 */
	public void addToEditHistroy(LSJLayer layer,LSJFeature feature,EnumEditType type)
	{
		// The edit is recorded only when layer and feature are non-null and type is not
		// EnumEditType.None; otherwise the call does nothing. The boolean returned by the native
		// call is discarded.
		if(layer!=null && feature!=null && type!=EnumEditType.None)
			nativeAddToEditHistroy(mInnerObject,layer.mInnerObject,feature.mInnerObject,type.getValue());
	}
	
	private static native boolean nativeAddToEditHistroy(long Map2DInnerObj,long layerInnerObj,long featureInnerObj,int type);
    
	/**取消当前地图控制器加入要素操作
	 */
	public void cancelDestLayerFeatureAdd()
	{
		nativeCancelDestLayerFeatureAdd(mInnerObject);
	}
	
	private static native void nativeCancelDestLayerFeatureAdd(long Map2DInnerObj);
    
	/**
	 * 清除上次跟踪多边形编辑
	 */
	public void clearLastTrackPolygon()
	{
		nativeClearLastTrackPolygon(mInnerObject);
	}
	
	private static native void nativeClearLastTrackPolygon(long Map2DInnerObj);
    
	/**
	 * 清除上次跟踪多段线编辑
	 */
	public void clearLastTrackPolyline()
	{
		nativeClearLastTrackPolyline(mInnerObject);
	}
	
	private static native void nativeClearLastTrackPolyline(long Map2DInnerObj);
	

	/**
	 * 清除测量
	 */
	public void clearMeasure()
	{
		nativeClearMeasure(mInnerObject);
	}
	
	private static native void nativeClearMeasure(long Map2DInnerObj);
    
	/**
	 * 清除选择集
	 */
	public void clearSelection()
	{
		nativeClearSelection(mInnerObject);
	}
	
	private static native void nativeClearSelection(long Map2DInnerObj);
    
	/**
	 * 显示二维地图全图范围
	 */
	public void fullExtent()
	{
		nativeFullExtent(mInnerObject);
	}
	
	private static native void nativeFullExtent(long InnerObj);
}
