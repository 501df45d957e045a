// Stand-in for CameraX (androidx.camera:camera-core, not served): the outcome of a focus request.
package androidx.camera.core;

public final class FocusMeteringResult {
    private final boolean success;

    public FocusMeteringResult(boolean success) {
        this.success = success;
    }

    public boolean isFocusSuccessful() {
        return success;
    }
}
