/*
 * Registered through Jni.setDeviceCallback. Each method receives one kind of result: raw byte
 * arrays for NMEA, RTCM and SFR data, and decoded objects or arrays for location, device info,
 * battery, IMU and satellites.
 */
package com.lanlanix.device.listener;

import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.bean.WLocation;

import java.util.List;

/** libdevice 解析结果的回调 */
public interface DeviceListener {
	void onAccountReceive(String ip, int port, String account, String mountPoint, int decodeType);

	void onBatteryInfoReceive(int status, boolean ext);

	/** 要写给设备的数据 */
	void onDataReceive(byte[] byteArray);

	void onDeviceInfoReceive(DeviceInfo deviceInfo);

	void onIMUReceive(float[] array);

	void onLaserStatusReceive(boolean open);

	void onLocationReceive(WLocation location);

	void onNMEAReceive(byte[] byteArray);

	void onRTCMReceive(byte[] byteArray);

	void onSFRReceive(byte[] byteArray);

	void onSatelliteReceive(List<int[]> satelliteList);

	void onNtripResponse(String response);
}
