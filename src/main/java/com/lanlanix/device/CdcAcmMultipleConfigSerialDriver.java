/*
 * Exposes a USB device with CDC ACM style interfaces as a single serial port for the usb-serial
 * library, choosing the device configuration that carries those interfaces. The constructor scans
 * the configurations for the first one holding both a class 2 (communications) interface and a
 * class 10 (data) interface, stores its index, and creates one CdcAcmSerialPort. When the library
 * opens the port, openInt switches the connection to that configuration, claims both interfaces
 * and picks the interrupt and bulk endpoints. After that, the setters send class requests to the
 * control interface. DTR and RTS are cached in the port because each control-line request must
 * carry both bits at once.
 */
package com.lanlanix.device;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.hoho.android.usbserial.driver.CommonUsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class CdcAcmMultipleConfigSerialDriver
implements UsbSerialDriver
{
    public final UsbDevice device;
    /**
     * Filled once by the constructor with exactly one port, and handed out as is by getPorts.
     */
    public final ArrayList ports;
    /**
     * Index of the configuration that openInt switches to; it is 0 both when configuration 0
     * qualifies and when none does.
     */
    public final int configIndex;

    /**
     * openInt must run before any setter, because every setter uses mConnection and
     * controlInterface to address its request.
     */
    public final class CdcAcmSerialPort extends CommonUsbSerialPort {
        /**
         * Cached line state, false until set; getDTR, getRTS and getControlLines read only this
         * cache, never the device.
         */
        public boolean dtrState = false;
        /**
         * Both interfaces stay null until openInt assigns them from the chosen configuration.
         */
        public UsbInterface dataInterface;
        public UsbInterface controlInterface;
        public boolean rtsState = false;



        @Override
        public final void closeInt()

        {
            // Exceptions from either release are swallowed so closing does not throw; if releasing
            // the control interface throws, the data interface is not released.
            try
            {
                this.mConnection.releaseInterface(this.controlInterface);
                this.mConnection.releaseInterface(this.dataInterface);
                return;
            }
            catch (Exception localException)
            {
                return;
            }
        }

        @Override
        public final EnumSet<UsbSerialPort.ControlLine> getControlLines()
        {
            // Built only from the two cached flags set by setRTS and setDTR.
            EnumSet localEnumSet = EnumSet.noneOf(UsbSerialPort.ControlLine.class);
            if (this.rtsState){
                localEnumSet.add(UsbSerialPort.ControlLine.RTS);
            }

            if (this.dtrState){
                localEnumSet.add(UsbSerialPort.ControlLine.DTR);
            }

            return localEnumSet;
        }

        @Override
        public final boolean getDTR()

        {
            return this.dtrState;
        }

        @Override
        public final UsbSerialDriver getDriver() {
            return CdcAcmMultipleConfigSerialDriver.this;
        }

        @Override
        public final boolean getRTS() {
            return this.rtsState;
        }

        @Override
        public final EnumSet<UsbSerialPort.ControlLine> getSupportedControlLines() {
            // Both lines are always reported as supported, whatever the device.
            return EnumSet.of(UsbSerialPort.ControlLine.RTS, UsbSerialPort.ControlLine.DTR);
        }

        @Override
        public final void openInt()
                throws IOException
        {
            // Uses the configuration index picked in the constructor, not the device's active
            // configuration.
            UsbConfiguration localUsbConfiguration = this.mDevice.getConfiguration(CdcAcmMultipleConfigSerialDriver.this.configIndex);
            int i = localUsbConfiguration.getInterfaceCount();
            // When several interfaces share a class, the later one replaces the earlier one.
            for (int j = 0; j < i; j++)
            {
                UsbInterface localUsbInterface = localUsbConfiguration.getInterface(j);
                int m = localUsbInterface.getInterfaceClass();
                if (m == 2) {
                    this.controlInterface = localUsbInterface;
                }
                if (m == 10) {
                    this.dataInterface = localUsbInterface;
                }
            }
            // Checked before setConfiguration, so a device with no control interface is not
            // reconfigured.
            if (this.controlInterface == null) {
                throw new IOException("No control interface");
            }
            // The configuration is set before claiming, because the claimed interfaces belong to
            // it.
            this.mConnection.setConfiguration(localUsbConfiguration);
            // Passing true forces the claim, detaching any kernel driver bound to the interface.
            if (!this.mConnection.claimInterface(this.controlInterface, true)) {
                throw new IOException("Could not claim control interface");
            }
            UsbEndpoint localUsbEndpoint = this.controlInterface.getEndpoint(0);
            // The first control endpoint must be interrupt (type 3) and IN (direction 128),
            // otherwise opening fails.
            if ((localUsbEndpoint.getDirection() != 128) || (localUsbEndpoint.getType() != 3)) {
                throw new IOException("Invalid control endpoint");
            }
            if (this.dataInterface == null) {
                throw new IOException("No data interface");
            }
            if (!this.mConnection.claimInterface(this.dataInterface, true)) {
                throw new IOException("Could not claim data interface");
            }
            // Bulk (type 2) endpoints are sorted by direction: IN (128) becomes the read endpoint
            // and OUT (0) the write endpoint; if there are several, the last one of each direction
            // wins.
            for (int k = 0; k < this.dataInterface.getEndpointCount(); k++)
            {
                UsbEndpoint localUsbEndpoint2 = this.dataInterface.getEndpoint(k);
                if ((localUsbEndpoint2.getDirection() == 128) && (localUsbEndpoint2.getType() == 2)) {
                    this.mReadEndpoint = localUsbEndpoint2;
                }
                if ((localUsbEndpoint2.getDirection() == 0) && (localUsbEndpoint2.getType() == 2)) {
                    this.mWriteEndpoint = localUsbEndpoint2;
                }
            }
        }

        @Override
        public final void setBreak(boolean paramBoolean)
                throws IOException
        {
            int i = 0;
            if (paramBoolean) {
                // In the CDC SEND_BREAK request (35), 0xFFFF holds the break until a request with
                // 0 ends it.
                i = 65535;
            }
            // 33 is a class request sent host-to-device to an interface, with the control
            // interface number as index and a 5000 ms timeout; a negative result means the
            // transfer failed.
            if (this.mConnection.controlTransfer(33, 35, i, this.controlInterface.getId(), null, 0, 5000) < 0) {
                throw new IOException("controlTransfer failed");
            }
        }

        @Override
        public final void setDTR(boolean dtrValue)
                throws IOException
        {
            // The new state is cached first, because the request carries both lines and needs the
            // current RTS as well.
            this.dtrState = dtrValue;
            int i;
            if(this.rtsState){
                i = 2;
            }else {
                i = 0;
            }
            int j;
            if(this.dtrState){
                j = 1;
            }else {
                j = 0;
            }

            // DTR is bit 0 and RTS bit 1; for example DTR on with RTS on gives 1 | 2 = 3.
            int k = j | i;
            // Request 34 is CDC SET_CONTROL_LINE_STATE, with the line bits carried in the value
            // field.
            if (this.mConnection.controlTransfer(33, 34, k, this.controlInterface.getId(), null, 0, 5000) < 0) {
                throw new IOException("controlTransfer failed");
            }
        }

        @Override
        public final void setParameters(int baudRate, int dataBits, int stopBits, int parity)
                throws IOException
        {
            // The baud rate is only checked for being positive; the device decides whether it can
            // use the value.
            if (baudRate <= 0) {
                throw new IllegalArgumentException("Invalid baud rate: " + baudRate);
            }
            if ((dataBits < 5) || (dataBits > 8)) {
                throw new IllegalArgumentException("Invalid data bits: " + dataBits);
            }
            int stopBitsValue;
            // The library's stop-bit codes 1 (one), 2 (two) and 3 (one and a half) map to CDC
            // line-coding values 0, 2 and 1.
            switch (stopBits)
            {
                case 1:
                    stopBitsValue = 0;
                    break;
                case 2:
                    stopBitsValue = 2;
                    break;
                case 3:
                    stopBitsValue = 1;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid stop bits: " + stopBits);
            }
            int parityValue;
            // Parity codes 0 to 4 pass through unchanged, since the library's none, odd, even,
            // mark and space codes match the CDC values.
            switch (parity)
            {
                case 0:
                    parityValue = 0;
                    break;
                case 1:
                    parityValue = 1;
                    break;
                case 2:
                    parityValue = 2;
                    break;
                case 3:
                    parityValue = 3;
                    break;
                case 4:
                    parityValue = 4;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid parity: " + parity);
            }
            // The 7-byte CDC line coding starts with a little-endian baud rate; for example 115200
            // = 0x0001C200 gives 00 C2 01 00, followed by stop bits, parity and data bits.
            byte[] arrayOfByte = new byte[7];
            arrayOfByte[0] = ((byte)(baudRate & 0xFF));
            arrayOfByte[1] = ((byte)(baudRate >> 8 & 0xFF));
            arrayOfByte[2] = ((byte)(baudRate >> 16 & 0xFF));
            arrayOfByte[3] = ((byte)(baudRate >> 24 & 0xFF));
            arrayOfByte[4] = ((byte)stopBitsValue);
            arrayOfByte[5] = ((byte)parityValue);
            arrayOfByte[6] = ((byte)dataBits);
            // Request 32 is CDC SET_LINE_CODING, sent with value 0 and the 7-byte payload.
            if (this.mConnection.controlTransfer(33, 32, 0, this.controlInterface.getId(), arrayOfByte, 7, 5000) < 0) {
                throw new IOException("controlTransfer failed");
            }
        }

        @Override
        public final void setRTS(boolean rtsValue)
                throws IOException
        {
            // Mirrors setDTR: the cache is updated, then both bits are sent together.
            this.rtsState = rtsValue;

            int i;

            if(this.rtsState){
                i = 2;
            } else{
                i = 0;
            }

            int j;

            if (this.dtrState){
                j = 1;
            } else{
                j = 0;
            }
            // For example RTS on with DTR off gives 2 | 0 = 2.
            int k = i | j;

            if (this.mConnection.controlTransfer(33, 34, k, this.controlInterface.getId(), null, 0, 5000) < 0) {
                throw new IOException("controlTransfer failed");
            }
        }

        public CdcAcmSerialPort(UsbDevice device)
        {
            // Port number 0, the driver's only port.
            super(device, 0);
        }
    }

    public CdcAcmMultipleConfigSerialDriver(UsbDevice localUsbDevice)
    {
        this.device = localUsbDevice;
        this.ports = new ArrayList<>();
        // Stays 0 when no configuration qualifies, so openInt then works on configuration 0 and
        // reports the missing interface.
        int k=0;
        for (int i=0; i < localUsbDevice.getConfigurationCount(); i++ )
        {
            UsbConfiguration usbConfiguration = localUsbDevice.getConfiguration(i);
            int m = usbConfiguration.getInterfaceCount();
            boolean controlInterfaceFound = false;
            boolean dataInterfaceFound = false;
            for (int j =0; j<m; j++){
                int n = usbConfiguration.getInterface(j).getInterfaceClass();
                if (n == 2){
                    controlInterfaceFound = true;
                }

                if (n == 10){
                    dataInterfaceFound = true;
                }
            }
            // The break makes the first qualifying configuration win, even if later ones also
            // qualify.
            if(controlInterfaceFound && dataInterfaceFound)
            {
                k = i;
                break;
            }

        }
        this.configIndex = k;
        // One port is added whether or not a qualifying configuration was found.
        this.ports.add(new CdcAcmSerialPort(localUsbDevice));

    }

    @Override
    public UsbDevice getDevice()
    {
        return this.device;
    }

    @Override
    public List<UsbSerialPort> getPorts()
    {
        // Returns the internal list itself, converted unchecked from the raw ArrayList.
        return this.ports;
    }
}
