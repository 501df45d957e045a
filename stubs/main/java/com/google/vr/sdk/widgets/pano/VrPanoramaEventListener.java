// Stand-in for the Google VR SDK's VrPanoramaEventListener (the VR panorama widget is not served).
package com.google.vr.sdk.widgets.pano;

public class VrPanoramaEventListener {
    public void onClick() {}
    public void onDisplayModeChanged(int newDisplayMode) {}
    public void onLoadSuccess() {}
    public void onLoadError(String errorMessage) {}
}
