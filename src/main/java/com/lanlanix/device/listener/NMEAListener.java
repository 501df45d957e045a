/*
 * Receives NMEA data as a string rather than raw bytes.
 */
package com.lanlanix.device.listener;

public interface NMEAListener {

	void onReceiveNMEA(String nmea);
}
