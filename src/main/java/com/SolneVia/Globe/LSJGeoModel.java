/*
 * Wraps a native 3D model loaded from a file path, adding file, load-state and coordinate queries
 * to the entity placement calls. Constructors follow the same pattern as the other wrappers:
 * create, deep-copy or adopt a native model handle, then add a native reference to a non-zero one.
 * Point getters return null when the native side returns nothing.
 */
package com.SolneVia.Globe;

public class LSJGeoModel extends LSJGeoEntity 
{
	public LSJGeoModel()
	{
		// Replaces the zero handle left by the entity constructor with a new native model.
		mInnerObject = nativeCreateGeoModel(); 
		nativeAddRef( mInnerObject);
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return new LSJGeoModel( this);
	}
	
	public String getFilePath()
	{
		return nativeGetFilePath( mInnerObject);
	}
	
	public LSJPoint3d getGCMOffsetMerter()
	{
		// A null from the native call comes back as null; otherwise it is an LSJPoint3d.
		Object obj = nativeGetGCMOffsetMerter( mInnerObject);
		if( obj != null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	
	public LSJPoint3d getProCoordPos()
	{
		Object obj = nativeGetProCoordPos( mInnerObject);
		if( obj != null)
			return (LSJPoint3d)obj;
		else
			return null;
	}
	
	public boolean isCoordInfoValid()
	{
		return nativeIsCoordInfoValid( mInnerObject);
	}
	
	public boolean isLoaded()
	{
		return nativeIsLoaded( mInnerObject);
	}
	
	public void loadGCMBaseInfo()
	{
		// Native load calls run on this model's handle; isLoaded and isCoordInfoValid report
		// native state afterwards.
		nativeLoadGCMBaseInfo( mInnerObject);
	}
	
	public void loadGCMCoordInfo()
	{
		nativeLoadGCMCoordInfo( mInnerObject);
	}
	
	public void setFilePath(String filePath)
	{
		nativeSetFilePath( mInnerObject, filePath);
	}
	
	protected LSJGeoModel( long object, boolean isCopy)
	{
		// isCopy true makes a separate native model; false shares the handle. Only a non-zero
		// handle gets a reference.
		if( isCopy)
		{
			if( object != 0)
				mInnerObject = nativeCopyGeoModel(object);
			else
				mInnerObject = 0;
		}
		else
		{
			mInnerObject = object;
		}
		
		if( mInnerObject != 0)
			nativeAddRef(mInnerObject);
	}
	
	public LSJGeoModel( LSJGeoModel other)
	{
	    // Null source or zero handle gives a new empty model, so the reference count always
	    // applies to a real object.
	    if( other == null)
	    	mInnerObject = nativeCreateGeoModel();
		else
		{
			if( other.mInnerObject == 0)
				mInnerObject = nativeCreateGeoModel();
			else
			{
				mInnerObject = nativeCopyGeoModel(other.mInnerObject);
			}
		}
		
		nativeAddRef(mInnerObject);
	}
	
	private static native void nativeAddRef( long object);
	private static native long nativeCopyGeoModel( long object);
	private static native long nativeCreateGeoModel();
	private static native String nativeGetFilePath( long object);
	private static native Object nativeGetGCMOffsetMerter( long object);
	private static native Object nativeGetProCoordPos( long object);
	private static native boolean nativeIsCoordInfoValid( long object);
	private static native boolean nativeIsLoaded( long object);
	private static native void nativeLoadGCMBaseInfo( long object);
	private static native void nativeLoadGCMCoordInfo( long object);
	private static native void nativeSetFilePath( long object, String path);
}
