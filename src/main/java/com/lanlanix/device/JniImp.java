/*
 * Binds Java to native methods in the "device" library, which the static initializer loads before
 * any method runs. Callers reach the methods through the single INSTANCE, for example startBDPA
 * from BdpaSession, parseStationLocation from CmccNavSession and update from DownloadCallback.
 */
package com.lanlanix.device;

import com.lanlanix.device.listener.DeviceListener;
import com.lanlanix.device.listener.PackListener;

import java.util.List;


public final class JniImp {
    public static final JniImp INSTANCE = new JniImp();

    /**
     * Returns the packs that DownloadCallback hands to DeviceController.storePacks once the
     * downloaded file is saved.
     */
    public final native byte[][] update(String path, String extCode);

    public final native int[] getRTCMType(byte[] data);

    public final native void setDeviceCallback(DeviceListener listener);

    public final native void setPackCallback(PackListener listener);

    public final native void injectEphemeris(byte[] data, long time, double lat, double lon, double alt, String type);

    /**
     * A null result leaves CmccNavSession's stored positions unchanged.
     */
    public final native double[] parseStationLocation(byte[] data);

    public final native byte[] getFixData(byte[] byteArray);

    public final native List<byte[]> getFixDataList(byte[] byteArray, int size);

    public final native void injectFixData(byte[] byteArray);

    /**
     * BdpaSession passes the same external directory as rootDir and logDir, with logFlag 1, and
     * sets isWGS true only for WGS84.
     */
    public final native void startBDPA(String appKey, String appSecret, String deviceId, String deviceType, String rootDir, int logFlag, String logDir, String socketDir, boolean isWGS);

    public final native void removeListener();

    public final native void injectData(byte[] byteArray);

    public final native void setNMEAEnable(String nmeaStr, boolean enable);

    public final native void setSFRRate(int rate);

    public final native void setIMURate(int rate);

    public final native void closeDeviceNtrip();

    public final native void setNtripConfig(String ip, int port, String mountPoint, String account, int mode);

    public final native void setRTCMStatus(int type, boolean isOpen);

    public final native void setLaserStatus(boolean isOpen);

    public final native void setMXRate(int rate);

    public final native void setRateStr(byte[] str);

    public final native void setRate(int rate, boolean boo);

    public final native void setDeviceId(String sn, String id);

    public final native void sendCheckFW();

    static {
        // Throws UnsatisfiedLinkError if the library cannot be found, so the first use of the
        // class fails.
        System.loadLibrary("device");
    }
}
