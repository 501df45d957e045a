// Stand-in for the Google VR SDK's VrPanoramaView (not served): no sphere rendering; the loaded
// panorama is shown flat in an ImageView and the listener hears success or error as the widget reports them.
package com.google.vr.sdk.widgets.pano;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VrPanoramaView extends FrameLayout {
    public static class Options {
        public static final int TYPE_MONO = 1;
        public static final int TYPE_STEREO_OVER_UNDER = 2;
        public int inputType = TYPE_MONO;
    }

    private final ImageView image;
    private VrPanoramaEventListener listener = new VrPanoramaEventListener();
    private boolean rendering = true;

    public VrPanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEventListener(VrPanoramaEventListener l) { listener = l; }
    public void setTouchTrackingEnabled(boolean b) {}
    public void setFullscreenButtonEnabled(boolean b) {}
    public void setInfoButtonEnabled(boolean b) {}
    public void setStereoModeButtonEnabled(boolean b) {}
    public void setPureTouchTracking(boolean b) {}
    public void setTransitionViewEnabled(boolean b) {}
    public void pauseRendering() { rendering = false; }
    public void resumeRendering() { rendering = true; }
    public void shutdown() { image.setImageDrawable(null); }

    /** The widget loads asynchronously and answers on the UI thread */
    public void loadImageFromBitmap(final Bitmap bitmap, final Options options) {
        post(() -> {
            if (bitmap == null) { listener.onLoadError("Failed to load image"); return; }
            image.setImageBitmap(bitmap);
            listener.onLoadSuccess();
        });
    }
}
