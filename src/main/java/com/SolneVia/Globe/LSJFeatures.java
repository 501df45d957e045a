/*
 * Wraps a native feature collection by handle and exposes count, indexed access, lookup by ID, add
 * and remove. Lookups turn a returned native handle into a Java wrapper of the right kind. They
 * ask LSJUtility for the feature type and build an LSJFeatureFolder for folders and a plain
 * LSJFeature otherwise. Both share the native object rather than copying it. finalize destroys the
 * native collection.
 */
package com.SolneVia.Globe;

public class LSJFeatures
{
	protected long mInnerObject = 0;
	public LSJFeatures()
	{
		mInnerObject = nativeCreateFeatures();
	}

	public void Add( LSJFeature feature)
	{
		// Passes only the feature's handle; a null feature throws NullPointerException here.
		nativeAdd( mInnerObject, feature.mInnerObject);
	}

	public void Remove( int index)
	{
		nativeRemove(mInnerObject, index);
	}
	
	public void RemoveAll()
	{
		nativeRemoveAll(mInnerObject);
	}

	public LSJFeature FindByID( int featureId)
	{
		long hFeature = nativeFindByID( mInnerObject, featureId);
		// A zero handle means no feature with that ID, reported as null.
		if( hFeature != 0)
		{
			// The type check decides the wrapper class, so folder-specific calls such as
			// getFeatures work on folders that come out of the collection.
			if( LSJUtility.getFeatureType( hFeature) == EnumFeatureType.FeatureFolder)
			{
				return new LSJFeatureFolder( hFeature, false);
			}
			else
			{
				return new LSJFeature( hFeature, false);
			}
		}
		else
		{
			return null;
		}
	}
	
	public int GetCount()
	{
		return nativeGetCount(mInnerObject);
	}

	public LSJFeature GetAt( int index)
	{
		// Same handle-to-wrapper conversion as FindByID; a zero handle from the native side gives
		// null.
		long hFeature = nativeGetAt( mInnerObject, index);
		if( hFeature != 0)
		{
			if( LSJUtility.getFeatureType( hFeature) == EnumFeatureType.FeatureFolder)
			{
				return new LSJFeatureFolder( hFeature, false);
			}
			else
			{
				return new LSJFeature( hFeature, false);
			}
		}
		else
		{
			return null;
		}
	}
	
	public boolean IsSameInnerObject( LSJFeatures other)
	{
		// Handle identity, not equal contents; a null argument throws NullPointerException.
		if( mInnerObject == other.mInnerObject)
			return true;
		else
			return false;
	}
	
	protected void destroy()
	{
		nativeDestroy(mInnerObject);
		mInnerObject = 0;
	}

	@Override
	protected  void finalize() throws Throwable
	{
		destroy();
		super.finalize();
	}
	
	/**
	 * Adopts the handle as is, with no copy.
	 */
	protected LSJFeatures( long object)
	{
		mInnerObject = object;
	}
	
	protected LSJFeatures( long object, boolean isCopy)
	{
		// Whether the result is a copy or the same object is left to the native call through
		// isCopy.
		mInnerObject = nativeCopyFeatures( object, isCopy);
	}

	private static native long nativeCreateFeatures();
	private static native long nativeCopyFeatures( long hFeatures1, boolean isCopy);
	private static native void nativeDestroy( long hFeatures);
	private static native int  nativeGetCount( long hFeatures);
	private static native long nativeFindByID( long hFeatures, int featureId);
	private static native void nativeAdd( long hFeatures, long hFeature);
	private static native void nativeRemove( long hFeatures, int index);
	private static native void nativeRemoveAll( long hFeatures);
	private static native long nativeGetAt( long hFeatures, int index);
}
