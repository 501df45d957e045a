/*
 * Receives RTCM bytes with their message types, plus raw SFR bytes.
 */
package com.lanlanix.device.listener;

public interface RTCMListener {

	void onRTCMReceiver(int[] type, byte[] data);

	void onSFRReceiver(byte[] data);
}
