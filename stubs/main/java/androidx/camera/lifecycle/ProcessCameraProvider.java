// Stand-in for CameraX (androidx.camera:camera-lifecycle, not served): one back camera whose zoom runs
// from 1x to 8x and whose focus requests succeed when they name a point.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.DoneFuture;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 8f;
    private static ProcessCameraProvider instance;
    private final List<UseCase> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) instance = new ProcessCameraProvider();
        return new DoneFuture<>(instance);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase u : useCases) {
            bound.add(u);
            if (u instanceof ImageCapture) ((ImageCapture) u).bound = true;
        }
        return new BackCamera();
    }

    public void unbindAll() {
        for (UseCase u : bound) {
            if (u instanceof ImageCapture) ((ImageCapture) u).bound = false;
        }
        bound.clear();
    }

    private static final class Zoom implements ZoomState {
        final float ratio;

        Zoom(float ratio) {
            this.ratio = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, ratio));
        }

        @Override public float getZoomRatio() { return ratio; }
        @Override public float getMaxZoomRatio() { return MAX_ZOOM; }
        @Override public float getMinZoomRatio() { return MIN_ZOOM; }
        @Override public float getLinearZoom() { return (ratio - MIN_ZOOM) / (MAX_ZOOM - MIN_ZOOM); }
    }

    private static final class BackCamera implements Camera, CameraControl, CameraInfo {
        final MutableLiveData<ZoomState> zoom = new MutableLiveData<>(new Zoom(MIN_ZOOM));

        @Override public CameraControl getCameraControl() { return this; }
        @Override public CameraInfo getCameraInfo() { return this; }
        @Override public LiveData<ZoomState> getZoomState() { return zoom; }

        @Override
        public ListenableFuture<Void> setZoomRatio(float ratio) {
            zoom.setValue(new Zoom(ratio));
            return new DoneFuture<>(null);
        }

        @Override
        public ListenableFuture<Void> setLinearZoom(float linearZoom) {
            return setZoomRatio(MIN_ZOOM + linearZoom * (MAX_ZOOM - MIN_ZOOM));
        }

        @Override
        public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
            return new DoneFuture<>(new FocusMeteringResult(action != null));
        }
    }
}
