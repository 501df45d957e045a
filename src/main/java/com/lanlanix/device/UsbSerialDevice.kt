/*
 * Connects to a USB serial device through the usb-serial driver, asking for USB permission first
 * when it is missing, then opens the first port with DTR raised. Incoming bytes go from the
 * SerialInputOutputManager listener into a five-slot channel that a coroutine drains into
 * Jni.injectData. Commands queued on commandChannel are written to the port with a 500 ms timeout.
 * connectJob, dataChannel, commandChannel and packs are inherited from DeviceController;
 * disconnect closes the port after super.disconnect.
 */
package com.lanlanix.device

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.hoho.android.usbserial.driver.UsbSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.util.SerialInputOutputManager
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.uitl.EphemerisUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class UsbSerialDevice(private val driver: UsbSerialDriver):
    DeviceController() {
    private var serialPort:UsbSerialPort? = null
    init {
        address = driver.device.deviceName
    }

    private fun openPort(manager: UsbManager) {
        // If openDevice returns null, the method returns before notifyConnectionState(true), so no
        // connected state is reported.
        val connection = manager.openDevice(driver.device) ?: return
        val port = driver.ports[0]
        port.open(connection)
        port.dtr = true
        SerialInputOutputManager(port, object : SerialInputOutputManager.Listener {
            override fun onNewData(data: ByteArray?) {
                if (data != null) {
                    // dataChannel stays null until the coroutine below assigns it, so bytes that
                    // arrive before then are dropped; once it exists, a full buffer blocks the
                    // reader thread.
                    dataChannel?.trySendBlocking(data)
                }
            }

            override fun onRunError(e: Exception) {
                e.printStackTrace()
                notifyConnectionState(false)
                // A reader failure reports the link as down and then closes the port through this
                // class's disconnect.
                disconnect()
            }
        }).start()
        serialPort = port
        // connect checks connectJob and skips reopening the port while it is non-null.
        connectJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            dataChannel = Channel<ByteArray>(5).also {
                launch {
                    for (data in it) {
                        ensureActive()
                        Jni.injectData(data)
                    }
                }
            }
            launch {
                // The reset is deferred 500 ms after the coroutines start.
                delay(500)
                sendProtocolReset()
            }
            commandChannel = Channel<ByteArray>(Channel.BUFFERED).also {
                launch {

                    for (data in it) {
                        ensureActive()
                        // Pending packets go out first; the device gets time after the first one
                        packs?.run {
                            forEachIndexed { index, bytes ->
                                try {
                                    serialPort?.write(bytes, 500)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (index == 0) {
                                    delay(5000L)
                                }
                            }
                            packs = null
                        }
                        try {
                            serialPort?.write(data, 500)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
        notifyConnectionState(true)
    }
    override fun connect(context: Context) {
        super.connect(context)
        // A repeat call returns here, before the device callback is set at the end of this method.
        if(connectJob != null) return
        val manager = ContextCompat.getSystemService(context,UsbManager::class.java)
        if(manager!= null) {
            if (manager.hasPermission(driver.device)) {
                openPort(manager)
            } else {
                // openPort runs only when the receiver reports a grant; on denial nothing further
                // happens.
                val onGrant = { hasPermission: Boolean ->
                    if (hasPermission) {
                        openPort(manager)
                    }
                }
                val filter = IntentFilter().apply {
                    addAction("com.lanlanix.device.GRANT_USB")
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(UsbPermissionReceiver(onGrant), filter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    context.registerReceiver(UsbPermissionReceiver(onGrant), filter)
                }
                // The intent is limited to this package, so it reaches the receiver registered
                // above. FLAG_MUTABLE on Android 12 and later lets the system add the permission
                // result to it.
                val grantRequestIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("com.lanlanix.device.GRANT_USB").setPackage(context.packageName),
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT
                    else 0
                )
                ContextCompat.getSystemService(context, UsbManager::class.java)?.requestPermission(
                    driver.device,
                    grantRequestIntent
                )
            }
        }
        // This runs whether or not permission has been granted yet.
        val location = EphemerisUtil.getMyLocation(context)
        Jni.setDeviceCallback(DeviceEventForwarder(this, location))
    }

    override fun onDataReceived(byteArray: ByteArray) {
        // Data delivered here goes to injectFixData, separately from the serial stream that goes
        // to injectData.
        Jni.injectFixData(byteArray)
    }

    override fun disconnect() {
        super.disconnect()
        serialPort?.let {
            it.close()
            // Clearing the reference turns the command coroutine's writes into no-ops.
            serialPort = null
        }
    }

    override fun getDeviceType(): DeviceType {
        return DeviceType.USB
    }

    override fun getName(): String {
        return driver.device.deviceName
    }
}
