/*
 * Wraps a native height ruler that reports height above ground, height above sea and a space
 * height, with a flag that turns space measurement on or off. mDisposable records whether this
 * wrapper owns the native object, and destroy, called from finalize, releases it only when it
 * does.
 */
package com.SolneVia.Globe;

public class LSJHeightRuler {
	/*------------jni-----------*/
	private static native void nativeClear(long hHeightRuler);
	private static native long nativeCreateHeightRuler();
	private static native void nativeDestroy(long hHeightRuler);
	private static native double nativeGetHeightAboveGround(long hHeightRuler);
	private static native double nativeGetHeightAboveSea(long hHeightRuler);
	private static native double nativeGetSpaceHeight(long hHeightRuler);
	private static native boolean nativeIsSpaceMeasure(long hHeightRuler);
	private static native void nativeSetSpaceMeasure(long hHeightRuler, boolean bSpaceMeasure);
	/*-----------jni----------*/
	protected long mInnerObject = 0;        
    /**
     * True only when this wrapper created the native ruler itself, so only then may destroy
     * release it.
     */
    boolean mDisposable = false;  

	public LSJHeightRuler(){
		mInnerObject = nativeCreateHeightRuler();
		mDisposable = true;
	}
	
	public void Clear(){
		nativeClear(mInnerObject);
	}	
	
	protected void destroy(){
		
		if(mDisposable)	nativeDestroy(mInnerObject);
		
		mInnerObject = 0;
	}	
	
	public double getHeightAboveGround(){		
		return nativeGetHeightAboveGround(mInnerObject);
	}
	
	public double getHeightAboveSea(){
		return nativeGetHeightAboveSea(mInnerObject);
	}
	
	public double getSpaceHeight(){
		return nativeGetSpaceHeight(mInnerObject);
	}	
	
	public  boolean isSpaceMeasure(){
		return nativeIsSpaceMeasure(mInnerObject);
	}
	
	public void setSpaceMeasure(boolean bSpaceMeasure){
		nativeSetSpaceMeasure(mInnerObject, bSpaceMeasure);
	}
	
	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}	
    
    /**
     * With autoDel false the given handle is borrowed and never released here. With autoDel true,
     * a nonzero hRuler leads to a new owned ruler from nativeCreateHeightRuler, and hRuler itself
     * is only tested against 0. A 0 hRuler leaves the handle at 0.
     */
    protected LSJHeightRuler(long hRuler, boolean autoDel) {  
    	mDisposable = false;
    	if(autoDel){
    		if(hRuler != 0) {  
    			mInnerObject = nativeCreateHeightRuler();                
        		mDisposable = true;        		
    		}else {  
    			mInnerObject = 0;  
    		}
    	}else{
    		mInnerObject = hRuler;
    	}
    }
}
