// Stand-in for CameraX (androidx.camera:camera-core, not served).
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();
}
