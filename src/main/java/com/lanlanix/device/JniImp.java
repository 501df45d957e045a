package com.lanlanix.device;

import com.lanlanix.device.listener.DeviceListener;
import com.lanlanix.device.listener.PackListener;

import java.util.List;

import p.i0;

@i0(
        mv = {1, 7, 1},
        k = 1,
        d1 = {"\0b\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0012\n\u0002\b\u0004\n\u0002\u0010\b\n\0\n\u0002\u0010 \n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\t\n\u0002\u0010\u000e\n\u0002\b\r\n\u0002\u0010\u0015\n\0\n\u0002\u0010\u0013\n\0\n\u0002\u0010\t\n\0\n\u0002\u0010\u0006\n\u0002\b\u0016\n\u0002\u0010\u0011\n\u0002\b\u0003\b\u00c6\u0002\u0018\u00002\u00020\u0001J\u0011\u0010\u0005\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u0002H\u0086 J\u0011\u0010\u0007\u001a\u00020\u00042\u0006\u0010\u0003\u001a\u00020\u0006H\u0086 J\u0011\u0010\n\u001a\u00020\u00042\u0006\u0010\t\u001a\u00020\bH\u0086 J\u0011\u0010\u000b\u001a\u00020\u00042\u0006\u0010\t\u001a\u00020\bH\u0086 J\u0013\u0010\f\u001a\u0004\u0018\u00010\b2\u0006\u0010\t\u001a\u00020\bH\u0086 J!\u0010\u0010\u001a\n\u0012\u0004\u0012\u00020\b\u0018\u00010\u000f2\u0006\u0010\t\u001a\u00020\b2\u0006\u0010\u000e\u001a\u00020\rH\u0086 J\u0019\u0010\u0014\u001a\u00020\u00042\u0006\u0010\u0011\u001a\u00020\r2\u0006\u0010\u0013\u001a\u00020\u0012H\u0086 J\u0011\u0010\u0016\u001a\u00020\u00042\u0006\u0010\u0015\u001a\u00020\bH\u0086 J\u0011\u0010\u0017\u001a\u00020\u00042\u0006\u0010\u0011\u001a\u00020\rH\u0086 J\u0011\u0010\u0019\u001a\u00020\u00042\u0006\u0010\u0018\u001a\u00020\u0012H\u0086 J\u0019\u0010\u001b\u001a\u00020\u00042\u0006\u0010\u001a\u001a\u00020\r2\u0006\u0010\u0018\u001a\u00020\u0012H\u0086 J1\u0010\"\u001a\u00020\u00042\u0006\u0010\u001d\u001a\u00020\u001c2\u0006\u0010\u001e\u001a\u00020\r2\u0006\u0010\u001f\u001a\u00020\u001c2\u0006\u0010 \u001a\u00020\u001c2\u0006\u0010!\u001a\u00020\rH\u0086 J\t\u0010#\u001a\u00020\u0004H\u0086 J\u0011\u0010$\u001a\u00020\u00042\u0006\u0010\u0011\u001a\u00020\rH\u0086 J\u0011\u0010%\u001a\u00020\u00042\u0006\u0010\u0011\u001a\u00020\rH\u0086 J\u0019\u0010(\u001a\u00020\u00042\u0006\u0010&\u001a\u00020\u001c2\u0006\u0010'\u001a\u00020\u001cH\u0086 J\u0011\u0010+\u001a\u00020*2\u0006\u0010)\u001a\u00020\bH\u0086 J\u0013\u0010-\u001a\u0004\u0018\u00010,2\u0006\u0010)\u001a\u00020\bH\u0086 J9\u00105\u001a\u00020\u00042\u0006\u0010)\u001a\u00020\b2\u0006\u0010/\u001a\u00020.2\u0006\u00101\u001a\u0002002\u0006\u00102\u001a\u0002002\u0006\u00103\u001a\u0002002\u0006\u00104\u001a\u00020\u001cH\u0086 J\u0019\u00108\u001a\u00020\u00042\u0006\u00106\u001a\u00020\u001c2\u0006\u00107\u001a\u00020\u0012H\u0086 JQ\u0010B\u001a\u00020\u00042\u0006\u00109\u001a\u00020\u001c2\u0006\u0010:\u001a\u00020\u001c2\u0006\u0010;\u001a\u00020\u001c2\u0006\u0010<\u001a\u00020\u001c2\u0006\u0010=\u001a\u00020\u001c2\u0006\u0010>\u001a\u00020\r2\u0006\u0010?\u001a\u00020\u001c2\u0006\u0010@\u001a\u00020\u001c2\u0006\u0010A\u001a\u00020\u0012H\u0086 J\t\u0010C\u001a\u00020\u0004H\u0086 J\t\u0010D\u001a\u00020\u0004H\u0086 J&\u0010H\u001a\b\u0012\u0004\u0012\u00020\b0G2\u0006\u0010E\u001a\u00020\u001c2\u0006\u0010F\u001a\u00020\u001cH\u0086 \u00a2\u0006\u0004\bH\u0010I\u00a8\u0006J"},
        d2 = {"Lcom/lanlanix/device/JniImp;",
                "", "Lcom/lanlanix/device/listener/DeviceListener;", "listener", "", "setDeviceCallback",
                "Lcom/lanlanix/device/listener/PackListener;", "setPackCallback", "", "byteArray", "injectData", "injectFixData",
                "getFixData", "", "size", "", "getFixDataList", "rate", "", "boo", "setRate", "str", "setRateStr", "setMXRate",
                "isOpen", "setLaserStatus", "int", "setRTCMStatus", "", "ip", "port", "mountPoint", "account", "mode",
                "setNtripConfig", "closeDeviceNtrip", "setIMURate", "setSFRRate", "sn", "id", "setDeviceId", "data", "",
                "getRTCMType", "", "parseStationLocation", "", "time", "", "lat", "lon", "alt", "type", "injectEphemeris",
                "nmeaStr", "enable", "setNMEAEnable", "appKey", "appSecret", "deviceId", "deviceType", "rootDir", "logFlag",
                "logDir", "socketDir", "isWGS", "startBDPA", "removeListener", "sendCheckFW", "path", "extCode", "", "update",
                "(Ljava/lang/String;Ljava/lang/String;)[[B", "device_release"}
)
public final class JniImp {
    public static final JniImp INSTANCE = new JniImp();

    public final native byte[][] update(String path, String extCode);

    public final native int[] getRTCMType(byte[] data);

    public final native void setDeviceCallback(DeviceListener listener);

    public final native void setPackCallback(PackListener listener);

    public final native void injectEphemeris(byte[] data, long time, double lat, double lon, double alt, String type);

    public final native double[] parseStationLocation(byte[] data);

    public final native byte[] getFixData(byte[] byteArray);

    public final native List<byte[]> getFixDataList(byte[] byteArray, int size);

    public final native void injectFixData(byte[] byteArray);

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
        System.loadLibrary("device");
    }
}
