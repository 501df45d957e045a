/*
 * Wraps a native distance-measuring ruler through a long handle. Setters choose the measure mode
 * and whether measuring is spatial. Getters read the current and total lengths as ground, space
 * and sphere values, plus horizontal and vertical lengths. The public constructor creates and owns
 * a new native ruler, Clear resets its data, and destroy, run from finalize, frees an owned ruler
 * and zeroes the handle.
 */
package com.SolneVia.Globe;

public class LSJDistanceRuler
{
/**
 * Native ruler address; zero after destroy or when the wrapper is built empty.
 */
protected long mInnerObject = 0;
	
	/**
	 * True only when this wrapper created the native ruler and so frees it in destroy.
	 */
	boolean mDisposable = false;
	
	public LSJDistanceRuler()
	{
		mInnerObject = nativeCreateDistanceRuler();
		mDisposable = true;
	}
	
	/**
	 * 清除数据
	 */
	public void Clear()
	{
		nativeClear(mInnerObject);
	}
	
	protected void destroy()
	{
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
	 * 获取测量模式
	 *
	 * @return
	 */
	public EnumDistanceMeasureMode getAltitudeMode()
	{
		// Whatever the method name says, this reads the measure mode that setMeasureMode sets,
		// converted from the native int by the enum's valueOf.
		return EnumDistanceMeasureMode.valueOf(nativeGetMeasureMode(mInnerObject));
	}
	
	/**
	 * 获取当前两点间的距离
	 *
	 * @return
	 */
	public double getCurrentGroundLength()
	{
		return nativeGetCurrentGroundLength(mInnerObject);
	}
	
	public double getCurrentSpaceLength()
	{
		return nativeGetCurrentSpaceLength(mInnerObject);
	}
	
	public double getCurrentSphereLength()
	{
		return nativeGetCurrentSphereLength(mInnerObject);
	}
	
	/**
	 * 获取水平距离
	 *
	 * @return
	 */
	public double getHoriLength()
	{
		return nativeGetHoriLength(mInnerObject);
	}
	
	/**
	 * 获取所有点的总距离
	 *
	 * @return
	 */
	public double getTotalGroundLength()
	{
		return nativeGetTotalGroundLength(mInnerObject);
	}
	
	public double getTotalSpaceLength()
	{
		return nativeGetTotalSpaceLength(mInnerObject);
	}
	
	public double getTotalSphereLength()
	{
		return nativeGetTotalSphereLength(mInnerObject);
	}
	
	/**
	 * 获取垂直距离
	 *
	 * @return
	 */
	public double getVertiLength()
	{
		return nativeGetVertiLength(mInnerObject);
	}
	
	/**
	 * 判断是否在空间测量
	 *
	 * @return
	 */
	public boolean isSpaceMeasure()
	{
		return nativeIsSpaceMeasure(mInnerObject);
	}
	
	/**
	 * 设置测量模式
	 *
	 * @param measureMode
	 *            模式
	 */
	public void setMeasureMode(EnumDistanceMeasureMode measureMode)
	{
		// A null mode throws NullPointerException before the call reaches native code.
		nativeSetMeasureMode(mInnerObject, measureMode.getValue());
	}
	
	/**
	 * 设置是否空间测量
	 *
	 * @param flag
	 *            测量模式
	 */
	public void setSpaceMeasure(boolean flag)
	{
		nativeSetSpaceMeasure(mInnerObject, flag);
	}
	
	/*
	 * call protected constructor in cxx
	 */
	protected LSJDistanceRuler(long innerObject, boolean copy)
	{
		// Starts unowned. With copy set, a nonzero handle leads to a newly created native ruler
		// that this wrapper owns, and a zero handle leaves the wrapper empty. Without copy, the
		// given handle is borrowed.
		mDisposable = false;
		
		if (copy)
		{
			if (innerObject != 0)
			{
				mInnerObject = nativeCreateDistanceRuler();
				mDisposable = true;
			}
			else
			{
				mInnerObject = 0;
			}
		}
		else
		{
			mInnerObject = innerObject;
		}
	}


	private native static long nativeCreateDistanceRuler();

	private native static void nativeClear(long innerObject);

	private native static void nativeDestroy(long innerObject);

	private native static double nativeGetCurrentGroundLength(long innerObject);

	private native static double nativeGetCurrentSpaceLength(long innerObject);

	private native static double nativeGetCurrentSphereLength(long innerObject);

	private native static double nativeGetHoriLength(long innerObject);

	private native static int nativeGetMeasureMode(long innerObject);

	private native static double nativeGetTotalGroundLength(long innerObject);

	private native static double nativeGetTotalSpaceLength(long innerObject);

	private native static double nativeGetTotalSphereLength(long innerObject);

	private native static double nativeGetVertiLength(long innerObject);

	private native static boolean nativeIsSpaceMeasure(long innerObject);

	private native static void nativeSetMeasureMode(long innerObject, int measureMode);

	private native static void nativeSetSpaceMeasure(long innerObject, boolean flag);
}
