// Stand-in for usb-serial-for-android (JitPack only): vendor/product ids to driver classes.
package com.hoho.android.usbserial.driver;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProbeTable {
    final Map<String, Class<? extends UsbSerialDriver>> mProbeTable = new LinkedHashMap<>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        mProbeTable.put(vendorId + ":" + productId, driverClass);
        return this;
    }
}
