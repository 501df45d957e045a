/*
 * Wraps a native marker with text, built on the 3D point type but backed by its own native marker
 * object. Each constructor gives the parent a zero handle, then creates, copies or adopts a marker
 * handle and adds a native reference to any non-zero one. clone makes an independent native copy
 * through the copy constructor.
 */
package com.SolneVia.Globe;

public class LSJGeoMarker extends LSJGeoPoint3D
{
	public LSJGeoMarker()
	{
		super( 0, false);	// no native point of its own: the marker below is the object
		mInnerObject = nativeCreateGeoMarker();
		nativeAddRef( mInnerObject);
	}
	
	public LSJGeoMarker( double Position_X,double Position_Y,double Position_Z)
	{
		super( 0, false);
		mInnerObject = nativeCreateGeoMarker();
		// The reference is added before setPosition so the position is written to a live,
		// referenced marker.
		nativeAddRef( mInnerObject);
		
		// Uses the inherited position setter on the new marker handle.
		this.setPosition( Position_X, Position_Y, Position_Z);
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		return new LSJGeoMarker( this);
	}
	
	public String getText()
	{
		return nativeGetText( mInnerObject);
	}
	
	public void setText( String text)
	{
		nativeSetText( mInnerObject, text);
	}
	
	protected LSJGeoMarker( long object, boolean isCopy)
	{
		super( 0, false);
		// isCopy true duplicates the native marker; false shares the given handle. A zero handle
		// stays 0 and gets no reference.
		if( isCopy)
		{
			if( object != 0)
				mInnerObject = nativeCopyGeoMarker(object);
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
	
	public LSJGeoMarker( LSJGeoMarker other)
	{
		super( 0, false);
	    // A null source or one with a zero handle yields a new blank marker instead of a copy.
	    if( other == null)
	    	mInnerObject = nativeCreateGeoMarker();
		else
		{
			if( other.mInnerObject == 0)
				mInnerObject = nativeCreateGeoMarker();
			else
			{
				mInnerObject = nativeCopyGeoMarker(other.mInnerObject);
			}
		}
		
		nativeAddRef(mInnerObject);
	}
	
	private static native void nativeAddRef( long object);
	private static native long nativeCopyGeoMarker( long object);
	private static native long nativeCreateGeoMarker();
	private static native String nativeGetText( long object);
	private static native void nativeSetText( long object, String text);
}
