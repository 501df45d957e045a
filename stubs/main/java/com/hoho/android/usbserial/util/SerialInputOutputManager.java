// Stand-in for usb-serial-for-android (JitPack only): a reader thread that hands each packet
// read from the port to the listener.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {
    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort mPort;
    private final Listener mListener;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        mPort = port;
        mListener = listener;
    }

    public void start() {
        new Thread(this, "SerialInputOutputManager").start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            int len;
            // Ends only on a negative read or an exception; the library's manager also stops
            // through stop().
            while ((len = mPort.read(buffer, 0)) >= 0) {
                if (len > 0) mListener.onNewData(Arrays.copyOf(buffer, len));
            }
        } catch (Exception e) {
            mListener.onRunError(e);
        }
    }
}
