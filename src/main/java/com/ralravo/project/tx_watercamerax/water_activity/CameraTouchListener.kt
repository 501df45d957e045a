/*
 * Turns gestures on the camera preview into CameraX zoom and tap-to-focus calls, and reports each
 * change through the activity's size label and focus view. Zoom is read from the latest ZoomState
 * held by the LiveData and applied through the activity's camera control. A tap builds a
 * focus-and-metering action, and its future reports back on the main thread.
 */
package com.ralravo.project.tx_watercamerax.water_activity

import android.graphics.Point
import android.view.View
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ZoomState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import com.google.common.util.concurrent.ListenableFuture
import com.ralravo.project.tx_watercamerax.water_view.GestureTouchListener
import java.util.concurrent.TimeUnit

class CameraTouchListener(
    private val data: LiveData<ZoomState>,
    private val activity: WaterActivity
) : GestureTouchListener.GestureCallback {

    /**
     * Only called from the listener once the future has finished, so get() returns at once; if it
     * throws (failed or cancelled operation), neither focus callback runs.
     */
    private fun onFocusResult(
        future: ListenableFuture<FocusMeteringResult>,
        activity: WaterActivity
    ) {
        try {
            val result = future.get()
            if (result.isFocusSuccessful) {
                activity.focusView.onFocusSuccess()
            } else {
                activity.focusView.onFocusFail()
            }
        } catch (e: Exception) {
        }
    }

    override fun onDoubleTap(x: Float, y: Float) {
        activity.sizeText.visibility = View.VISIBLE
        val value = data.value
        if (value != null) {
            // Zoomed in, it returns to ratio 1 (the minimum can lie below 1 on a camera that zooms
            // out); otherwise it goes to linear zoom 0.5. The label is shown even when ZoomState
            // is still null.
            if (value.zoomRatio > 1f) {
                activity.mCameraControl.setZoomRatio(1f)
                activity.sizeText.text = "1 X"
            } else {
                activity.mCameraControl.setLinearZoom(0.5f)
                activity.sizeText.text = "2 X"
            }
        }
    }

    override fun onLongPress(x: Float, y: Float) {
    }

    /**
     * Only the text is cleared; the label stays visible until a single tap sets it to GONE.
     */
    override fun onScaleEnd() {
        activity.sizeText.text = ""
    }

    override fun onScale(scaleFactor: Float) {
        val value = data.value
        if (value != null) {
            activity.sizeText.visibility = View.VISIBLE
            // The gesture factor scales the current ratio, so ratio 2.0 with factor 1.1 requests
            // 2.2 and the label shows "2.2 X".
            val currentZoomRatio: Float = value.zoomRatio * scaleFactor
            // String.format uses the default locale, so the decimal separator may be a comma.
            val value: String = String.format("%.1f", currentZoomRatio)
            activity.sizeText.text = "$value X"
            activity.mCameraControl.setZoomRatio(currentZoomRatio)
        }
    }

    override fun onSingleTapConfirmed(x: Float, y: Float) {
        activity.sizeText.visibility = View.GONE

        //自动聚焦
        val factory = activity.previewView.meteringPointFactory
        // Both points sit at the tap position: point1 gets the builder's default modes, and point2
        // adds one more AE region.
        val point1 = factory.createPoint(x, y)
        val point2 = factory.createPoint(x, y)
        // The 3-second auto-cancel releases the focus and metering lock after that time.
        val action =
            FocusMeteringAction.Builder(point1)
                .addPoint(point2, FocusMeteringAction.FLAG_AE) //测光
                .setAutoCancelDuration(3, TimeUnit.SECONDS)
                .build()

        //设置聚焦View位置
        activity.focusView.startFocus(Point(x.toInt(), y.toInt()))

        //触发聚焦
        val future = activity.mCameraControl.startFocusAndMetering(action)
        // The listener runs on the main executor, so the focus view is updated on the UI thread
        // after the future completes.
        future.addListener(
            { onFocusResult(future, activity) },
            ContextCompat.getMainExecutor(activity)
        )
    }

}
