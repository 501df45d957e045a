/*
 * Wraps a native geometry object held by the long handle mInnerObject, and forwards nearly every
 * getter, setter and transform (move, rotate, scale, play, stop) to a static native function that
 * takes that handle first. CreateInstance turns a raw handle into the matching subclass wrapper by
 * asking the native side for the geometry type. Style, highlight style and camera state cross the
 * boundary as handles: getters wrap the returned handle in a new wrapper object, and setters pass
 * the argument's handle, or 0 for null. Finalization calls destroy, which releases the native
 * object and clears the handle.
 */
package com.SolneVia.Globe;

public class LSJGeometry implements  Cloneable{
	private static native void nativeAddRef(long hObj); 
	private static native boolean nativeCopyGeometry(long hSrc, long hDst);	
	private static native void nativeDestroy(long hObj);
	private static native int nativeGetAltitudeMode(long hObj);
	private static native Object nativeGetBounds(long hObj);	
	private static native long nativeGetCameraState(long hObj);
	private static native int nativeGetCustomID(long hObj);
	private static native long nativeGetExtrudeStyle(long hObj);	
	private static native Object nativeGetGeoBBox(long hObj);
	private static native boolean nativeGetHighLight(long hObj);
	private static native long nativeGetHighlightStyle(long hObj);
	private static native int nativeGetID(long hObj);	
	private static native long nativeGetLabel(long hObj);
	private static native String nativeGetName(long hObj);
	private static native float nativeGetPlaySpeed(long hObj);
	private static native int nativeGetRepeatCount(long hObj);
	private static native long nativeGetStyle(long hObj);
	private static native int nativeGetStyleID(long hObj);
	private static native int nativeGetTimerInterval(long hObj);
	private static native int nativeGetType(long hObj);	
	private static native boolean nativeIsAsynLoaded(long hObj);
	private static native boolean nativeIsEntity(long hObj);
	private static native boolean nativeIsLatLonCoord(long hObj);	
	private static native boolean nativeIsPlaying(long hObj);
	private static native void nativeMove(long hObj, double xOff, double yOff,double zOff);
	private static native void nativeMoveXY(long hObj, double xOff, double yOff);
	private static native void nativeMoveZ(long hObj, double zOff);	
	private static native void nativePlay(long hObj);
	private static native void nativeRePlay(long hObj);
	private static native void nativeRotate(long hObj, double rxRad, double ryRad, double rzRad);	
	private static native void nativeScale(long hObj, double xFactor, double yFactor, double zFactor);
	private static native void nativeSetAltitudeMode(long hObj, int mode);
	private static native void nativeSetAsynLoaded(long hObj, boolean bAsynLoaded);
	private static native void nativeSetCameraStateCopy(long hObj, long hState);
	private static native void nativeSetCustomID(long hObj, int customID);
	private static native void nativeSetExtrudeStyleCopy(long hObj, long hStyle);	
	private static native void nativeSetHighLight(long hObj, boolean bHighLight);
	private static native void nativeSetHighlightStyleCopy(long hObj, long hStyle);
	private static native void nativeSetLabelCopy(long hObj, long hLabel);	
	private static native void nativeSetLatLonCoord(long hObj, boolean bLatLonCoord);
	private static native void nativeSetModified(long hObj, boolean bModified);
	private static native void nativeSetName(long hObj, String strName);
	private static native void nativeSetPlaySpeed(long hObj, float fSpeed);
	private static native void nativeSetPlaying(long hObj, boolean bPlaying);	
	private static native void nativeSetRepeatCount(long hObj, int nRepeatCount);
	private static native void nativeSetStyleCopy(long hObj, long hStyle);
	private static native void nativeSetStyleID(long hObj, int nStyleID);
	private static native void nativeSetTimerInterval(long hObj, int nInterval);
	private static native void nativeStop(long hObj);	
	
	/**
	 * Native handle shared by this class and its subclasses; 0 means no native object, which is
	 * the state after the default constructor and after destroy, and every native call here
	 * receives it unchanged.
	 */
	protected long mInnerObject = 0;

	/**
	 * Returns null for a 0 handle, and also when the native type is not one of the six cases
	 * below, because the default branch leaves obj null. For example, a handle whose type maps to
	 * GeoMarker yields an LSJGeoMarker built with the same handle and bManaged flag.
	 */
	protected static LSJGeometry CreateInstance(long hObj, boolean bManaged) {
		if (hObj == 0) {
			return null;
		}
		LSJGeometry obj = null;
		EnumGeometryType objType = EnumGeometryType.valueOf(nativeGetType(hObj));
		switch (objType) {
		case GeoPoint3D:
			obj = new LSJGeoPoint3D(hObj, bManaged);
			break;			
		case GeoMarker:
			obj = new LSJGeoMarker(hObj, bManaged);
			break;			
		case GeoPolyline3D:
			obj = new LSJGeoPolyline3D(hObj, bManaged);
			break;			
		case GeoPolygon3D:
			obj = new LSJGeoPolygon3D(hObj, bManaged);
			break;			
		case GeoModel:
			obj = new LSJGeoModel(hObj, bManaged);
			break;			
		case GeoMultiGeometry:
			obj = new LSJGeoMultiGeometry(hObj, bManaged);
			break;
		default:
			break;
		}

		return obj;
	}
	
	/**
	 * Shorthand for CreateInstance with bManaged set to false, so it gives the same null results
	 * for a 0 handle or an unlisted type.
	 */
	protected static LSJGeometry CreateManagedInstance(long hObj){
		return CreateInstance(hObj, false);
	}
	
	/**
	 * True when both wrappers hold the same native handle, even if they are distinct Java objects;
	 * a null argument throws NullPointerException.
	 */
	public  boolean IsSameInnerObject(LSJGeometry geometry){
		return mInnerObject == geometry.mInnerObject;
	}
	
	/**
	 * Copies the source's native geometry into this one, passing the source handle first and the
	 * destination second; a null source does nothing, and the boolean result of nativeCopyGeometry
	 * is not returned.
	 */
	public void copy(LSJGeometry pSrc){
		if(pSrc != null){
			nativeCopyGeometry(pSrc.mInnerObject, mInnerObject);
		}
	}
	
	/**
	 * Leaves the handle at 0; until a subclass assigns a real handle, every call forwards 0 to
	 * native code.
	 */
	public LSJGeometry(){
		mInnerObject = 0;
	}

	/**
	 * Clearing the handle after the release means a later call, or the finalizer, passes 0 rather
	 * than the freed handle.
	 */
	protected void destroy() {
		nativeDestroy(mInnerObject);
		mInnerObject = 0;
	}

	public EnumAltitudeMode getAltitudeMode() {
		return EnumAltitudeMode.valueOf(nativeGetAltitudeMode(mInnerObject));
	}

	/**
	 * Each call builds a new LSJCameraState around the handle returned by native code, with false
	 * as its second argument.
	 */
	public LSJCameraState getCameraState() {
		long hCameraState = nativeGetCameraState(mInnerObject);
		return new LSJCameraState(hCameraState, false);
	}

	public int getCustomID() {
		return nativeGetCustomID(mInnerObject);
	}

	/**
	 * The native function returns an Object, so the cast throws ClassCastException if it is not an
	 * LSJGeoBBox; getGetBounds below follows the same pattern with LSJRect2d.
	 */
	public LSJGeoBBox getGeoBBox() {
		return (LSJGeoBBox) nativeGetGeoBBox(mInnerObject);
	}

	public LSJRect2d getGetBounds() {
		return (LSJRect2d) nativeGetBounds(mInnerObject);
	}

	/**
	 * Goes through LSJStyle.CreateInstance with false, like getStyle, so any handling of the
	 * returned handle, including 0, is decided there.
	 */
	public LSJStyle getHighlightStyle() {
		long hStyle = nativeGetHighlightStyle(mInnerObject);
		return LSJStyle.CreateInstance(hStyle, false);
	}

	public int getID() {
		return nativeGetID(mInnerObject);
	}

	public String getName() {
		return nativeGetName(mInnerObject);
	}

	public float getPlaySpeed() {
		return nativeGetPlaySpeed(mInnerObject);
	}

	public int getRepeatCount() {
		return nativeGetRepeatCount(mInnerObject);
	}

	public LSJStyle getStyle() {
		long hStyle = nativeGetStyle(mInnerObject);
		return LSJStyle.CreateInstance(hStyle, false);
	}

	public int getStyleID() {
		return nativeGetStyleID(mInnerObject);
	}

	public int getTimerInterval() {
		return nativeGetTimerInterval(mInnerObject);
	}

	public EnumGeometryType getType() {
		return EnumGeometryType.valueOf(nativeGetType(mInnerObject));
	}

	public boolean isAsynLoaded() {
		return nativeIsAsynLoaded(mInnerObject);
	}
	
	public boolean isEntity() {
		return nativeIsEntity(mInnerObject);
	}	

	public boolean isHighLight() {
		return nativeGetHighLight(mInnerObject);
	}

	public boolean isLatLonCoord() {
		return nativeIsLatLonCoord(mInnerObject);
	}

	public boolean isPlaying() {
		return nativeIsPlaying(mInnerObject);
	}
	
	public void move(double xOff, double yOff, double zOff) {
		nativeMove(mInnerObject, xOff, yOff, zOff);
	}

	public void moveXY(double xOff, double yOff) {
		nativeMoveXY(mInnerObject, xOff, yOff);
	}

	public void moveZ(double zOff) {
		nativeMoveZ(mInnerObject, zOff);
	}	

	public void play() {
		nativePlay(mInnerObject);
	}

	public void rePlay() {
		nativeRePlay(mInnerObject);
	}

	public void rotate(double rxRad, double ryRad, double rzRad) {
		nativeRotate(mInnerObject, rxRad, ryRad, rzRad);
	}

	public void scale(double xFactor, double yFactor, double zFactor) {
		nativeScale(mInnerObject, xFactor, yFactor, zFactor);
	}

	/**
	 * A null mode is ignored and leaves the current mode; otherwise the integer from the enum's
	 * getValue is sent to native code.
	 */
	public void setAltitudeMode(EnumAltitudeMode mode) {
		if(mode != null)
			nativeSetAltitudeMode(mInnerObject, mode.getValue());
	}	

	public void setAsynLoaded(boolean bAsynLoaded) {
		nativeSetAsynLoaded(mInnerObject, bAsynLoaded);
	}

	/**
	 * A null state is sent as handle 0; setHighlightStyle and setStyle turn null into 0 in the
	 * same way.
	 */
	public void setCameraState(LSJCameraState state) {
		if (state != null) {
			nativeSetCameraStateCopy(mInnerObject, state.mInnerObject);
		} else {
			nativeSetCameraStateCopy(mInnerObject, 0);
		}
	}

	public void setCustomID(int customID) {
		nativeSetCustomID(mInnerObject, customID);
	}

	public void setHighLight(boolean bHighLight) {
		nativeSetHighLight(mInnerObject, bHighLight);
	}

	public void setHighlightStyle(LSJStyle style) {
		if (style != null) {
			nativeSetHighlightStyleCopy(mInnerObject, style.mInnerObject);
		} else {
			nativeSetHighlightStyleCopy(mInnerObject, 0);
		}
	}

	public void setLatLonCoord(boolean bLatLonCoord) {
		nativeSetLatLonCoord(mInnerObject, bLatLonCoord);
	}

	public void setModified(boolean bModified) {
		nativeSetModified(mInnerObject, bModified);
	}

	public void setName(String strName) {
		nativeSetName(mInnerObject, strName);
	}

	public void setPlaySpeed(float fSpeed) {
		nativeSetPlaySpeed(mInnerObject, fSpeed);
	}

	public void setPlaying(boolean bPlaying) {
		nativeSetPlaying(mInnerObject, bPlaying);
	}

	public void setRepeatCount(int nRepeatCount) {
		nativeSetRepeatCount(mInnerObject, nRepeatCount);
	}

	public void setStyle(LSJStyle style) {
		if (style != null) {
			nativeSetStyleCopy(mInnerObject, style.mInnerObject);
		} else {
			nativeSetStyleCopy(mInnerObject, 0);
		}
	}

	public void setStyleID(int nStyleID) {
		nativeSetStyleID(mInnerObject, nStyleID);
	}

	public void setTimerInterval(int nInterval) {
		nativeSetTimerInterval(mInnerObject, nInterval);
	}

	public void stop() {
		nativeStop(mInnerObject);
	}
	
	/**
	 * Runs destroy before the superclass finalizer, so a collected wrapper calls nativeDestroy on
	 * its handle.
	 */
	@Override  
    protected void finalize() throws Throwable {  
		destroy();
        super.finalize();  
    } 
}
