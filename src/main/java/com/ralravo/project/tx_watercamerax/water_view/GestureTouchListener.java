/*
 * Turns the touch events of a view into callbacks for single tap, double tap, long press and pinch
 * scaling. onTouch feeds every event to the scale detector first, and passes it to the plain
 * gesture detector only while no pinch is in progress, so taps and long presses are not reported
 * during a pinch. Every handler checks for a null callback, so the listener works without one.
 */
package com.ralravo.project.tx_watercamerax.water_view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {

    private GestureCallback callback;
    /**
     * getScaleFactor is relative to the previous scale event. For example, 1.1 means the finger
     * span grew 10% since the last report, so a caller multiplies the factors to get the total.
     * Returning true makes the next factor relative to this event.
     */
    ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //返回缩放的比例
            final float scaleFactor = detector.getScaleFactor(); //比例
            if (callback!=null){
                callback.onScale(scaleFactor);
            }
            return true;
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (callback!=null){
                callback.onScaleEnd();
            }
            super.onScaleEnd(detector);
        }
    };

    // 手势检测器
    private GestureDetector gestureDetector;

    //缩放手势检测器
    private ScaleGestureDetector scaleDetector;

    public GestureTouchListener(Context context) {
        // gestureListener is declared further down in the class, but field initialisers run in
        // textual order before the constructor body, so it is already set here.
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Returning true for every event keeps the view receiving the rest of each gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener(){
        // Flings are consumed without any callback.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (callback!=null){
                callback.onLongPress(e.getX(), e.getY());
            }
        }

        // Fires only after the double-tap window has passed, so a double tap is not also reported
        // as a single tap.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (callback!=null){
                callback.onSingleTapConfirmed(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap( MotionEvent e) {
            if (callback!=null){
                callback.onDoubleTap(e.getX(), e.getY());
            }
            return true;
        }
    };

    /**
     * Coordinates are in pixels relative to the touched view, taken from MotionEvent.getX and
     * getY.
     */
    public interface GestureCallback{

        void onSingleTapConfirmed(float x, float y);

        void onLongPress(float x, float y);

        void onDoubleTap(float x, float y);

        void onScale(float scaleFactor);

        void onScaleEnd();
    }
}
