/*
 * Observer for changes to connection, device info, Ntrip account and laser state, each delivered
 * as the new value.
 */
package com.lanlanix.device.listener;

import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.bean.DeviceNtripAccount;

public interface DeviceStatesListener {

	void onConnectionStateChange(boolean connected);

	void onDeviceInfoChange(DeviceInfo info);

	void onDeviceAccountChange(DeviceNtripAccount account);

	void onLaserStateChange(boolean open);
}
