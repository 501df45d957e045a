/*
 * Holds one selection hit as public fields: the feature, the layer and the 3D intersection point.
 * The protected constructor wraps non-zero native feature and layer handles in new LSJFeature and
 * LSJLayer objects and leaves a field null when its handle is zero.
 */
package com.SolneVia.Globe;

public class LSJSelObjResult {
	protected boolean mDisposable = false;

	protected long mInnerObject = 0;

	public LSJSelObjResult() {
		mFeature = null;
		mLayer = null;
		mIntersectPoint = null;
	}
	
	protected LSJSelObjResult(long featureObject, long layerObject, LSJPoint3d intersectPoint) {
		if (featureObject != 0) {
			mFeature = new LSJFeature(featureObject, false);
		} else {
			mFeature = null;
		}
		
		if (layerObject != 0) {
			mLayer = new LSJLayer(layerObject);
		} else {
			mLayer = null;
		}
		
		// The given point is stored by reference, so later changes to it show through
		// mIntersectPoint.
		mIntersectPoint = intersectPoint;		
	}

	public LSJFeature mFeature = null;
	public LSJLayer mLayer = null;
	public LSJPoint3d mIntersectPoint = null;
}
