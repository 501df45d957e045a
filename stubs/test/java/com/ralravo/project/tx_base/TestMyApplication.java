// Stand-in for the phone the app runs on, as far as its camera goes: Robolectric starts this test
// application (Test + the manifest's application) in place of MyApplication; it is MyApplication
// that also hands the real CameraX its camera device, FakeCameraDevice.
package com.ralravo.project.tx_base;

import androidx.camera.core.CameraXConfig;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.ralravo.outerhelper.testsupport.FakeCameraDevice;

public class TestMyApplication extends MyApplication implements CameraXConfig.Provider {
    @Override
    public void onCreate() {
        // Each test starts a new application in the same class loader: CameraX starts again with it.
        ProcessCameraProvider.shutdown();
        super.onCreate();
    }

    @Override
    public CameraXConfig getCameraXConfig() {
        return FakeCameraDevice.config();
    }
}
