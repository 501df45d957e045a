/*
 * Wraps a native feature folder, a feature that holds a collection of features. Each constructor
 * either creates an empty native folder, deep-copies another folder's native object, or adopts a
 * raw handle. It then calls nativeAddRef on any non-zero result. getFeatures and setFeatures move
 * the child collection across the native boundary by handle.
 */
package com.SolneVia.Globe;

public class LSJFeatureFolder extends LSJFeature
{
	public LSJFeatureFolder()
	{
		mInnerObject = nativeCreateFeatureFolder();
		nativeAddRef(mInnerObject);
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		// Cloning goes through the copy constructor, so the clone gets its own native copy rather
		// than sharing the handle.
		return new LSJFeatureFolder( this);
	}
	
	public LSJFeatures getFeatures()
	{
		long hFeatures= nativeGetFeatures( mInnerObject);
		// The collection wrapper is built around the returned handle without copying it.
		return new LSJFeatures( hFeatures);
	}

	public void setFeatures( LSJFeatures features)
	{
		// A null argument is ignored and leaves the current children unchanged.
		if( features != null)
		{
			nativeSetFeatures(mInnerObject, features.mInnerObject);
		}
	}

	protected LSJFeatureFolder( long object, boolean isCopy)
	{
		// isCopy true makes a native copy of the object; false shares the given handle. A zero
		// handle stays 0 and skips the reference count.
		if( isCopy)
		{
			if( object != 0)
				mInnerObject = nativeCopyFeatureFolder(object);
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
	
	public LSJFeatureFolder( LSJFeatureFolder other)
	{
	    // A null source or one with a zero handle yields a new empty folder, so this constructor
	    // always ends with a usable handle to add a reference to.
	    if( other == null)
	    	mInnerObject = nativeCreateFeatureFolder();
		else
		{
			if( other.mInnerObject == 0)
				mInnerObject = nativeCreateFeatureFolder();
			else
			{
				mInnerObject = nativeCopyFeatureFolder(other.mInnerObject);
			}
		}
		
		nativeAddRef(mInnerObject);
	}

	private static native long nativeCreateFeatureFolder();
	private static native long nativeCopyFeatureFolder( long hOther);
	private static native void nativeCopyFeatureFolder1( long hThis, long hOther);
	private static native long nativeGetFeatures( long hFeatureFolder);
	private static native void nativeSetFeatures( long hFeatureFolder, long hFeatures);
	private static native void nativeAddRef( long hFeatureFolder);
}
