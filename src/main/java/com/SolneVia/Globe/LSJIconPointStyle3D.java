/*
 * Wraps a native 3D icon point style; it extends LSJPointStyle3D and uses that class's
 * mInnerObject handle and mDisposable ownership flag. The icon comes from a path or from raw file
 * bytes, and its color, rotation, scale, fixed size and avoidance are read and written through
 * native calls on the handle. Instances come from the default constructor, the copy constructor,
 * clone, or the protected handle constructor, which either borrows a handle or takes an owned one
 * from nativeCopyIconPointStyle3D.
 */
package com.SolneVia.Globe;

public class LSJIconPointStyle3D extends LSJPointStyle3D {	
	private static native long nativeCopyIconPointStyle3D(long hStyle);
	private static native long nativeCreateIconPointStyle3D();
	private static native boolean nativeGetFixedSize(long hObj);
	private static native boolean nativeGetIconAvoidance(long hObj);
	private static native String nativeGetIconColor(long hObj);
	private static native String nativeGetIconPath(long hObj);
	private static native float nativeGetIconRotation(long hObj);
	private static native float nativeGetIconScale(long hObj);
	private static native void nativeSetFixedSize(long hObj, boolean bFixed);
	private static native void nativeSetIconAvoidance(long hObj, boolean bAvoidance);
	private static native void nativeSetIconColor(long hObj, String strColor);
	private static native void nativeSetIconFileData(long hObj, byte[] szIconFileData);
	private static native void nativeSetIconPath(long hObj, String strIconPath);
	private static native void nativeSetIconRotation(long hObj, float fRotation);
	private static native void nativeSetIconScale(long hObj, float fScale);
	
	public LSJIconPointStyle3D(){
		mInnerObject = nativeCreateIconPointStyle3D();
		mDisposable = true;
	}
	
    /**
     * Builds the clone through the copy constructor instead of super.clone(), so the result holds
     * its own handle and is marked disposable rather than sharing this one.
     */
    @Override
    public Object clone()  throws CloneNotSupportedException {  
		return new LSJIconPointStyle3D(this);  
    }	
	
	public String getIconColor() {
		return nativeGetIconColor(mInnerObject);
	}

	public String getIconPath() {

		return nativeGetIconPath(mInnerObject);
	}

	public float getIconRotation() {

		return nativeGetIconRotation(mInnerObject);
	}

	public float getIconScale() {

		return nativeGetIconScale(mInnerObject);
	}

	public boolean isFixedSize() {

		return nativeGetFixedSize(mInnerObject);
	}

	public boolean isIconAvoidance() {

		return nativeGetIconAvoidance(mInnerObject);
	}

	public void setFixedSize(boolean bFixedSize) {
		nativeSetFixedSize(mInnerObject, bFixedSize);
	}

	public void setIconAvoidance(boolean bIconAvoidance) {
		nativeSetIconAvoidance(mInnerObject, bIconAvoidance);
	}

	public void setIconColor(String strIconColor) {
		nativeSetIconColor(mInnerObject, strIconColor);
	}

	public void setIconFileData(byte[] szIconFileData) {
		nativeSetIconFileData(mInnerObject, szIconFileData);
	}

	public void setIconPath(String strIconPath) {
		nativeSetIconPath(mInnerObject, strIconPath);
	}

	public void setIconRotation(float fRotation) {
		nativeSetIconRotation(mInnerObject, fRotation);
	}

	public void setIconScale(float fScale) {
		nativeSetIconScale(mInnerObject, fScale);
	}	

    /**
     * With autoDel false, hStyle is borrowed and not owned. With autoDel true, a nonzero hStyle
     * gives an owned handle from nativeCopyIconPointStyle3D, and a 0 hStyle leaves the handle at
     * 0.
     */
    protected LSJIconPointStyle3D(long hStyle, boolean autoDel) {  
    	mDisposable = false;
    	if(autoDel){
    		if(hStyle != 0) {  
    			mInnerObject = nativeCopyIconPointStyle3D(hStyle);                
        		mDisposable = true;        		
    		}else {  
    			mInnerObject = 0;  
    		}
    	}else{
    		mInnerObject = hStyle;
    	}
    }

    /**
     * A null source, or one whose handle is 0, gets a newly created style instead of a copy; every
     * path ends with the handle marked owned.
     */
    public LSJIconPointStyle3D(LSJIconPointStyle3D pSrc) {
    	if( pSrc == null ) {
    		mInnerObject = nativeCreateIconPointStyle3D();
    	}else {
    		if (pSrc.mInnerObject == 0) {
    			mInnerObject = nativeCreateIconPointStyle3D();
    		}else {
    			mInnerObject = nativeCopyIconPointStyle3D(pSrc.mInnerObject);
    		}
    	}
    	mDisposable = true;
    }
    
}
