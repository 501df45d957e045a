/*
 * Connects to a Bluetooth LE device over GATT and moves data both ways between the native `Jni`
 * layer and two device characteristics using coroutine channels. The connection proceeds in a
 * fixed order: `connect`, then the connected state requests an MTU, the MTU callback starts
 * service discovery, and discovery enables indications and starts `SetupNotifyJob`. That job
 * creates three channels, each with a consumer coroutine. Indications go to `Jni.injectData`,
 * lists on `dataFlow` are written to the second characteristic, and `notifyChannel` bytes are
 * split and forwarded to `dataFlow`. Stored update packs are written when an empty list on
 * `dataFlow` wakes the writer.
 */
package com.lanlanix.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import com.lanlanix.device.listener.RSSIListener
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.uitl.EphemerisUtil
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class BleDevice(private val device: BluetoothDevice) : DeviceController() {

    /**
     * Maximum bytes per characteristic write produced by `splitChunks`.
     */
    private val chunkSize = 110
    /**
     * Packs kept until `SendChunksJob` writes them and resets this to null, so each stored set is
     * sent once.
     */
    private var diffData: Array<ByteArray>? = null
    private var firmwareData: Array<ByteArray>? = null

    private var rssiListener: RSSIListener? = null

    private val gattCallback = GattCallback()

    private var gatt: BluetoothGatt? = null

    /**
     * Stays null until services are discovered, so earlier `trySend` calls through `?.` do
     * nothing. With capacity 1, `trySend` fails and drops the value when one list is already
     * buffered.
     */
    private var dataFlow: Channel<List<ByteArray>>? = null

    private var rtkChannel: Channel<ByteArray>? = null

    private var notifyChannel: Channel<ByteArray>? = null

    private var writeJob: Job? = null

    private var isConnected = false

    init {
        address = device.address
    }

    /**
     * Splits input into consecutive slices of at most `chunkSize` bytes. For example, 250 bytes
     * become 110, 110 and 30. An empty array gives an empty list.
     */
    private fun splitChunks(bytes: ByteArray): List<ByteArray> {
        val result = mutableListOf<ByteArray>()
        var index = 0
        while (index < bytes.size) {
            val nextIndex = minOf(bytes.size - index, chunkSize)
            result.add(bytes.copyOfRange(index, index + nextIndex))
            index += nextIndex
        }
        return result
    }

    /**
     * Each list that `Jni.getFixDataList` passes to the callback is queued for writing to the
     * device.
     */
    override fun onDataReceived(byteArray: ByteArray) {
        Jni.getFixDataList(byteArray) {
            dataFlow?.trySend(it)
        }
    }

    /**
     * The empty list only wakes the writer. It has no bytes to write itself, so the loop handles
     * just the stored packs.
     */
    override fun storePacks(byteArray: Array<ByteArray>) {
        diffData = byteArray
        super.storePacks(byteArray)
        dataFlow?.trySend(emptyList())
    }

    /**
     * Unlike `storePacks`, this does not call the superclass, and the writer sends these packs
     * without progress reports.
     */
    override fun onPacksReceived(byteArray: Array<ByteArray>) {
        firmwareData = byteArray
        dataFlow?.trySend(emptyList())
    }

    override fun disconnect() {
        super.disconnect()
        gatt?.disconnect()
    }


    override fun connect(context: Context) {
        super.connect(context)
        // From API 23 on, the LE transport is forced. `autoConnect` is false in both branches, so
        // this is a direct one-time connection attempt.
        gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(
                context.applicationContext,
                false,
                gattCallback,
                BluetoothDevice.TRANSPORT_LE
            )
        } else {
            device.connectGatt(context.applicationContext, false, gattCallback)
        }
        val location = EphemerisUtil.getMyLocation(context)
        // Registers a native event forwarder that carries this device and the location read at
        // connect time.
        Jni.setDeviceCallback(DeviceEventForwarder(this, location))
    }

    override fun getName(): String {
        // Returns an empty string when the system has no name for the device.
        return device.name ?: ""
    }

    override fun getRssi(rssiListener: RSSIListener) {
        this.rssiListener = rssiListener
        // The listener is single-use and cleared in `onReadRemoteRssi`. A second call before the
        // reply replaces it.
        gatt?.readRemoteRssi()
    }

    private object InjectDataJob {
        suspend fun run(channel: Channel<ByteArray>) {
            // Runs until the channel is closed or the coroutine is cancelled, passing each
            // indication to native code in arrival order.
            for (rtkData in channel) {
                currentCoroutineContext().ensureActive()
                Jni.injectData(rtkData)
            }
        }
    }

    private object WaitConnectedJob {
        // Polls the device once a second until it has answered.
        suspend fun run(device: BleDevice) {
            // The first reset is sent after a one-second wait, and the loop stops once
            // `deviceInfo` is non-null.
            while (device.deviceInfo == null) {
                kotlinx.coroutines.delay(1000)
                device.sendProtocolReset()
            }
        }
    }

    private object NotifyDataJob {
        suspend fun run(channel: Channel<ByteArray>, device: BleDevice) {
            for (data in channel) {
                currentCoroutineContext().ensureActive()
                // Empty arrays are skipped. Others are split to `chunkSize` and passed on to the
                // writer.
                if (data.isNotEmpty()) {
                    device.dataFlow?.let { flow ->
                        flow.trySend(device.splitChunks(data))
                    }
                }
            }
        }
    }

    private object SetupNotifyJob {
        fun run(
            scope: CoroutineScope,
            device: BleDevice,
            characteristic: BluetoothGattCharacteristic,
            gatt: BluetoothGatt
        ) {
            // Holds up to 5 indication payloads. Extra ones sent with `trySend` are dropped while
            // the injector is busy.
            val rtkChannel = Channel<ByteArray>(5)
            scope.launch {
                InjectDataJob.run(rtkChannel)
            }
            device.rtkChannel = rtkChannel

            val flowChannel = Channel<List<ByteArray>>(1)
            scope.launch {
                SendChunksJob.run(flowChannel, device, characteristic, gatt)
            }
            device.dataFlow = flowChannel

            val notifyChannel = Channel<ByteArray>(1)
            scope.launch {
                NotifyDataJob.run(notifyChannel, device)
            }
            device.notifyChannel = notifyChannel

            // All four jobs are launched in the caller's scope, so cancelling that scope's job
            // stops them together.
            scope.launch {
                WaitConnectedJob.run(device)
            }
        }
    }

    private object SendChunksJob {
        suspend fun run(
            flow: Channel<List<ByteArray>>,
            device: BleDevice,
            characteristic: BluetoothGattCharacteristic,
            gatt: BluetoothGatt
        ) {
            // For every item received, diff packs are written first, then firmware packs, then the
            // item's own byte arrays.
            for (data in flow) {
                currentCoroutineContext().ensureActive()

                device.diffData?.let { diffData ->
                    val dataSize = diffData.size
                    var lastProgress = 0
                    diffData.forEachIndexed { index, bytes ->
                        val chunks = device.splitChunks(bytes)
                        for (chunk in chunks) {
                            characteristic.value = chunk
                            gatt.writeCharacteristic(characteristic)
                            // The 80 ms pause spaces out writes, because the writer does not wait
                            // for `onCharacteristicWrite`.
                            kotlinx.coroutines.delay(80)
                        }
                        if (index == 0) {
                            // Only the first pack is followed by a five-second pause.
                            kotlinx.coroutines.delay(5000)
                        }
                        // Progress runs from 30 towards 100 over the packs.
                        val progress = index * 100 * 7 / dataSize / 10 + 30
                        if (lastProgress < progress) {
                            lastProgress = progress
                            device.progressListener?.onProgress(progress)
                        }
                    }
                    // The firmware check is requested once all diff packs are written. Clearing
                    // the field stops later wake-ups from resending them.
                    JniImp.INSTANCE.sendCheckFW()
                    device.diffData = null
                }

                device.firmwareData?.let { firmwareData ->
                    firmwareData.forEach { bytes ->
                        val chunks = device.splitChunks(bytes)
                        for (chunk in chunks) {
                            characteristic.value = chunk
                            gatt.writeCharacteristic(characteristic)
                            kotlinx.coroutines.delay(80)
                        }
                    }
                    // As with diff packs, the check follows the last firmware write, and clearing
                    // the field prevents a resend.
                    JniImp.INSTANCE.sendCheckFW()
                    device.firmwareData = null
                }

                // These are the lists from `onDataReceived` and `NotifyDataJob`. Each array is
                // written whole, without re-splitting.
                if (data.isNotEmpty()) {
                    for (bytes in data) {
                        "onCharacteristicWrite=: ${bytes.size}  ${String(bytes, Charsets.UTF_8)}"
                        characteristic.value = bytes
                        gatt.writeCharacteristic(characteristic)
                        kotlinx.coroutines.delay(80)
                    }
                }
            }
        }
    }

    private inner class GattCallback : BluetoothGattCallback() {
        private val serviceUuid = ""
        private val characteristicUuid = ""
        private val service2Uuid = ""
        private val characteristic2Uuid = ""
        private val descriptorUuid = ""

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            characteristic?.let {
                val value = it.value
                "onCharacteristicWrite: ${String(value, Charsets.UTF_8)}"
            }
        }

        /**
         * Service discovery starts whatever status the MTU request returned, so discovery always
         * follows the MTU exchange.
         */
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            gatt?.discoverServices()
        }

        override fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            gatt ?: return
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Indications need both the local notification flag and the descriptor write.
                // Without the descriptor, the device sends nothing to `onCharacteristicChanged`.
                val characteristic = gatt.getService(UUID.fromString(serviceUuid))
                    .getCharacteristic(UUID.fromString(characteristicUuid)) ?: return
                gatt.setCharacteristicNotification(characteristic, true)
                val descriptor =
                    characteristic.getDescriptor(UUID.fromString(descriptorUuid))
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)
                gatt.writeDescriptor(descriptor)

                // If the second characteristic is missing, indications stay enabled but no
                // channels or writer are created.
                val characteristic2 = gatt.getService(UUID.fromString(service2Uuid))
                    .getCharacteristic(UUID.fromString(characteristic2Uuid)) ?: return
                // Cancelling the previous job also cancels its child coroutines, so a repeated
                // discovery does not leave two writers running.
                writeJob?.cancel()
                writeJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                    SetupNotifyJob.run(this, this@BleDevice, characteristic2, gatt)
                }
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            // Only values from the indicated characteristic are passed on. Empty or null values
            // are ignored.
            if (this.characteristicUuid == characteristic.uuid.toString()) {
                val value = characteristic.value
                if (value != null && value.isNotEmpty()) {
                    rtkChannel?.trySend(value)
                }
            }
        }

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            gatt ?: return
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    isConnected = true
                    // Discovery waits for `onMtuChanged`, so the MTU exchange finishes before any
                    // data traffic.
                    gatt.requestMtu(256)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The 2M PHY request is made only on API 26 and later, through the stored
                        // `gatt` reference.
                        this@BleDevice.gatt?.setPreferredPhy(
                            BluetoothDevice.PHY_LE_2M_MASK,
                            BluetoothDevice.PHY_LE_2M_MASK,
                            BluetoothDevice.PHY_OPTION_NO_PREFERRED
                        )
                    }
                    gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    isConnected = false
                    // The outer `disconnect` also calls `gatt.disconnect()` before the handle is
                    // closed here.
                    this@BleDevice.disconnect()
                    this@BleDevice.gatt?.close()
                }
            }
        }

        /**
         * Delivers the reading even when `status` reports failure, then clears the single-use
         * listener.
         */
        override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
            rssiListener?.onRSSIReceiver(rssi)
            rssiListener = null
        }
    }

    override fun getDeviceType(): DeviceType {
        return DeviceType.BLE
    }
}
