/*
 * Non-owning wrapper around a native road network dataset handle. Both constructors leave
 * mDisposable false, and IsSameInnerObject compares handles only.
 */
package com.SolneVia.Globe;

/**
 * 道路网络数据集对象
 */
public class LSJNetworkDataset extends LSJDataset{

	public LSJNetworkDataset()
	{
		mInnerObject = 0;
		mDisposable = false;
	}
	
	protected LSJNetworkDataset(long innerObject)
	{
		mInnerObject = innerObject;
		mDisposable = false;
	}
	
	public boolean IsSameInnerObject(LSJNetworkDataset other)
	{
		return mInnerObject == other.mInnerObject;
	}
}
