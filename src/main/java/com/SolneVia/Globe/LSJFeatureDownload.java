/*
 * Wraps a native feature-download object, held as the handle in mInnerObject, and forwards each
 * configuration and control call to it. The public constructor creates the native object and then
 * a second native handle tied to this Java instance, which Start passes along with the object
 * handle. Layer, output directory and server settings go in through the setters or connectServer,
 * and Cancel asks the native side to stop. finalize destroys the native object and zeroes the
 * handle.
 */
package com.SolneVia.Globe;

public class LSJFeatureDownload implements Cloneable
{
	protected boolean mDisposable = false;
	protected long mInnerObject = 0;
	/**
	 * Listener stored by setOnProgressEvent on the same instance that the self-event handle is
	 * created from.
	 */
	LSJGlobeControl.IProgressEvent iProgressEvent = null;
	/**
	 * Created from this instance in the public constructor and passed to nativeStart; a wrapper
	 * built from an existing handle leaves it at 0.
	 */
	private long m_selfEventHandle;

	public LSJFeatureDownload()
	{
		mInnerObject = nativeCreateFeatureDownload();

		m_selfEventHandle = nativeNewSelfEventHandle(LSJFeatureDownload.this);
		mDisposable = false;
	}

	public static native long nativeNewSelfEventHandle(LSJFeatureDownload feature);

	public boolean Cancel()
	{
		nativeCancel( mInnerObject);
		return true;
	}

	public boolean IsSameInnerObject(LSJFeatureDownload lsFeatureDownload)
	{
		// Compares handles, not contents: two distinct Java wrappers around one native object give
		// true.
		if( mInnerObject == lsFeatureDownload.mInnerObject)
			return true;
		else
			return false;
	}

	public void SetLayer( String strLayer)
	{
		nativeSetLayer( mInnerObject, strLayer);
	}

	public void SetOutputDir( String dir)
	{
		nativeSetOutputDir( mInnerObject, dir);
	}

	public boolean Start()
	{
		nativeStart( mInnerObject, m_selfEventHandle);
		return true;
	}

	public boolean connectServer( String strGlobeName, int iDownloadType, String selectLer, String strDownloadDir)
	{
		return nativeConnectServer(mInnerObject, strGlobeName, iDownloadType, selectLer, strDownloadDir);
	}

	protected void destroy()
	{
		nativeDestroy(mInnerObject);
		// Zeroing the handle marks this wrapper as no longer tied to a native object.
		mInnerObject = 0;
	}

	@Override
	protected  void finalize() throws Throwable
	{
		destroy();
		super.finalize();
	}

	public void setOnProgressEvent(LSJGlobeControl.IProgressEvent iProgressEvent)
	{
		this.iProgressEvent = iProgressEvent;
	}

	/**
	 * Adopts an existing native handle and creates no self-event handle.
	 */
	protected LSJFeatureDownload( long object)
	{
		mInnerObject = object;
		mDisposable = false;
	}

	private static native long nativeCreateFeatureDownload();
	private static native void  nativeSetLayer( long hFeatureDownload, String strLayer);
	private static native void nativeSetOutputDir( long hFeatureDownload, String dir);
	private static native void nativeDestroy( long hFeatureDownload);
	private static native boolean nativeCancel( long hFeatureDownload);
	private static native boolean nativeConnectServer( long hFeatureDownload, String strGlobeName, int iDownloadType, String selectLer, String strDownloadDir);
	private static native boolean nativeStart( long hFeatureDownload, long selfEventHandle);
}
