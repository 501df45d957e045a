// Stand-in for CameraX (androidx.camera:camera-core, not served): base of Preview and ImageCapture.
package androidx.camera.core;

public abstract class UseCase {
}
