/*
 * Drives a Bluetooth RFCOMM serial link to a device. connect opens the socket on an IO coroutine
 * and then starts three jobs: a writer fed by commandChannel, a coroutine that passes received
 * bytes to Jni.injectData through dataChannel, and a blocking read loop that fills dataChannel.
 * Bytes given to onDataReceived pass through Jni.getFixData, and its output is queued as commands.
 * A failure while connecting or reading reports error 1111, signals disconnection and closes the
 * socket.
 */
package com.lanlanix.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.uitl.EphemerisUtil
import com.lanlanix.device.util.LogUtil
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class BDevice(private val device: BluetoothDevice) : DeviceController() {

    private var bluetoothSocket: BluetoothSocket? = null

    companion object {
        /**
         * Reports a failed write through handlerError with code 1111 instead of throwing, so the
         * writer loop that calls it keeps running.
         */
        fun writeToSocket(device: BDevice, bluetoothSocket: BluetoothSocket, bytes: ByteArray) {
            try {
                bluetoothSocket.outputStream.write(bytes)
                bluetoothSocket.outputStream.flush()
            } catch (e: Exception) {
                e.printStackTrace()
                device.handlerError(1111, e.message ?: "")
            }
        }
    }

    init {
        setAddress(device.address)
    }

    override fun getName(): String {
        return device.name ?: ""
    }

    override fun getDeviceType(): DeviceType {
        return DeviceType.BLUETOOTH
    }

    override fun disconnect() {
        super.disconnect()
        LogUtil.i("bluetooth device disconnect")
        bluetoothSocket?.close()
        bluetoothSocket = null
    }

    override fun onDataReceived(byteArray: ByteArray) {
        LogUtil.i("ntrip ---->>>")
        // Each result is offered to the one-slot command channel without waiting; it is dropped
        // when the slot is full or no connection has set commandChannel.
        Jni.getFixData(byteArray) { data -> commandChannel?.trySend(data) }
    }

    override fun connect(context: Context) {
        super.connect(context)
        // super.connect still runs, but a second call while connectJob is set opens no new socket
        // or coroutines.
        if (connectJob != null) {
            LogUtil.i("bluetooth device connect  connectJob isActive")
            return
        }
        connectJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            try {
                // Standard Serial Port
                val uuid = "00001101-0000-1000-8000-00805F9B34FB"
                val socket = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid))
                bluetoothSocket = socket
                socket.connect()

                LogUtil.i("bluetooth device connect")
                notifyConnectionState(true)

                val location = EphemerisUtil.getMyLocation(context)
                Jni.setDeviceCallback(DeviceEventForwarder(this@BDevice, location))

                bluetoothSocket = socket
                // Capacity 1 lets one command wait while the writer is busy; a trySend into the
                // full channel fails rather than blocking.
                val sendChannel = Channel<ByteArray>(1)
                // 向设备发送命令
                launch(Dispatchers.IO) {
                    for (cmd in sendChannel) {
                        ensureActive()
                        // When packs is set, the whole group is written before the pending command
                        // and then cleared, so it is sent only once.
                        val groupPacks = packs
                        if (groupPacks != null) {
                            val size = groupPacks.size
                            var progress = 0
                            groupPacks.forEachIndexed { index, pack ->
                                writeToSocket(this@BDevice, socket, pack)
                                if (index == 0) {
                                    delay(5000)
                                } else {
                                    delay(200)
                                }
                                // Integer math maps the packs onto 30 to below 100 percent. With
                                // 10 packs, index 5 gives 3500/10/10+30 = 65 and index 9 gives 93;
                                // 100 is reported only after the loop.
                                val newProgress = index * 100 * 7 / size / 10 + 30
                                if (newProgress != progress) {
                                    progress = newProgress
                                    progressListener?.onProgress(progress)
                                }
                            }
                            progressListener?.onProgress(100)
                            this@BDevice.packs = null
                        }
                        writeToSocket(this@BDevice, socket, cmd)
                    }
                }
                commandChannel = sendChannel
                val receiveChannel = Channel<ByteArray>(5)
                launch {
                    for (data in receiveChannel) {
                        ensureActive()
                        Jni.injectData(data)
                    }
                }
                dataChannel = receiveChannel

                // 接收数据
                run {
                    launch {
                        // Sends a protocol reset every second until deviceInfo is filled in; as a
                        // child of connectJob, it stops when that job is cancelled.
                        while (deviceInfo == null) {
                            delay(1000)
                            sendProtocolReset()
                        }
                    }

                    val buf = ByteArray(1024)
                    while (true) {
                        ensureActive()
                        val count = socket.inputStream.read(buf)
                        if (count > 0) {
                            val data = buf.copyOf(count)
                            // The buffer is reused, so only a copy of the bytes read is queued;
                            // trySendBlocking holds this read thread while all five receive slots
                            // are full.
                            dataChannel?.trySendBlocking(data)
                        }
                    }
                }
            } catch (e: Exception) {
                handlerError(1111, e.message ?: "")
                // Close the socket and get out
                e.printStackTrace()
                notifyConnectionState(false)
                disconnect()
            }
        }
    }
}
