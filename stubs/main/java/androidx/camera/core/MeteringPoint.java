// Stand-in for CameraX (androidx.camera:camera-core, not served): a point normalised to 0..1 of the preview.
package androidx.camera.core;

public class MeteringPoint {
    final float x, y;

    public MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
