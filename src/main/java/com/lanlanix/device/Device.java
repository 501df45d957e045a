/*
 * Declares the contract for a connectable positioning receiver. The contract covers connecting and
 * disconnecting, with or without a coordinate system, and configuring and resetting a CORS caster
 * account. It also covers switching RTCM and NMEA output, and registering callbacks for RTCM,
 * signal strength, satellites, device states, NMEA and location. Further methods read device info,
 * type, name and station location, control a laser, and run a firmware update reporting progress.
 */
package com.lanlanix.device;

import android.content.Context;

import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.device.DeviceInterval;
import com.lanlanix.device.listener.DeviceStatesListener;
import com.lanlanix.device.listener.NMEAListener;
import com.lanlanix.device.listener.ProgressListener;
import com.lanlanix.device.listener.RSSIListener;
import com.lanlanix.device.listener.RTCMListener;
import com.lanlanix.device.listener.SatelliteListener;
import com.lanlanix.device.listener.WLocationListener;
import com.lanlanix.device.uitl.DeviceType;

import org.json.JSONException;

/**
 *  设备接口定义
 */
public interface Device {

    //  连接设备，使用指定坐标系
    void connect(Context context, CoordinateSystem coordinateSystem);
    //  连接设备
    void connect(Context context);

    // 设置CORS的IP、端口号、账号、密码、挂载点
    void setAccount(String ip, int port, String account, String password, String mountPoint);
    /**
     * Takes the same five caster parameters as setAccount: ip, port, account, password and mount
     * point.
     */
    void setAccountToDevice(String ip, int port, String account, String password, String mountPoint);
    // 重设CORS账号
    void resetAccount();
    // 打开RTCM
    void openRTCM(RTCM[] type, RTCMInterval interval);
    //关闭RTCM
    void closeRTCM();

//注册RTCM监听
    void registerRTCMAListener(RTCMListener listener);

//注册信号强度回调
    void getRssi(RSSIListener rssiListener);
    //获取当前坐标系
    CoordinateSystem getCoordinateSystem();
// 注册卫星星历回调
    void registerSatelliteListener(SatelliteListener listener);
//  获取设备信息 DeviceInfo
    DeviceInfo getDeviceInfo();
//  注册设备状态回调
    void registerSatesListener(DeviceStatesListener listener);
//  设置设备状态回调类型
    void setInterval(DeviceInterval interval);
//  断开设备
    void disconnect();
//  开关激光
    void setLaserState(boolean isOpen);
    /**
     * Declared as a boxed Boolean, so callers that unbox the result must handle an implementation
     * returning null.
     */
    Boolean isLaserOpen();
//  获取本地坐标
    double[] getStationLocation();
//  获取设备类型
    DeviceType getDeviceType();

//    获取是否接受过Cors
    boolean isUseCors();
    // 设置NMEA类型
    void setNMEAEnable(NMEA nema, boolean enable);
// 关闭设备Ntrip
    void closeDeviceNtrip();
    // 获取设备名称
    String getName();
//  设置NMEA回调
    void setNMEAListener(NMEAListener listener);
    // 注册用户位置信息变化监听器
    void registerLocationListener(WLocationListener listener);
    // 更新固件
    void updateFirmware(Context context, ProgressListener progressListener) throws JSONException;
    //设置本地坐标系
    void setCoordinateSystem(CoordinateSystem coordinateSystem);
}
