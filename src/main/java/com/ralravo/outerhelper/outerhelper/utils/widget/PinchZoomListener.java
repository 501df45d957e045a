/*
 * Scales a view evenly on both axes during a pinch, and keeps the scale reached by each gesture as
 * the starting point for the next one. onScale derives the scale from the span change against
 * baseScale, and onScaleEnd saves the result as the new base.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget;

import android.view.ScaleGestureDetector;
import android.view.View;

public class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
    /*缩放因子*/
    private float scale;
    /*缩放基准*/
    private float baseScale = 1f;
    private View targetView;

    public PinchZoomListener(View targetView) {
        this.targetView = targetView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float startDistance = detector.getPreviousSpan();
        float endDistance = detector.getCurrentSpan();

        if (endDistance < startDistance) {
            // Each pixel of span change moves the scale by 0.001; for example, with a base of 1.2
            // and a span going from 500 to 400, the scale becomes 1.2 - 100/1000 = 1.1, and the
            // next line never lets it drop below 1.
            scale = baseScale - (startDistance - endDistance) / 1000f;//缩小
        } else {
            scale = baseScale + (endDistance - startDistance) / 1000f;//放大
        }


        //控制缩放下限
        if (scale <= 1f) scale = 1f;

        //缩放核心代码
        targetView.setScaleX(scale);
        targetView.setScaleY(scale);

        // Returning false means ScaleGestureDetector does not count the event as handled, so
        // getPreviousSpan keeps the span from the gesture start and each onScale measures the
        // total change since the pinch began.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        // Returning true is required for the detector to go on delivering onScale and onScaleEnd
        // for this gesture.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        //请注意，缩放结束时保存当前缩放值为baseScale
        baseScale = scale;
    }
}
