// Stand-in for usb-serial-for-android (JitPack only): the members the app calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    /** Reads one USB packet; returns its length, or -1 once the port is closed. */
    int read(byte[] dest, int timeout) throws IOException;

    void write(byte[] src, int timeout) throws IOException;

    boolean getDTR() throws IOException;

    void setDTR(boolean value) throws IOException;
}
