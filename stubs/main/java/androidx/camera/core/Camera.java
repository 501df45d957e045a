// Stand-in for CameraX (androidx.camera:camera-core, not served).
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
