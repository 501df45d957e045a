/*
 * Wraps a native 3D entity style handle held in mInnerObject and forwards each color and
 * polygon-mode read or write to a static native call. Constructors either create a new native
 * style, copy an existing one, or wrap a given handle. mDisposable is set true exactly on the
 * paths where this wrapper got its handle from a create or copy call.
 */
package com.SolneVia.Globe;

/**
 * 模型样式类，可以改变多边形模式和模型的基本颜色。
 *
 */
public class LSJEntityStyle3D extends LSJStyle3D {

    /**
     * 构造方法
     */
    public LSJEntityStyle3D() {
        mInnerObject = nativeCreateEntityStyle3D();
        mDisposable = true;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
    	// Goes through the copy constructor, so the clone holds the handle returned by
    	// nativeCopyEntityStyle3D instead of sharing this one.
    	return new LSJEntityStyle3D(this);
    }
    
    /**
     * 获取模型基本颜色
     * @return 模型基本颜色
     */
    public String getEntityColor() {
    	return nativeGetEntityColor(mInnerObject);
    }
    
    /**
     * 获取模型显示多边形模式
     * @return 多边形模式
     */
    public EnumPolygonMode getPolygonMode() {
    	// setPolygonMode stores polygonMode.getValue(), and this reads that number back through
    	// EnumPolygonMode.valueOf.
    	return EnumPolygonMode.valueOf(nativeGetPolygonMode(mInnerObject));
    }
    
    /**
     * 设置模型基本颜色
     * @param entityColor 基本颜色
     */
    public void setEntityColor(String entityColor) {
        nativeSetEntityColor(mInnerObject, entityColor);
    }
    
    /**
     * 设置模型显示多边形模式
     * @param polygonMode 多边形模式
     */
    public void setPolygonMode(EnumPolygonMode polygonMode) {
        // A null polygonMode throws NullPointerException before native code is reached.
        nativeSetPolygonMode(mInnerObject, polygonMode.getValue());
    }
	
	/**
	 * 构造方法
	 * @param inner 内部对象
	 * @param shouldCopy 是否执行Copy
     */
    protected LSJEntityStyle3D(long inner, boolean shouldCopy) {
        mDisposable = false;
        // With shouldCopy false the handle is wrapped as given and mDisposable stays false; with
        // true, a zero handle stays zero and is not copied.
        if (shouldCopy) {
            if (inner != 0) {
                mInnerObject = nativeCopyEntityStyle3D(inner);
                mDisposable = true;
            } else {
                mInnerObject = 0;
            }
        } else {
            mInnerObject = inner;
        }
    }
    
    
    /**
     * 构造方法
     * @param styleEntity 模型样式
     */
    public LSJEntityStyle3D(LSJEntityStyle3D styleEntity) {
    	// A null source, or a source whose handle is zero, yields a fresh default style instead of
    	// a copy.
    	if (styleEntity == null) {
            mInnerObject = nativeCreateEntityStyle3D();
        } else {
        	if (styleEntity.mInnerObject == 0) {
        		mInnerObject = nativeCreateEntityStyle3D();
            } else {
            	mInnerObject = nativeCopyEntityStyle3D(styleEntity.mInnerObject);
            }
        }
        mDisposable = true;
    }
    
    private static native long nativeCreateEntityStyle3D();
    private static native long nativeCopyEntityStyle3D(long inner);
    private static native String nativeGetEntityColor(long inner);
	private static native int nativeGetPolygonMode(long inner);
    private static native void nativeSetEntityColor(long inner, String entityColor);
    private static native void nativeSetPolygonMode(long inner, int polygonMode);
}
