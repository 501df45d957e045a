// Stand-in for the GNSS receiver's native library (libdevice.so behind com.lanlanix.device.JniImp), answered by LibDevice.
package com.lanlanix.device;

import com.lanlanix.device.listener.DeviceListener;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Supplies the natives of JniImp (libdevice.so) from the LibDevice stand-in. Natives not listed
 * here do nothing (Robolectric's default for an instrumented class). Registered for every test in
 * src/test/resources/robolectric.properties, with JniImp instrumented.
 */
@Implements(JniImp.class)
public class ShadowJniImp {
    private final LibDevice lib = new LibDevice();

    @Implementation
    protected void setDeviceCallback(DeviceListener listener) {
        lib.setDeviceCallback(listener);
    }

    @Implementation
    protected void removeListener() {
        lib.removeListener();
    }

    @Implementation
    protected void injectData(byte[] data) {
        lib.injectData(data);
    }

    @Implementation
    protected void injectFixData(byte[] data) {
        lib.injectFixData(data);
    }

    @Implementation
    protected byte[] getFixData(byte[] data) {
        return lib.getFixData(data);
    }

    @Implementation
    protected List<byte[]> getFixDataList(byte[] data, int size) {
        return lib.getFixDataList(data, size);
    }

    @Implementation
    protected int[] getRTCMType(byte[] data) {
        return lib.getRTCMType(data);
    }

    @Implementation
    protected double[] parseStationLocation(byte[] data) {
        return lib.parseStationLocation(data);
    }

    @Implementation
    protected void setNtripConfig(String ip, int port, String mountPoint, String account, int mode) {
        lib.setNtripConfig(ip, port, mountPoint, account, mode);
    }

    @Implementation
    protected byte[][] update(String path, String extCode) {
        return lib.update(path, extCode);
    }

    @Implementation
    protected void setRateStr(byte[] command) {
        lib.setRateStr(command);
    }
}
