// Stand-in for CameraX (androidx.camera:camera-core, not served): view coordinates to metering points.
package androidx.camera.core;

public abstract class MeteringPointFactory {
    protected abstract float[] normalize(float x, float y);

    public final MeteringPoint createPoint(float x, float y) {
        float[] p = normalize(x, y);
        return new MeteringPoint(p[0], p[1]);
    }
}
