/*
 * Finds, authorizes and connects USB serial positioning devices, and keeps the one live connection
 * in a lazily created singleton. Drivers come from a custom probe table, and permission is asked
 * through a one-shot broadcast. connectDevice opens the first port, starts a ReaderThread, hooks
 * up a native data listener and stores the Device on the singleton. The singleton's context,
 * device and attachListener fields are shared state: connectDevice fills context, which update
 * later reads, and disconnect clears device.
 */
package com.lanlanix.device;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.lanlanix.device.bdp.BDPJni;
import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.listener.OnDeviceAttachListener;
import com.lanlanix.device.listener.OnUSBPermissionListener;
import com.lanlanix.device.listener.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import j.b.a.a.c.b;
import s.b0;
import s.d0;
import s.s_2;

/**
 * <p>Title: 定位设备管理</p>
 * <p>Description: 定位设备管理</p>
 */

public class DeviceManager {

    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // any BDPJni call made from here.
        System.loadLibrary("BeiDouProbe");
    }

    /**
     * The holder class is initialized only on first access, so class loading creates the single
     * instance lazily and exactly once.
     */
    public static class InstanceHolder{
        public static final DeviceManager instance = new DeviceManager();
    }

    /**
     * 定位设备管理器实例
     * @return 定位设备管理器实例
     */
    public static DeviceManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 获取可用定位设备列表
     * @param context 应用上下文
     * @return 可用定位设备列表
     */
    public static List<UsbSerialDriver> getSerialDeviceList(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // A prober built from this table reports only devices matching this one vendor/product
        // pair, each bound to the CDC-ACM driver.
        ProbeTable customTable = new ProbeTable();
        customTable.addProduct(0x0483, 0x5740, CdcAcmSerialDriver.class);
        UsbSerialProber prober = new UsbSerialProber(customTable);
        return prober.findAllDrivers(usbManager);
    }

    /**
     * Builds the receiver on first call and returns the same object afterwards. On each attach
     * broadcast it rescans, and only the first matching driver reaches the listener. An empty
     * result, or no listener, is ignored.
     */
    public static BroadcastReceiver getReceiver() {
        if (sharedReceiver == null) {
            sharedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                        List<UsbSerialDriver> devices = getSerialDeviceList(context);
                        if (devices != null && !devices.isEmpty()) {
                            UsbSerialDriver device = devices.get(0);
                            if (getInstance().attachListener != null) {
                                getInstance().attachListener.onDeviceAttach(device);
                            }
                        }
                    }
                }
            };
        }
        return sharedReceiver;
    }

    /**
     * 向Android系统申请USB使用权限
     * @param context 应用上下文
     * @param usb 定位设备
     * @param listener 申请权限结果监听
     */
    public static void requestPermission(Context context, UsbSerialDriver usb, final OnUSBPermissionListener listener) {

        // The receiver is registered before the request is sent, so the result broadcast cannot
        // arrive unheard. The listener gets true only if the "permission" extra is true and
        // UsbManager confirms it. The receiver unregisters itself after the first matching
        // broadcast.
        IntentFilter filter = new IntentFilter();
        filter.addAction(GRANT_USB);
        final UsbManager usbManger = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final android.hardware.usb.UsbDevice usbDevice = usb.getDevice();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (GRANT_USB.equals(intent.getAction())) {
                    if (listener != null) {
                        listener.onPermissionReceiver(intent.getBooleanExtra("permission", false)
                                && usbManger.hasPermission(usbDevice));
                    }
                    context.unregisterReceiver(this);
                }
            }
        };
        // Android 13 and later require an export flag for runtime receivers; the intent built
        // below is targeted at this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        Intent intent = new Intent(GRANT_USB);
        intent.setPackage(context.getPackageName());
        // On Android 12 and later the system must add the permission extras to this intent, which
        // requires it to be mutable.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        usbManger.requestPermission(usbDevice, pendingIntent);
    }

    /**
     * 连接指定USB设备
     * @param context 应用上下文
     * @param driver 定位设备
     * @return 已连接的设备，连接失败时为null
     */
    public static Device connectDevice(Context context, UsbSerialDriver driver) {
        // Releases any earlier device first, so the singleton never holds two connections. The
        // context is stored only once, as the application context.
        disconnect();
        if (getInstance().getContext() == null) {
            getInstance().setContext(context.getApplicationContext());
        }
        PortHolder portHolder = new PortHolder();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        DeviceConnection client = null;
        ConnectionHolder connectionHolder = null;
        UsbDeviceConnection connection = null;
        UsbSerialPort port = null;
        try {
            connection = usbManager.openDevice(driver.getDevice());
            // Only the driver's first port is used. DTR is raised after open.
            port = driver.getPorts().get(0);
            port.open(connection);
            port.setDTR(true);
            connectionHolder = new ConnectionHolder();
            portHolder.port = port;
            portHolder.ioManager = new b(port, portHolder);
            portHolder.ioManager.i(500);
            portHolder.ioManager.m();
            connectionHolder.portHolder = portHolder;

        } catch (Exception e) {
            // On any failure the port and connection are closed. connectionHolder is left null, so
            // the method returns null.
            e.printStackTrace();
            connectionHolder = null;
            if (port != null) {
                try {
                    port.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (connection != null) {
                connection.close();
            }
        }
        // Wiring happens only after a successful open: the reader thread starts, and the native
        // listener is registered with a handler on the main looper.
        if (connectionHolder != null) {
            client = new DeviceConnection(connectionHolder);
            client.portHolder = portHolder;
            ReaderThread reader = new ReaderThread(client);
            reader.start();
            Handler handler = new MainHandler(Looper.getMainLooper());
            BDPJni.setDataReceiverListener(new DataReceiverListener(client),handler);
            handler.sendEmptyMessage(43525);
        }
        // Assigned even when null, so after a failed connect getDevice returns null.
        getInstance().device = client;
        return client;
    }

    public static void disconnect() {
        Device device = getInstance().getDevice();
        if (device != null) {
            // The location listener is cleared before disconnecting, so no callback reaches it
            // afterwards. The 200 ms pause happens only when a device was held; an interrupt is
            // printed and swallowed.
            device.setLocationListener(null);
            device.disconnect();
            getInstance().device = null;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册USB设备接入的监听器
     * @param context 应用上下文
     * @param listener 监听器
     */
    public static void registerDeviceAttachListener(Context context, OnDeviceAttachListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // The singleton holds one listener, so a later call replaces the earlier one. The receiver
        // is registered on the application context.
        getInstance().attachListener = listener;
        context.getApplicationContext().registerReceiver(getReceiver(), filter);
    }

    /**
     * 检测当前连接的设备固件是否需要更新
     */
    public static void update() {
        // Returns silently when no device is connected or it has no DeviceInfo. It reads the
        // context stored by connectDevice.
        Device device = getInstance().getDevice();
        if (device == null) {
            return;
        }
        DeviceInfo deviceInfo = device.getDeviceInfo();
        if (deviceInfo == null) {
            return;
        }
        Context context = getInstance().getContext();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(Exception e) {

            }
        };

        // The file sits in the app's external "download" directory. Missing parent folders are
        // created before the empty file is made.
        File file = new File(context.getExternalFilesDir("download"), "firmware.bin");
        if (file.exists()) {
            if (file.isFile()) {

            }
        } else {
            File paarentFile = file.getParentFile();
            if (paarentFile != null && (paarentFile.exists() ? paarentFile.isDirectory() : paarentFile.mkdirs())) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The request carries the device serial number and its firmware and hardware versions.
        // FirmwareCheckCallback receives the listener and target file.
        new b0().a(new d0.a()
                .B("https://firmware.example/api/version/get")
                .r(new s_2.a()
                        .a("device_sn", deviceInfo.getSerialNumber())
                        .a("firmware_version", deviceInfo.getFirmwareVersion())
                        .a("hardware_version", deviceInfo.getHardwareVersion())
                        .c()).b()).U(new FirmwareCheckCallback(listener, file));
    }

    public Context getContext() {
        return context;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * 设置初始化用应用上下文
     * @param context 应用上下文
     */
    public void setContext(Context context) {
        // Always stores the application context, whatever context the caller passes.
        this.context = context.getApplicationContext();
    }

    public Context context;
    public Device device;
    public OnDeviceAttachListener attachListener;
    /**
     * Static, shared by every registration made through registerDeviceAttachListener.
     */
    public static BroadcastReceiver sharedReceiver;

    /**
     * Action for the permission-result broadcast, used both as the receiver filter and as the
     * pending intent.
     */
    private static final String GRANT_USB = "com.lanlanix.device.GRANT_USB";
}
