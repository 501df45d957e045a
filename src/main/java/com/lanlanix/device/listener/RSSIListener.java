/*
 * Receives a signal strength reading as an int rssi.
 */
package com.lanlanix.device.listener;

public interface RSSIListener {

	void onRSSIReceiver(int rssi);
}
