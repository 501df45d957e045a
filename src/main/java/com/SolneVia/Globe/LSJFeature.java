/*
 * Wraps a native feature handle in mInnerObject and forwards every property read and write to a
 * static native method that takes that handle. Getters that yield another object (dataset, layer,
 * parent folder, field value) build a new wrapper only for a nonzero native result and return null
 * otherwise. Each constructor calls nativeAddRef on the handle it ends up with; the protected
 * constructor does so only when that handle is nonzero. destroy, which finalize also runs, passes
 * the handle to nativeDestroy and sets it to 0.
 */
package com.SolneVia.Globe;

/**
 * 要素类
 * 
 *
 */
public class LSJFeature implements Cloneable {

	/**
	 * 构造方法
	 */
    public LSJFeature() {
    	mInnerObject = 0;
    	mInnerObject = nativeCreateFeature();
    	nativeAddRef(mInnerObject);
	}
    
    /**
     * 判断两个要素是否为同一个要素.
     * @param feature 比较要素
     * @return true 表示同一个
     */
    public boolean IsSameInnerObject(LSJFeature feature){
    	// Compares native handles only, not names, fields or geometry; a null feature throws
    	// NullPointerException.
    	return mInnerObject == feature.mInnerObject;
    }
    
    /**
     * 向要素中添加一个字段的定义.
     * @param fldDefn 添加的字段
     */
    public void addField(LSJFieldDefn fldDefn){
    	// A null definition is ignored and never reaches native code.
    	if (fldDefn != null) {	
    		nativeAddField(mInnerObject, fldDefn);
    	}
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
    	// Uses the copy constructor, so the result holds the handle returned by nativeCopyFeature
    	// instead of sharing this one.
    	return new LSJFeature(this);    	
    }
    
    /**
     * 将一个要素的属性值复制给当前要素
     * @param srcFeature 被复制的要素
     */
    public void copy(LSJFeature srcFeature){
    	// srcFeature's handle goes first and this one second, so values flow from srcFeature into
    	// this feature; srcFeature must not be null.
    	nativeCopyFeature1(srcFeature.mInnerObject, mInnerObject);
    }
    
    /**
     * 销毁要素
     */
    protected void destroy() {
    	// After this the handle is 0, so a later call, such as finalize after an explicit destroy,
    	// passes 0 to nativeDestroy.
    	nativeDestroy(mInnerObject);
    	mInnerObject = 0;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        destroy();
        super.finalize();
    }
    
    /**
     * 获取用户自定义ID
     * @return 用户自定义ID
     */
    public long getCustomID(){
    	return  nativeGetCustomID(mInnerObject);
    }
    
    /**
     * 获取要素所属数据集
     * @return 数据集对象
     */
    public LSJDataset getDataset(){    	
    	// A zero handle means the feature has no dataset, and null is returned.
    	long dataset = nativeGetDataset(mInnerObject);
    	if (dataset != 0) {	
    		return new LSJDataset(dataset);
    	}
        return null;
    }
    
    /**
     * 获取要素关联的描述文字信息
     * @return 要素的描述文字
     */
    public String getDescription(){
    	return nativeGetDescription(mInnerObject);
    }
    
    /**
     * 获取要素的属性个数
     * @return 属性个数
     */
    public int getFieldCount(){
    	return nativeGetFieldCount(mInnerObject);
    }
    
    /**
     * 根据属性索引获取要素的属性定义.
     * @param fldIndex 属性索引
     * @return 属性定义
     */
    public LSJFieldDefn getFieldDefn(int fldIndex){
    	// The native result is an Object that is cast to LSJFieldDefn; a null result is returned
    	// as null.
    	Object field = nativeGetFieldDefnByIndex(mInnerObject, fldIndex);
    	if (field != null) {
    		return (LSJFieldDefn)field;
		}
    	return null;
    }
    
    /**
     * 根据属性名称获取要素的属性定义.
     * @param fldName 属性名
     * @return 属性定义
     */
    public LSJFieldDefn getFieldDefn(String fldName){
    	// Gets the index by name and then reuses the index-based fetch, so whatever index
    	// nativeGetFieldIndex reports for an unknown name is passed straight to
    	// nativeGetFieldDefnByIndex.
    	int nIndex = nativeGetFieldIndex(mInnerObject, fldName);    	
    	Object field = nativeGetFieldDefnByIndex(mInnerObject, nIndex);
    	if (field != null) {
    		return (LSJFieldDefn)field;
		}
    	return null;
    }
    
    /**
     * 根据属性名称获取要素的属性索引
     * @param fldName 属性名
     * @return 属性索引
     */
     public int getFieldIndex(String fldName){
    	 return nativeGetFieldIndex(mInnerObject, fldName);
     }
     
     /**
      * 获取要素的几何对象
      * @return 几何对象
      */
     public LSJGeometry getGeometry(){
    	 return LSJGeometry.CreateManagedInstance(nativeGetGeometry(mInnerObject));
     }
     
     /**
      * 获取要素的ID
      * @return ID
      */
     public int getID(){
    	 return nativeGetID(mInnerObject);
     }
     /**
      * 获取要素所属图层对象
      * @return 图层对象
      */
     public LSJLayer getLayer(){
    	 long pLayer = nativeGetLayer(mInnerObject);
     	 if (pLayer != 0) {
     		 return new LSJLayer(pLayer);
     	}
         return null;
     }
     
     /**
      * 获取要素的名字
      * @return 要素的名字
      */
     public String getName(){
    	 return nativeGetName(mInnerObject);
     }
     
     /**
      * 获取要素关联的要素夹要素
      * @return 要素夹要素
      */
     public LSJFeature getParent(){
    	 long parent = nativeGetParent(mInnerObject);
    	 if (parent != 0) {
    		 // Only a parent of type FeatureFolder is returned, wrapped without copying so it
    		 // refers to the same native object; no parent, or a parent of any other type, gives
    		 // null.
    		 if (nativeGetType(parent) == EnumFeatureType.FeatureFolder.getValue()) {
    			 return new LSJFeatureFolder(parent, false);
			}
    	 }
    	 return null;
     }
     
     /**
      * 读取要素的类型
      * @return 类型
      */
     public EnumFeatureType getType() {
        return EnumFeatureType.valueOf(nativeGetType(mInnerObject));
    }
    
    /**
     * 根据属性名称获取要素的属性值.
     * @param fldName 属性名
     * @return 返回字段的属性值
     */
     public LSJVariant getValue(String fldName){
    	 // A zero handle means no value and yields null; the index overload below follows the same
    	 // rule.
    	 long pVariant = nativeGetValueByName(mInnerObject, fldName);
     	 if (pVariant != 0) {
     		 return new LSJVariant(pVariant);
     	}
         return null;
     }

     /**
      * 根据属性索引获取要素的属性值.
      * @param fldIndex 属性索引
      * @return 返回字段的属性值
      */
     public LSJVariant getValue(int fldIndex){
    	 long pVariant = nativeGetValueByIndex(mInnerObject, fldIndex);
     	 if (pVariant != 0) {
     		 return new LSJVariant(pVariant);
     	}
         return null;
     }
     
     /**
      * 判断要素是否已删除
      * @return 判断结果
      */
     public boolean isDeleted(){
    	 return nativeIsDeleted(mInnerObject);
     }  
     public boolean isFieldValueNull(String fldName){
         return nativeIsFieldValueNullByName(mInnerObject, fldName);
     }
     
     public boolean isFieldValueNull(int fldIndex){
         return nativeIsFieldValueNullByIndex(mInnerObject, fldIndex);
     }
     
     /**
      * 判断要素是否高亮显示
      * @return 判断结果
      */
     public boolean isHighlight(){
    	 return nativeGetHighLight(mInnerObject);
     }
     
     public boolean isVisible(){
    	 return nativeGetVisible(mInnerObject);
     }
     
     /**
      * 设置用户自定义ID
      * @param id 用户自定义的ID
      */
     public void setCustomID(long id){
    	 nativeSetCustomID(mInnerObject, id);
     }
     
     /**
      * 设置要素关联的描述文字
      * @param desc 要素的描述文字
      */
     public void setDescription(String desc){
    	 nativeSetDescription(mInnerObject, desc);
     }

     /**
      * 设置要素的几何对象.
      * @param geometry 几何对象
      */
     public void setGeometry(LSJGeometry geometry){
    	 if (geometry != null) {
    		 // A null geometry is sent to native code as handle 0 instead of being dereferenced.
    		 nativeSetGeometryCopy(mInnerObject, geometry.mInnerObject);
		}
    	 else {
			nativeSetGeometryCopy(mInnerObject, 0);
		}
     }
     
     /**
      * 设置要素是否高亮显示
      * @param highlight 是否高亮
      */
     public void setHighlight(boolean highlight){
    	 nativeSetHighLight(mInnerObject, highlight);
     }
     
     /**
      * 设置要素的名字
      * @param name 要素的名字
      */
     public void setName(String name){
    	 nativeSetName(mInnerObject, name);
     }
     
     public boolean setValue(String fldName, LSJVariant value){
         // value must not be null, because its handle is read before the call; the boolean comes
         // from native code unchanged.
         return nativeSetValueByName(mInnerObject, fldName, value.mInnerObject);
     }
     
     public boolean setValue(int fldIndex, LSJVariant value){
         return nativeSetValueByIndex(mInnerObject, fldIndex, value.mInnerObject);
     }
     
     /**
      * 设置要素的可见性
      * @param visible 可见
      */
     public void setVisible(boolean visible){
    	 nativeSetVisible(mInnerObject, visible);
     }

	/**
	 * 重载构造函数
	 * @param feature 内部对象指针
	 * @param shouldCopy 是否需要复制
	 */
    protected LSJFeature(long feature, boolean shouldCopy) {
    	
    	// With shouldCopy true, a nonzero handle is replaced by its native copy and a zero handle
    	// stays zero; with false, the handle is wrapped as given, which is how the dataset lookups
    	// return their features.
    	if (shouldCopy) {
    		if (feature != 0) {
    			mInnerObject = nativeCopyFeature(feature);
    		}
    		else {
    			mInnerObject = 0;
    		}
		}
    	else {	
    		mInnerObject = feature;
		}	
    	// The zero check keeps nativeAddRef from being called with an empty handle on this path.
    	if(mInnerObject != 0){
    		nativeAddRef(mInnerObject);
    	}
    	
    }
    
    /**
     * 拷贝构造
     * @param feature 要素
     */
    public LSJFeature(LSJFeature feature) {
    	
    	// A null source, or one whose handle is zero, gives a freshly created feature; otherwise
    	// this wrapper takes the handle that nativeCopyFeature returns.
    	if(feature == null) {
    		mInnerObject = nativeCreateFeature();
    	}
    	else {
    		if(feature.mInnerObject == 0){
        		mInnerObject = nativeCreateFeature();
        	}
    		else {
    			mInnerObject = nativeCopyFeature(feature.mInnerObject);
			}
    	}
    	nativeAddRef(mInnerObject);
	}
    private static native void nativeAddField(long feature, Object fldDefn);
    private static native void nativeAddRef(long feature);
    private static native void nativeCopyFeature1(long srcFeature, long desFeature);
    private static native void nativeDelete(long feature);	
    private static native void nativeDestroy(long feature);
    private static native long nativeCopyFeature(long feature);
    private static native long nativeCreateFeature();
    private static native long nativeGetCustomID(long feature);
    private static native long nativeGetDataset(long feature);
	private static native String nativeGetDescription(long feature);
    private static native int nativeGetFieldCount(long feature);
    private static native Object nativeGetFieldDefnByIndex(long feature, int fldIndex);
    private static native int nativeGetFieldIndex(long feature, String fldName);
    private static native long nativeGetGeometry(long feature);
    private static native boolean nativeGetHighLight(long feature);
    private static native int nativeGetID(long feature);
    private static native long nativeGetLayer(long feature);
    private static native String nativeGetName(long feature);
    private static native long nativeGetParent(long feature);
    private static native int nativeGetType(long feature);
    private static native long nativeGetValueByIndex(long feature, int fldIndex);
    private static native long nativeGetValueByName(long feature, String fldName);
    private static native boolean nativeGetVisible(long feature);
    private static native boolean nativeIsDeleted(long feature);
    private static native boolean nativeIsFieldValueNullByIndex(long feature,
            int fldIndex);
    private static native boolean nativeIsFieldValueNullByName(long feature,
            String fldName);
    private static native void nativeSetCustomID(long feature, long customID);   
    private static native void nativeSetDescription(long feature, String desc);
    private static native void nativeSetGeometryCopy(long feature, long geometry);
    private static native void nativeSetHighLight(long feature, boolean highlight);
    private static native void nativeSetName(long feature, String name);
    private static native boolean nativeSetValueByIndex(long feature,
            int fldIndex, long value);
    private static native boolean nativeSetValueByName(long feature,
            String fldName, long value);
    private static native void nativeSetVisible(long feature, boolean visible);	
    /**
     * Native feature handle; it is 0 after destroy, or after the protected constructor copied a
     * zero handle.
     */
    protected long mInnerObject; 
}
