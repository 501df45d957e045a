/*
 * Wraps one layer that lives in native code behind the long handle mInnerObject, and forwards each
 * public call to a static native method that takes that handle as its first argument. Methods that
 * get a native address back turn it into a Java wrapper (LSJFeatures, LSJFeature or
 * LSJFeatureFolder, LSJDataset, LSJStyle), and only the single-feature lookups and addMarker turn
 * a zero address into null. The style setters send handle 0 for a null style. No method checks
 * mInnerObject, so the layer must already hold a native handle, normally through the protected
 * constructor used by LSJLayers, before its methods do anything meaningful.
 */
package com.SolneVia.Globe;

/**
 * LSJLayer类表示的是地图中的图层，可以进行添加不同类型的对象，图层是由一个有特定地理含义的要素集合组成的子数据集 根据其所表示要素类型的不同，图层可分为矢量图层、栅格图层和图像图层。
 * 一个图层只表示一种类型的要素，点、线、面三种要素需要分别表示在不同的矢量图层中，但属于同一类型的矢量图层都属于一个数据集。
 */

public class LSJLayer {
	/*
	 * 成员变量及实现
	 */
    protected boolean mDisposable;
    /**
     * Native address of the layer, handed unchanged to every native call below; 0 means no native
     * layer is attached, which is the state the public constructor leaves.
     */
    protected long 	mInnerObject;

    public LSJLayer(){
        // With the handle left at 0, every later call passes 0 to native code as the layer.
        mInnerObject = 0;
        mDisposable = false;
    }

    protected LSJLayer(long handle){
    	// Wraps an address that native code already holds; LSJLayers builds layers this way after
    	// adding or looking them up, and mDisposable is set false as in the public constructor.
    	mInnerObject = handle;
        mDisposable = false;
    }

    public boolean IsSameInnerObject(LSJLayer layer) {
        // Compares native addresses rather than Java references, so two wrappers built by separate
        // lookups of the same layer, e.g. GetLayerByID and GetLayerByName on LSJLayers, compare
        // true; a null argument throws NullPointerException when its field is read.
        return mInnerObject == layer.mInnerObject;
    }

	/**
	 * 根据参数内容在当前图层中查询相应的对象
	 * @param filter
	 * 查询过滤条件
	 * @return
	 * 返回查询结果
	 */

    public LSJFeatures Query(String filter) {
        long retFeatures = nativeQuery(mInnerObject, filter);
        // The native result is wrapped without a zero check, so Query always returns an
        // LSJFeatures object, whatever address it holds.
        LSJFeatures features = new LSJFeatures(retFeatures);
        return features;
    }

	/**
	 * 根据参数要素内容在当前图层中增加该要素
	 * @param feature
	 * 增加要素
	 */

    public void addFeature(LSJFeature feature) {
        // The feature's handle is read before the native call, so a null feature throws
        // NullPointerException and nothing reaches native code.
        nativeAddFeature(mInnerObject, feature.mInnerObject);
    }

	/**
	 * 根据参数要素集合内容在当前图层中增加该要素集合
	 * @param features
	 * 增加要素集合
	 */

    public void addFeatures(LSJFeatures features) {
        // The whole collection goes over as one handle in one native call; features must be
        // non-null.
        nativeAddFeatures(mInnerObject, features.mInnerObject);
    }
    
    
    /**
	 * 添加marker对象到当前图层
	 * @param featureName
	 * 添加到当前图层的对象名称
	 * @param featureDesc
	 * 添加到当前图层对象的描述
	 * @param featureLabel
	 * 添加到当前图层图层对象的标签
	 * @param imagePath
	 * 添加参数中的名图片作为当前对象的图片样式中
	 * @param iconColor
	 * 当前对象的样式颜色，原图为空
	 * @param labelFontName
	 * 当前图层对象标签字体名称
	 * @param x
	 * 标记点地理坐标X
	 * @param y	
	 * 标记点地理坐标Y
	 * @param h
	 * 标记点高度
	 * @param relH
	 * 标志点相对地面高度
	 * @param offsetX
	 * 标志点最终确定像素单位位置偏移X
	 * @param offsetY
	 * 标志点最终确定像素单位位置偏移Y
	 * @param altitudeMode
	 * 标记点的高度模式范围
	 * @return  LSJFeature
	 *添加成功时返回添加的对象，否则返回null
	 */

    public LSJFeature addMarker(String featureName, String featureDesc,
            String featureLabel, String imagePath, String iconColor,
            String labelFontName, double x,
            double y, double h, double relH, double offsetX, double offsetY,
            EnumAltitudeMode altitudeMode) {
        // altitudeMode.getValue() turns the enum into the int the native declaration takes, so a
        // null altitudeMode throws before the marker is created; all string and coordinate
        // arguments keep the order of the native signature.
        long retFeature = nativeAddMarker(mInnerObject, featureName,
                featureDesc, featureLabel, imagePath, iconColor, labelFontName,
                x, y, h, relH, offsetX, offsetY, altitudeMode.getValue());
        // A zero address means native code made no marker and maps to null; otherwise the address
        // is wrapped with false as the second constructor argument, the same flag the lookup
        // methods below pass.
        return retFeature != 0 ? new LSJFeature(retFeature, false) : null;
    }

	/**
	 * 添加模型对象到当前图层
	 * @param feaName
	 * 标记点名称
	 * @param desc
	 * 标记点描述
	 * @param matrixJson
	 * 模型对象矩阵信息
	 * @param x
	 * 标记点地理坐标X
	 * @param y	
	 * 标记点地理坐标Y
	 * @param h
	 * 标记点高度
	 * @param relH
	 * 标志点相对地面高度
	 * @param heading
	 * 标记点模型对象 航向方向角，为0时正北
	 * @param pitch
	 * 模型对象俯仰角，为0时俯视
	 * @param roll
	 * 模型对象横滚角，为0时水平观察
	 * @param modelScale
	 * 标记点模型对象 最小可视
	 * @param modelSize
	 * 标记点模型对象 最大可视
	 * @param altitudeMode
	 * 标记点的高度模式范围
	 */

    public void addModel(String feaName, String desc, String matrixJson,
            double x, double y, double h, double relH, double heading,
            double pitch, double roll, double modelScale,
            double modelSize, EnumAltitudeMode altitudeMode) {
        // Arguments follow addMarker's order up to relH, then heading, pitch, roll, modelScale and
        // modelSize; feaName lands in the parameter the native declaration calls alias, and with a
        // void result Java gets no sign of success.
        nativeAddModel(mInnerObject, feaName, desc, matrixJson, x, y, h, relH,
                heading, pitch, roll, modelScale, modelSize, altitudeMode.getValue());

    }

	/**
	 * 添加线对象到当前图层
	 * @param feaName
	 * 线对象名称
	 * @param points
	 * 线对象点集
	 * @return  添加结果
	 */

    public int addPolyLine(String feaName, String desc, float width,
            String foreColor, LSJPoint3ds points, EnumAltitudeMode altitudeMode) {
        // The int from native code is returned unchanged; the point set goes by handle, so points
        // must be non-null, and width and foreColor are passed as given.
        return nativeAddPolyLine(mInnerObject, feaName, desc, width,
                foreColor, points.mInnerObject, altitudeMode.getValue());
    }

	/**
	 * 添加面对象到当前图层
	 * @param feaName
	 * 面对象名称
	 * @param points
	 * 面对象点集
	 * @return  添加结果
	 */

    public int addPolygon(String feaName, String desc, float width,
            String foreColor, String backColor, boolean isShowLines, boolean isClosed, LSJPoint3ds points, EnumAltitudeMode altitudeMode) {
        // isShowLines and isClosed go straight to native code after backColor, in that order; as
        // with addPolyLine the int result is returned as native code gives it.
        return nativeAddPolygon(mInnerObject, feaName, desc, width, foreColor,
                backColor, isShowLines, isClosed, points.mInnerObject, altitudeMode.getValue());
    }
    
    /**
	 * 查询给定多边形内的所有Feature, 支持高程
	 * @param polygon3D
	 * 查询范围多边形
	 * @param inside
	 * 查询条件标志
	 * @return  LSJFeatures
	 */

    public LSJFeatures findFeaturesInPolygon(LSJGeoPolygon3D polygon3D,
            boolean inside) {
        // inside is forwarded as the native query flag; the resulting address is wrapped without a
        // zero check, so a non-null LSJFeatures is always returned.
        long retAddr = nativeFindFeaturesInPolygon(mInnerObject, polygon3D.mInnerObject,
                inside);
        LSJFeatures features = new LSJFeatures(retAddr);
        return features;
    }

    /**
	 * 获得当前图层的别名，别名可能和该图层对应数据集的别名相同
	 * @return  当前图层的别名
	 */

    public String getAlias() {
        return nativeGetAlias(mInnerObject);
    }

    /**
	 * 获得获取当前图层的所有矢量要素，包括点、线、面要素，及其关联信息。该查询结果为只读结果。
	 * @return  当前图层对象中获取的所有矢量要素
	 */

    public LSJFeatures getAllFeatures() {
        // Delegates to getAllFeatures(boolean) with false, which lands in the native parameter
        // declared writable.
        return getAllFeatures(false);
    }

    /**
     * 获取要显示的开始级别
     * @return 要显示的开始级别
     */
    int getBeginLevel() {
        // Package-private, unlike the other level getter getEndLevel, so code outside this package
        // cannot read the begin level.
        return nativeGetBeginLevel(mInnerObject);
    }

    /**
     * 获取图层坐标范围
     * @return 图层坐标范围
     */
    public LSJRect2d getBounds() {
        // The native call is declared to return Object; when it is not null it is cast to
        // LSJRect2d, so native code must build that class or the cast throws ClassCastException.
        Object rect2d = nativeGetBounds(mInnerObject);
        if (rect2d != null)
            return (LSJRect2d) rect2d;
        else
            return null;
    }

    /**
     * Description: 获取图层名称,对应于getName()
     * 
     * @return 图层名称
     */
    public String getCaption() {
        // Uses nativeGetCaption, a separate native entry from the nativeGetName call behind
        // getName.
        return nativeGetCaption(mInnerObject);
    }

    /**
     * Description: 获取当前图层所属的数据集的指针
     * 
     * @return 当前图层所属的数据集的指针
     */
    public LSJDataset getDataset() {
        // The raw address goes to the LSJDataset.createInstance factory rather than a constructor,
        // so what a zero address yields is decided there.
        long datasetAddr = nativeGetDataset(mInnerObject);
        return LSJDataset.createInstance(datasetAddr);
    }

    /**
     * Description: 返回图层当前是否可编辑状态（只读数据集图层不可编辑）
     * 
     * @return 当前图层是否可编辑状态
     */
    public boolean getEditable() {
        return nativeGetEditable(mInnerObject);
    }

    /**
     * Description: 获取结束显示的级别
     * 
     * @return 结束显示的级别
     */

    public int getEndLevel() {
        return nativeGetEndLevel(mInnerObject);
    }

    /**
     * 根据要素的自定义ID在当前图层中查询相应的要素。该查询结果为读写结果，即修改要素后的更新SAVE操作是有效的，但注意一但关闭或释放后再访问该对象会产生无法预知的错误。
     * 
     * 
     * @param customID
     *            要素的自定义ID
     * @return 如果有则返回一个LSJFeature,否则返回一个空指针
     */
    public LSJFeature getFeatureByCustomID(int customID) {
        long addr = nativeGetFeatureByCustomID(mInnerObject, customID);
        // A zero address skips the type check and falls to the null return; e.g. a customID that
        // matches nothing gives 0 and returns null without calling LSJUtility.
        if (0 != addr)
            switch (LSJUtility.getFeatureType(addr)) {
            case Feature:
                return new LSJFeature(addr, false);
            case FeatureFolder:
                return new LSJFeatureFolder(addr, false);
            default:
                break;
            }
        return null;
    }

    /**
     * 根据要素的描述在当前图层中查询相应的要素。该查询结果为只读结果。
     * 
     * @param desc
     *            要素的描述
     * @param isContainstr
     *            是否包含字符串
     * @return 返回一个LSJFeatures
     */
    public LSJFeatures getFeatureByDescription(String desc,
            boolean isContainstr) {
        // isContainstr goes to the native parameter declared csContains; the result is wrapped
        // without a zero check, so an LSJFeatures always comes back.
        return new LSJFeatures(nativeGetFeatureByDescription(mInnerObject, desc,
                isContainstr));
    }

    /**
     * 根据要素的某字段的值在当前图层中查询相应的要素。该查询结果为只读结果。
     * 
     * 
     * @param field
     *            要素的某字段
     * @param fieldvalue
     *            要素的某字段的值
     * @param isContain
     *            是否包含字符串
     * @return 返回一个LSJFeatures
     */
    public LSJFeatures getFeatureByFieldValue(String field, String fieldvalue,
            boolean isContain) {
        // field and fieldvalue are passed as given with isContain as the native csContains flag;
        // like the other multi-feature queries the address is wrapped without a zero check.
        return new LSJFeatures(nativeGetFeatureByFieldValue(mInnerObject, field,
                fieldvalue, isContain));
    }

    /**
     * 根据要素的标识ID在当前图层中查询相应的要素。该查询结果为读写结果，即修改要素后的更新SAVE操作是有效的，但注意一但关闭或释放后再访问该对象会产生无法预知的错误。
     * 
     * @param id
     *            要素的标识ID
     * @return 如果有则返回一个LSJFeature,否则返回一个空指针
     */
    public LSJFeature getFeatureByID(int id) {
        // Same zero check and type dispatch as getFeatureByCustomID, keyed on the identifying ID
        // instead.
        long addr = nativeGetFeatureByID(mInnerObject, id);
        if (0 != addr)
            switch (LSJUtility.getFeatureType(addr)) {
            case Feature:
                return new LSJFeature(addr, false);
            case FeatureFolder:
                return new LSJFeatureFolder(addr, false);
            default:
                break;
            }
        return null;
    }

    /**
     * 根据要素的索引在当前图层中查询相应的要素。该查询结果为读写结果，即修改要素后的更新SAVE操作是有效的，但注意一但关闭或释放后再访问该对象会产生无法预知的错误。
     * 
     * 
     * @param index
     *            要素的索引
     * @return 如果有则返回一个LSJFeature,否则返回一个空指针
     */
    public LSJFeature getFeatureByIndex(int index) {
        // Same dispatch again, keyed on position; an index that native code rejects is expected to
        // come back as 0 and so as null.
        long addr = nativeGetFeatureByIndex(mInnerObject, index);
        if (0 != addr)
            switch (LSJUtility.getFeatureType(addr)) {
            case Feature:
                return new LSJFeature(addr, false);
            case FeatureFolder:
                return new LSJFeatureFolder(addr, false);
            default:
                break;
            }
        return null;
    }

    /**
     * 根据要素的名称在当前图层中查询相应的要素。
     * 
     * @param name
     *            要素的名称
     * @param isContain
     *            是否包含字符串
     * @return 返回一个LSJFeatures
     */
    public LSJFeatures getFeatureByName(String name, boolean isContain) {
        // Name search with isContain as the native csContains flag; wrapped without a zero check
        // like getFeatureByDescription.
        return new LSJFeatures(nativeGetFeatureByName(mInnerObject, name,
                isContain));
    }

    /**
     * 根据要素的标识ID数组在当前图层中查询相应的要素。该查询结果为读写结果，即修改要素后的更新SAVE操作是有效的，但注意一但关闭或释放后再访问该对象会产生无法预知的错误。
     * 
     * @param iDs
     *            要素的标识ID数组
     * @return 则返回一个LSJFeatures
     */
    public LSJFeatures getFeaturesByIDs(int[] iDs) {
        // The whole int array is handed to native code in a single call, and the one address
        // returned is wrapped as an LSJFeatures.
        return new LSJFeatures(nativeGetFeaturesByIDs(mInnerObject, iDs));
    }

    /**
     * 获取目标对象高亮计算的样式，返回的对象要注意切断联系，否则无法显示成功
     * 
     * @return LSJStyle
     */
    public LSJStyle getHighlightStyle() {
        // The native style address goes through the LSJStyle.CreateInstance factory with false as
        // its flag, exactly as getStyle does.
        return LSJStyle.CreateInstance(nativeGetHighlightStyle(mInnerObject),
                false);
    }

    /**
     * 返回当前图层对象ID
     * 
     * @return 当前图层对象ID
     */
    public int getID() {
        return nativeGetID(mInnerObject);
    }

    /**
     * 获取图层经纬度范围
     * @return 图层经纬度范围
     */

    public LSJRect2d getLatLonBounds() {
        // Same Object-to-LSJRect2d cast as getBounds, applied to the longitude and latitude range.
        Object rect2d = nativeGetLatLonBounds(mInnerObject);
        if (rect2d != null)
            return (LSJRect2d) rect2d;
        else
            return null;
    }

    /**
     * 返回矢量切片的过滤尺度
     * 
     * @return 矢量切片的过滤尺度
     */
    public float getMVTFilterScale() {
        return nativeGetMVTFilterScale(mInnerObject);
    }

    /**
     * 获取最大可视高度
     * @return 最大可视高度
     */
    public double getMaxVisibleAltitude() {
        return nativeGetMaxVisibleAltitude(mInnerObject);
    }

    /**
     * 获取最小可视高度值
     * @return 最小可视高度值
     */
    public double getMinVisibleAltitude() {
        return nativeGetMinVisibleAltitude(mInnerObject);
    }

    /**
     * Description: 获取图层名称
     * 
     * @return 图层名称
     */
    public String getName() {
        return nativeGetName(mInnerObject);
    }

    /**
     * Description: 获取最大的可视距离
     * 
     * @return 最大的可视距离
     */
    public double getObjectMaxVisibleDistance() {
        return nativeGetObjectMaxVisibleDistance(mInnerObject);
    }

    /**
     * Description: 获取自由视角下的对象的最大可见像素尺寸。
     * 
     * @return 像素尺寸
     */
    public double getObjectMaxVisiblePixelSize() {
        return nativeGetObjectMaxVisiblePixelSize(mInnerObject);
    }

    /**
     * Description: 获取拉近视角下的对象的最小可见距离
     * 
     * @return 最小可见距离
     */
    public double getObjectMinVisibleDistance() {
        return nativeGetObjectMinVisibleDistance(mInnerObject);
    }

    /**
     * Description: 获取自由视角下的对象的最小可见像素尺寸。
     * 
     * @return 像素尺寸
     */
    public double getObjectMinVisiblePixelSize() {
        return nativeGetObjectMinVisiblePixelSize(mInnerObject);
    }

    /**
     * 获取是否仅仅显示最近的纹理
     * @return 是否仅仅显示最近的纹理
     */
    public boolean getOnlyShowMostNearRange() {
        return nativeGetOnlyShowMostNearRange(mInnerObject);
    }

    /**
     * Description: 返回当前图层的透明度
     * 
     * @return 当前图层的透明度
     */
    public float getOpaque() {
        return nativeGetOpaque(mInnerObject);
    }

    /**
     * 返回图层是否可以进行空间或者属性查询
     * 
     * @return boolean
     */
    boolean getSelectable() {
        // Package-private, while its counterpart setSelectable is public.
        return nativeGetSelectable(mInnerObject);
    }

    /**
     * 获得目标对象的样式，返回的对象要注意关闭，否则无法显示成功
     * 
     * @return LSJStyle
     */
    public LSJStyle getStyle() {
        return LSJStyle.CreateInstance(nativeGetStyle(mInnerObject), false);
    }

    /**
     * Description: 返回当前图层的类型
     * 
     * @return 当前图层的类型
     */
    public EnumLayerType getType() {
        int internalType = nativeGetType(mInnerObject);
        // The native int is mapped through EnumLayerType.valueOf(int), the enum's own int lookup
        // rather than the standard name lookup.
        return EnumLayerType.valueOf(internalType);
    }

    /**
     * Description: 返回当前图层的可见性
     * 
     * @return 当前图层的可见性
     */
    public boolean getVisible() {
        return nativeGetVisible(mInnerObject);
    }

    /**
     * Description: 判读是否在图层中单独进行分级标记的显示
     * 
     * @return 是否有专题标注
     */
    public boolean hasThemeLable() {
        return nativeHasThemeLable(mInnerObject);
    }

    /**
     * 返回是否当前图层进行加载新的要素
     * 
     * @return boolean
     */
    public boolean isDestLayerFeatureAdd() {
        return nativeIsDestLayerFeatureAdd(mInnerObject);
    }

    /**
     * 清除图层中的对象，对于某些图层可以重新加载自己数据
     * 
     * @return boolean
     */
    public boolean reload() {
        return nativeReload(mInnerObject);
    }

	/**
	 * Description：清空当前图层中的所有Feature对象
	 */

    public void removeAllFeatures() {
        nativeRemoveAllFeatures(mInnerObject);
    }

	/**
	 * 按用户自定义值删除当前图层中的Feature对象 
	 * @param customID 当前要删除Feature对象的用户自定义值
	 * @return   是否成功删除该对象
	 */

    public boolean removeFeatureByCustomID(int customID) {
        // Each remove method returns the native success flag unchanged; LSJFeature wrappers
        // obtained earlier still hold their old address afterwards, since nothing here clears
        // them.
        return nativeRemoveFeatureByCustomID(mInnerObject, customID);
    }

	/**
	 * 删除当前图层中给定ID的Feature对象
	 * @param id 当前要删除的对象ID
	 * @return  是否删除成功
	 */

    public boolean removeFeatureByID(int id) {
        return nativeRemoveFeatureByID(mInnerObject, id);
    }

	/**
	 * 删除当前图层中给定顺序索引值的Feature对象
	 * @param index 要删除Feature对象的顺序索引
	 * @return 是否删除成功
	 */

    public boolean removeFeatureByIndex(int index) {
        return nativeRemoveFeatureByIndex(mInnerObject, index);
    }

	/**
	 * 删除特定名称的Feature对象
	 * @param name 要删除的Feature对象名称
	 * @return 是否删除成功
	 */

    public boolean removeFeatureByName(String name) {
        return nativeRemoveFeatureByName(mInnerObject, name);
    }

    /**
     * 如果所属数据集可写的话，将目标对象保存到磁盘。
     * 
     * @return 是否成功
     */
    public boolean save() {
        // Returns native code's result as given; whether the dataset is writable is decided on the
        // native side.
        return nativeSave(mInnerObject);
    }

    /**
     * 将目标图层作为另外一个图层保存到矢量特征集。
     * 
     * @param alias
     *            新的矢量数据集的描述符
     * @return 是否成功
     */
    public boolean saveAs(String alias) {
        // alias names the new vector dataset; the original layer handle is what native code saves
        // from.
        return nativeSaveAs(mInnerObject, alias);
    }

    /**
     * 设置图层别名
     * 
     * @param value
     *            图层别名
     */
    public void setAlias(String value) {
        nativeSetAlias(mInnerObject, value);
    }

    /**
     * Description: 设置图层名称
     * 
     * @param value
     *            图层名称
     */
    public void setCaption(String value) {
        nativeSetCaption(mInnerObject, value);
    }

    /**
     * Description: 设置当前图层所属的数据集
     * 
     * @param dataset
     *            当前图层所属的数据集
     */
    public void setDataset(LSJDataset dataset) {
        // Only the dataset's handle is passed, so dataset must be non-null.
        nativeSetDataset(mInnerObject, dataset.mInnerObject);
    }

    /**
     * Description: 设置图层当前是否可编辑状态（只读数据集图层不可编辑）
     * 
     * @param isEditable
     *            当前图层是否可编辑状态
     */
    public void setEditable(boolean isEditable) {
        nativeSetEditable(mInnerObject, isEditable);
    }

    /**
     * 设置目标对象高亮计算的样式
     * 
     * @param style
     *            高亮样式，为null时清除
     */
    public void setHighlightStyle(LSJStyle style) {
        // A null style is sent as handle 0; a non-null style is passed by handle to a native call
        // named for copying, and this Java object keeps no reference to the LSJStyle.
        long styleLong = 0l;
        if (style != null)
            styleLong = style.mInnerObject;
        nativeSetHighlightStyleCopy(mInnerObject, styleLong);
    }

    /**
     * 设置矢量切片的过滤尺度
     * 
     * @param scale
     *            要设置的值
     */
    public void setMVTFilterScale(float scale) {
        nativeSetMVTFilterScale(mInnerObject, scale);
    }

    /**
     * 设置图层的标注样式
     * 
     * @param labelinfo
     * @param angle
     *            旋转角度，该值为正负180度之间
     * @param size
     * @param strAlign
     *            对齐标记
     * @param pos
     * @param showbgcolor
     *            是否绘制标签背景色
     * @param alwaysface
     *            是否始终面对视角
     * @param scalefact
     *            缩放因子，0-1
     * @param alwaysscale
     *            是否始终一定大小
     * @param showrect
     *            是否设置显示的范围
     * @param scalerotate
     */
    public void setMarkerStyle(String labelinfo, double angle, double size,
            String strAlign, String pos, boolean showbgcolor,
            boolean alwaysface, double scalefact, boolean alwaysscale,
            boolean showrect, boolean scalerotate) {
        // scalerotate fills the last native slot, which the native declaration names
        // positionscale, and showrect goes to the slot named showrang, so argument order here must
        // match that declaration.
        nativeSetMarkerStyle(mInnerObject, labelinfo, angle, size, strAlign,
                pos, showbgcolor, alwaysface, scalefact, alwaysscale, showrect,
                scalerotate);
    }

    /**
     * Description 更改图层的最大可视高度。
     * 
     * @param value
     *            最大可视高度
     */
    public void setMaxVisibleAltitude(double value) {
        // The altitude, distance and pixel size setters forward the value with no range check, so
        // e.g. a minimum above the maximum reaches native code as given.
        nativeSetMaxVisibleAltitude(mInnerObject, value);
    }

    /**
     * Description 更改图层的最小可视高度。
     * 
     * @param value
     *            最小可视高度
     */
    public void setMinVisibleAltitude(double value) {
        nativeSetMinVisibleAltitude(mInnerObject, value);
    }

    /**
     * Description 设置对象的最大的可视距离。
     * 
     * @param value
     *            最大的可视距离
     */
    public void setObjectMaxVisibleDistance(double value) {
        nativeSetObjectMaxVisibleDistance(mInnerObject, value);
    }

    /**
     * Description: 设置自由视角下的对象的最大可见像素尺寸。
     * 
     * @param value
     *            像素尺寸
     */
    public void setObjectMaxVisiblePixelSize(double value) {
        nativeSetObjectMaxVisiblePixelSize(mInnerObject, value);
    }

    /**
     * Description 设置拉近视角下的对象的最小可见距离。
     * 
     * @param value
     *            最小可见距离
     */
    public void setObjectMinVisibleDistance(double value) {
        nativeSetObjectMinVisibleDistance(mInnerObject, value);
    }

    /**
     * Description: 设置自由视角下的对象的最小可见像素尺寸。
     * 
     * @param value
     *            像素尺寸
     */
    public void setObjectMinVisiblePixelSize(double value) {
        nativeSetObjectMinVisiblePixelSize(mInnerObject, value);
    }

    /**
     * 设置是否仅仅显示最近的纹理
     * @param value
     */
    public void setOnlyShowMostNearRange(boolean value) {
        nativeSetOnlyShowMostNearRange(mInnerObject, value);
    }

    /**
     * Description: 设置指定图层的透明度，对于图片图层有效。0-1之间的浮点数，越大越可见
     * 
     * @param opaque
     *            当前图层的透明度
     */
    public void setOpaque(float opaque) {
        // No clamping happens here; a value outside 0 to 1 is passed to native code unchanged.
        nativeSetOpaque(mInnerObject, opaque);
    }

    /**
     * Description: 设置指定图层是否可进行属性查询和空间查询.
     * 
     * @param selectable
     *            图层是否支持查询
     */
    public void setSelectable(boolean selectable) {
        nativeSetSelectable(mInnerObject, selectable);
    }

    /**
     * 设置目标对象的样式
     * 
     * @param style
     *            样式，为null时清除
     */
    public void setStyle(LSJStyle style) {
        // Same null-to-zero handling as setHighlightStyle, sent to the native style copy call.
        long styleLong = 0l;
        if (style != null)
            styleLong = style.mInnerObject;
        nativeSetStyleCopy(mInnerObject, styleLong);
    }

    /**
     * Description: 根据参数描述的专题信息对该图层进行分组标注
     * 
     * @param fieldName
     *            需要标注的字段
     * @param markerStyle3d
     *            标注信息
     */
    public void setThemeLabel(String fieldName, LSJMarkerStyle3D markerStyle3d) {
        // markerStyle3d is passed by handle, so it must be non-null.
        nativeSetThemeLabel(mInnerObject, fieldName, markerStyle3d.mInnerObject);
    }

    /**
     * Description：设置当前图层的可见性
     * 
     * @param visible
     *            当前图层的可见性
     */
    public void setVisible(boolean visible) {
        nativeSetVisible(mInnerObject, visible);
    }

    /**
     * 返回获得的所有要素，可以根据数据集关联类型及关联内容对象的不同，该方法返回要素的类型也不同，所以在使用内存必须进行区分对待，不可以直接使用，其类型为LSJFeatures
     * 
     * @return 根据数据集关联类型及关联内容返回LSJFeatures
     */
    public LSJFeatures getAllFeatures(boolean isEdit) {
        // isEdit is passed as the native writable flag; getAllFeatures() uses false.
        return new LSJFeatures(nativeGetAllFeatures(mInnerObject, isEdit));
    }
	
	
	/***********************
	 ***本地实现函数***
	 ************************/
private static native long	nativeAddFeature(long obj,long feature);

private static native void	nativeAddFeatures(long obj,long features);
/**
 * altitudeMode is declared as int here, which is why the Java wrappers call getValue() on
 * EnumAltitudeMode before calling.
 */
private static native long	nativeAddMarker(long obj,String featureName,String featureDesc,String featureLabel,String imagePath,String iconColor,String labelFontName,double x,double y,double h,double relH,double offsetX,double offsetY,int altitudeMode);

private static native void	nativeAddModel(long obj,String alias,String desc,String matrixJson,double x,double y,double h,double relH,double heading,double pitch,double roll,double modelScale,double modelSize,int altitudeMode);
private static native int		nativeAddPolyLine(long obj,String name,String desc,float width,String foreColor, long points,int altitudeMode);
private static native int		nativeAddPolygon(long obj,String name,String desc,float width,String foreColor,String backColor,boolean isShowLines,boolean isClosed,long points,int altitudeMode);
private static native long	nativeFindFeaturesInPolygon(long obj,long polygon,boolean inside);

private static native String	nativeGetAlias(long obj);
private static native long	nativeGetAllFeatures(long obj,boolean writable);
private static native int		nativeGetBeginLevel(long obj);
/**
 * Declared to return Object; getBounds casts a non-null result to LSJRect2d.
 */
private static native Object	nativeGetBounds(long obj);
private static native String	nativeGetCaption(long obj);
private static native long	nativeGetDataset(long obj);

private static native boolean	nativeGetEditable(long obj);
private static native int		nativeGetEndLevel(long obj);
private static native long	nativeGetFeatureByCustomID(long obj,int customID);
private static native long	nativeGetFeatureByDescription(long obj,String description,boolean csContains);

private static native long	nativeGetFeatureByFieldValue(long obj,String field,String fieldvalue,boolean csContains);
private static native long	nativeGetFeatureByID(long obj,int id);
private static native long	nativeGetFeatureByIndex(long obj,int index);
private static native long	nativeGetFeatureByName(long obj,String name,boolean csContains);
private static native long	nativeGetFeaturesByIDs(long obj,int[] IDs);
private static native long	nativeGetHighlightStyle(long obj);
private static native int		nativeGetID(long obj);

private static native Object	nativeGetLatLonBounds(long obj);
private static native float	nativeGetMVTFilterScale(long obj);

private static native double	nativeGetMaxVisibleAltitude(long obj);
private static native double	nativeGetMinVisibleAltitude(long obj);

private static native String	nativeGetName(long obj);
private static native double	nativeGetObjectMaxVisibleDistance(long obj);
private static native double	nativeGetObjectMaxVisiblePixelSize(long obj);
private static native double	nativeGetObjectMinVisibleDistance(long obj);
private static native double	nativeGetObjectMinVisiblePixelSize(long obj);
private static native boolean nativeGetOnlyShowMostNearRange(long handle);
private static native float	nativeGetOpaque(long obj);
private static native boolean	nativeGetSelectable(long obj);
private static native long	nativeGetStyle(long obj);
private static native int		nativeGetType(long obj);
private static native boolean	nativeGetVisible(long obj);
private static native boolean	nativeHasThemeLable(long obj);
private static native boolean	nativeIsDestLayerFeatureAdd(long obj);
private static native long	nativeQuery(long obj,String filter);
private static native boolean	nativeReload(long obj);
private static native void	nativeRemoveAllFeatures(long obj);
private static native boolean	nativeRemoveFeatureByCustomID(long obj,int customID);
private static native boolean	nativeRemoveFeatureByID(long obj,int id);
private static native boolean	nativeRemoveFeatureByIndex(long obj,int index);
private static native boolean	nativeRemoveFeatureByName(long obj,String name);
private static native boolean	nativeSave(long obj);
private static native boolean	nativeSaveAs(long obj,String alias);
private static native void	nativeSetAlias(long obj,String alias);
private static native void	nativeSetCaption(long obj,String caption);
private static native void	nativeSetDataset(long obj,long dataset);
private static native void	nativeSetEditable(long obj,boolean editable);
/**
 * Receives either a style handle or 0 for a null style, as set by setHighlightStyle.
 */
private static native void	nativeSetHighlightStyleCopy(long obj,long highlightStyle);
private static native void		nativeSetMVTFilterScale(long obj,float filterScale);
/**
 * Parameter order is what setMarkerStyle must follow: txt, angle, size, align, pos, then the flags
 * and scale.
 */
private static native void	nativeSetMarkerStyle(long obj,String txt,double angle,double size,String align,String pos,boolean showbgcolor,boolean alwaysface,double scale,boolean alwaysscale,boolean showrang,boolean positionscale);
private static native void	nativeSetMaxVisibleAltitude(long obj,double maxAlti);
private static native void	nativeSetMinVisibleAltitude(long obj,double minAlti);
private static native void	nativeSetName(long obj,String name);
private static native void	nativeSetObjectMaxVisibleDistance(long obj,double value);
private static native void	nativeSetObjectMaxVisiblePixelSize(long obj,double value);
private static native void	nativeSetObjectMinVisibleDistance(long obj,double value);
private static native void	nativeSetObjectMinVisiblePixelSize(long obj,double value);
private static native void nativeSetOnlyShowMostNearRange(long handle, boolean value);
private static native void	nativeSetOpaque(long obj,float opaque);
private static native void	nativeSetSelectable(long obj,boolean selectable);
private static native void	nativeSetStyleCopy(long obj,long style);
private static native void	nativeSetThemeLabel(long obj,String fieldName,long markerStyle);
private static native void	nativeSetVisible(long obj,boolean visible);
}
