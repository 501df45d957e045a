/*
 * Wraps a native camera state (position, altitude, heading, tilt, distance and altitude mode)
 * behind a long handle, and every getter and setter passes that handle to a static native method.
 * Wrappers made by the public constructors, the copy constructor or clone own their handle and
 * free it in destroy, which finalize calls when the object is collected. The protected (long,
 * boolean) constructor either borrows an existing handle without owning it or, with copy set,
 * duplicates it into an owned one.
 */
package com.SolneVia.Globe;

public class LSJCameraState implements Cloneable
{
	/**
	 * Address of the native camera state; zero means there is no native object, and destroy resets
	 * it to zero after freeing.
	 */
	protected long		mInnerObject	= 0;
	/**
	 * True only when this wrapper created or copied the native object and so must free it;
	 * borrowed handles leave it false.
	 */
	protected boolean	mDisposable		= false;
    
	public LSJCameraState()
	{
		mInnerObject = nativeCreateCameraState();
		mDisposable = true;
	}
	
	/**
	 * 获取内部指针是否相同
	 *
	 * @return true表示相同，false表示不同
	 */
	public boolean IsSameInnerObject(LSJCameraState obj)
	{
		// Compares handles, not values: two wrappers over one native object count as the same, but
		// a clone with equal values does not. A null argument throws NullPointerException.
		return mInnerObject == obj.mInnerObject;
	}
	
	/**
	 * 拷贝对象
	 *
	 * @return
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// Goes through the copy constructor, so the clone gets its own native copy and owns it
		// rather than sharing this handle.
		LSJCameraState tempObject = new LSJCameraState(this);
		return (Object)tempObject;
	}
	
	protected void destroy()
	{
		// Only owned handles are freed, but the field is cleared either way.
		if (mDisposable)
			nativeDestroy(mInnerObject);
		
		mInnerObject = 0;
	}
	
	protected void finalize() throws Throwable
	{
		destroy();
		super.finalize();
	}
	
	/**
	 * 获取海拔
	 *
	 * @return
	 */
	public double getAltitude()
	{
		return nativeGetAltitude(mInnerObject);
	}
	
	
	/**
	 * 获取海拔模式
	 *
	 * @return
	 */
	public EnumAltitudeMode getAltitudeMode()
	{
		// Native code returns the mode as an int, which the enum's valueOf turns back into a
		// constant.
		return EnumAltitudeMode.valueOf(nativeGetAltitudeMode(mInnerObject));
	}
	
	/**
	 * 获取距离
	 *
	 * @return
	 */
	public double getDistance()
	{
		return nativeGetDistance(mInnerObject);
	}
	
	/**
	 * 获取航向角
	 *
	 * @return
	 */
	public double getHeading()
	{
		return nativeGetHeading(mInnerObject);
	}
	
	/**
	 * 获取纬度
	 *
	 * @return
	 */
	public double getLatitude()
	{
		return nativeGetLatitude(mInnerObject);
	}
	
	/**
	 * 获取经度
	 *
	 * @return
	 */
	public double getLongitude()
	{
		return nativeGetLongitude(mInnerObject);
	}
	
	/**
	 * 获取俯仰角
	 *
	 * @return
	 */
	public double getTilt()
	{
		return nativeGetTilt(mInnerObject);
	}
	
	/**
	 * 设置海拔
	 *
	 * @param altitude
	 *            海拔
	 */
	public void setAltitude(double altitude)
	{
		nativeSetAltitude(mInnerObject, altitude);
	}
	
	/**
	 * 设置海拔模式
	 *
	 * @param altitudeMode
	 *            海拔模式
	 */
	public void setAltitudeMode(EnumAltitudeMode altitudeMode)
	{
		// The enum reaches native code as its int value; a null mode throws NullPointerException
		// here.
		nativeSetAltitudeMode(mInnerObject, altitudeMode.getValue());
	}
	
	/**
	 * 设置距离
	 *
	 * @param distance
	 *            距离
	 */
	public void setDistance(double distance)
	{
		nativeSetDistance(mInnerObject, distance);
	}
	
	/**
	 * 设置航向角
	 *
	 * @param heading
	 *            航向角
	 */
	public void setHeading(double heading)
	{
		nativeSetHeading(mInnerObject, heading);
	}
	
	/**
	 * 设置纬度
	 *
	 * @param latitude
	 *            纬度
	 */
	public void setLatitude(double latitude)
	{
		nativeSetLatitude(mInnerObject, latitude);
	}
	
	/**
	 * 设置经度
	 *
	 * @param longitude
	 *            经度
	 */
	public void setLongitude(double longitude)
	{
		nativeSetLongitude(mInnerObject, longitude);
	}
	
	/**
	 * 设置俯仰角
	 *
	 * @param tilt
	 *            俯仰角
	 */
	public void setTilt(double tilt)
	{
		nativeSetTilt(mInnerObject, tilt);
	}
	
	/*
	 * call protected constructor in cxx
	 */
	protected LSJCameraState(long innerObject, boolean copy)
	{
		// Starts as borrowed; only a successful copy below marks the handle as owned.
		mDisposable = false;
		
		if (copy)
		{
			if (innerObject != 0)
			{
				mInnerObject = nativeCopyCameraState(innerObject);
				mDisposable = true;
			}
			else
			{
				mInnerObject = 0;
			}
		}
		else
		{
			// Borrowed handle: the native side keeps ownership, so destroy will not free it.
			mInnerObject = innerObject;
		}
	}

    // copy constructor
	public LSJCameraState(LSJCameraState copy)
	{
		// A null source, or one whose handle is zero, yields a fresh default native state rather
		// than an empty wrapper, so the result always owns a handle.
		if (copy == null)
		{
            mInnerObject = nativeCreateCameraState();
		}
		else if (copy.mInnerObject == 0)
		{
            mInnerObject = nativeCreateCameraState();
		}
		else
		{
			mInnerObject = nativeCopyCameraState(copy.mInnerObject);
		}
        mDisposable = true;
	}

	private native static long nativeCreateCameraState();
	
	private native static long nativeCopyCameraState(long innerObject);
	
	private native static void nativeDestroy(long innerObject);
	
	private native static double nativeGetAltitude(long innerObj);
	
	private native static int nativeGetAltitudeMode(long innerObj);
	
	private native static double nativeGetDistance(long innerObj);
	
	private native static double nativeGetHeading(long innerObj);
	
	private native static double nativeGetLatitude(long innerObj);
	
	private native static double nativeGetLongitude(long innerObj);
	
	private native static double nativeGetTilt(long innerObj);
	
	private native static void nativeSetAltitude(long innerObj, double altitude);
	
	private native static void nativeSetAltitudeMode(long innerObj, int altitudeMode);
	
	private native static void nativeSetDistance(long innerObj, double distance);
	
	private native static void nativeSetHeading(long innerObj, double heading);
	
	private native static void nativeSetLatitude(long innerObj, double latitude);
	
	private native static void nativeSetLongitude(long innerObj, double longitude);
	
	private native static void nativeSetTilt(long innerObj, double tilt);
}
