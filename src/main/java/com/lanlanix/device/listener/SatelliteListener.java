/*
 * Callback contract delivering a list of satellite info objects to a listener.
 */
package com.lanlanix.device.listener;

import com.lanlanix.device.bean.SatelliteInfo;

import java.util.List;

public interface SatelliteListener {

	void onReceiveSatellite(List<SatelliteInfo> satelliteList);
}
