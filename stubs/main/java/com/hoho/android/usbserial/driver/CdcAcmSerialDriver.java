// Stand-in for usb-serial-for-android (JitPack only): a CDC-ACM driver with one port that moves
// bytes over the device's bulk endpoints (incoming packets through a UsbRequest).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice mDevice;
    private final UsbSerialPort mPort = new CdcAcmSerialPort();

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    public class CdcAcmSerialPort implements UsbSerialPort {
        protected UsbDeviceConnection mConnection;
        private UsbEndpoint mReadEndpoint;
        private UsbEndpoint mWriteEndpoint;
        private UsbRequest mReadRequest;
        private boolean mDtr;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                UsbInterface usbInterface = mDevice.getInterface(i);
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) mReadEndpoint = endpoint;
                    else mWriteEndpoint = endpoint;
                    connection.claimInterface(usbInterface, true);
                }
            }
            if (mReadEndpoint == null || mWriteEndpoint == null) throw new IOException("no bulk endpoints");
            mReadRequest = new UsbRequest();
            mReadRequest.initialize(connection, mReadEndpoint);
            mConnection = connection;
        }

        @Override
        public void close() {
            UsbDeviceConnection connection = mConnection;
            mConnection = null;
            if (connection == null) return;
            mReadRequest.close();
            connection.close();
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            UsbDeviceConnection connection = mConnection;
            if (connection == null) return -1;
            ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, mReadEndpoint.getMaxPacketSize()));
            if (!mReadRequest.queue(buffer)) return -1;
            // The timeout is ignored and this waits for a request to complete; the library's read
            // gives up once the timeout has passed.
            connection.requestWait();
            return buffer.position();
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            UsbDeviceConnection connection = mConnection;
            if (connection == null) throw new IOException("Connection closed");
            if (connection.bulkTransfer(mWriteEndpoint, src, src.length, timeout) < 0) throw new IOException("write failed");
        }

        @Override
        public boolean getDTR() {
            return mDtr;
        }

        @Override
        public void setDTR(boolean value) {
            // Only the flag is stored; in usb-serial-for-android setDTR also sends the CDC control
            // line state request to the device.
            mDtr = value;
        }
    }
}
