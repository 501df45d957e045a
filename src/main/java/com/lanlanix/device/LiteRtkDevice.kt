/*
 * Drives a Bluetooth LE GNSS receiver over GATT. connect opens the link, and once services are
 * found the callback turns on notifications for one characteristic and starts two coroutine loops
 * under connectJob. Notified text flows through inputChannel into a loop that cuts brace-delimited
 * JSON objects out of a buffer. Each object becomes RTCM or SFRBX byte callbacks, NMEA dispatch,
 * correction input, or an update of one shared WLocation handed to LocationTask. Commands from
 * setInterval, setLaserState, openRTCM, closeRTCM and onDataReceived flow through outputChannel
 * into a loop that writes them to a second characteristic 100 ms apart. Both channels exist only
 * after service discovery succeeds, so commands sent before then are dropped by the null-safe
 * calls.
 */
package com.lanlanix.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.lanlanix.device.bean.DeviceInfo
import com.lanlanix.device.bean.WLocation
import com.lanlanix.device.device.DeviceInterval
import com.lanlanix.device.uitl.DeviceType
import com.lanlanix.device.util.LogUtil
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Holds the BluetoothDevice it was built for. address is copied from it at construction, and the
 * reported name falls back to an empty string when the device has none.
 */
class LiteRtkDevice(val device: BluetoothDevice) : DeviceImp() {

    init {
        address = device.address;
    }

    /**
     * Set by connect and cleared by the disconnect branch of the callback after close. The
     * callback methods use the gatt argument they receive, not this field.
     */
    private var gatt: BluetoothGatt? = null;

    /**
     * Created in onServicesDiscovered with room for five chunks. onCharacteristicChanged blocks
     * its callback thread while the channel is full, and disconnect cancels and clears it, which
     * ends the parsing loop.
     */
    private var inputChannel: Channel<String>? = null;
    /**
     * Created with capacity one in onServicesDiscovered. trySendBlocking callers wait until the
     * writer loop takes the previous item, while onDataReceived's trySend returns at once without
     * waiting.
     */
    private var outputChannel: Channel<String>? = null;

    /**
     * Receives every GATT event for this device. It is the object passed to connectGatt, and it
     * moves parsing and writing off the callback thread into coroutines.
     */
    private inner class BleGattCallback : BluetoothGattCallback() {

        /**
         * Written with ENABLE_NOTIFICATION_VALUE after notifications are switched on for the
         * notify characteristic, so the peripheral starts sending them.
         */
        private val DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb"

        // 服务UUID
        private val SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb"

        //订阅
        private val CHAR_NOTIFYWRITE_UUID = "0000ffe4-0000-1000-8000-00805f9b34fb"

        //写
        private val CHAR_WRITE_SERVICE_UUID = "0000ffe5-0000-1000-8000-00805f9b34fb"
        /**
         * Looked up under CHAR_WRITE_SERVICE_UUID, not SERVICE_UUID. If it is missing, discovery
         * returns before either channel or connectJob is created.
         */
        private val CHAR_WRITE_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb"

        /**
         * Forwards notifications from the notify characteristic only and drops empty payloads.
         * Each chunk is decoded as UTF-8 and queued as text, because a JSON message may span
         * several notifications and the parsing loop joins them again.
         */
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            if (CHAR_NOTIFYWRITE_UUID == characteristic.uuid.toString()) {
                characteristic.value?.let {
                    if (it.isNotEmpty()) {
                        val data = String(
                            it,
                            StandardCharsets.UTF_8
                        )
                        if (TextUtils.isEmpty(data))
                            return
                        inputChannel?.trySendBlocking(data)
                    }
                }
            }
        }


        private val serviceName = "examplevendor"
        /**
         * A single WLocation is reused for every fix. The parser overwrites its fields in place
         * and returns this same object, so any reference a consumer keeps will change with later
         * fixes.
         */
        private val location = WLocation(serviceName)

        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            gatt ?: return
            when (newState) {
                // On connect, this starts service discovery, reports the connected state, and
                // stores a DeviceInfo built from the device name, which is then passed to
                // DeviceInfoTask on an IO coroutine. The channels are not ready until
                // onServicesDiscovered runs.
                BluetoothProfile.STATE_CONNECTED -> {
                    gatt.discoverServices()
                    notifyConnectionState(true)

                    val info =
                        DeviceInfo("WHand", device.name ?: "", "Lite RTK", "Lite RTK", device.name ?: "", "", "")
                    this@LiteRtkDevice.deviceInfo = info

                    CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO, block = DeviceInfoTask(
                            this@LiteRtkDevice,
                            info, null) as suspend CoroutineScope.() -> Unit)
                }

                // gatt is closed and cleared before disconnect() runs, so the gatt?.disconnect()
                // inside it finds null. The call still reaches the base class and cancels
                // inputChannel.
                BluetoothProfile.STATE_DISCONNECTED -> {
                    notifyConnectionState(false)

                    this@LiteRtkDevice.gatt?.close()
                    this@LiteRtkDevice.gatt = null
                    disconnect()
                }
            }
        }

        /**
         * Runs once discovery finishes. On any status other than GATT_SUCCESS nothing is set up
         * and no channel is created.
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // A missing notify characteristic ends setup here, before notifications, channels
                // or connectJob exist.
                val charac = gatt!!.getService(UUID.fromString(SERVICE_UUID))
                    .getCharacteristic(UUID.fromString(CHAR_NOTIFYWRITE_UUID)) ?: return

                gatt.setCharacteristicNotification(charac, true)
                val descriptor = charac.getDescriptor(UUID.fromString(DESCRIPTOR_UUID))
                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                gatt.writeDescriptor(descriptor)


                val writeCharac = gatt.getService(UUID.fromString(CHAR_WRITE_SERVICE_UUID))
                    .getCharacteristic(UUID.fromString(CHAR_WRITE_UUID)) ?: return


                // connectJob is the parent of both loops below, so cancelling it stops reading and
                // writing together. Both channels are assigned from inside this coroutine.
                connectJob = CoroutineScope(Dispatchers.Default).launch(Dispatchers.Default) {
                    inputChannel = Channel<String>(5).also { channel ->
                        launch {

                            // Holds text that has arrived but not yet formed a complete object, so
                            // a message split across notifications is joined here before parsing.
                            val buffer = StringBuffer()
                            for (text in channel) {
                                ensureActive()
                                buffer.append(text)
                                // Each pass takes the text from the first '{' to the first '}' as
                                // one object and repeats until no pair remains. A nested object
                                // would therefore be cut at its first '}'.
                                var startIndex = buffer.indexOf("{")
                                var endIndex = buffer.indexOf("}")
                                if (startIndex != -1 && endIndex != -1) {
                                    while (startIndex != -1 && endIndex != -1) {
                                        // When a stray '}' comes before the first '{', nothing is
                                        // parsed on that pass, but the removal below still drops
                                        // the text up to that '}'. Example: for buffer x}{"a":1}
                                        // the first pass drops "x}" and the next parses {"a":1}.
                                        if (endIndex > startIndex) {
                                            val json = buffer.substring(startIndex, endIndex + 1)
                                            // Every branch yields null except a NEMA message that
                                            // also carries GCC, which yields the updated location.
                                            // Any exception is printed and treated as null, so one
                                            // bad message does not stop the loop.
                                            val parseResult = try {
                                                // messages carrying a password are not logged
                                                if (!json.contains("pswd")) {
                                                    LogUtil.i(json)
                                                }
                                                val jsonObj = JSONObject(json)
                                                // Messages with a non-empty pswd or btid value are
                                                // skipped without further parsing.
                                                if (!TextUtils.isEmpty(jsonObj.optString("pswd")) || !TextUtils.isEmpty(
                                                        jsonObj.optString(
                                                            "btid"
                                                        )
                                                    )
                                                ) {
                                                    null
                                                } else {
                                                    // Only one payload kind is handled per message,
                                                    // checked in the order rtcm, sfrbx, NEMA. A message
                                                    // carrying both rtcm and NEMA is treated as RTCM
                                                    // only.
                                                    val rtcmString = jsonObj.optString("rtcm")
                                                    if (!TextUtils.isEmpty(rtcmString)) {
                                                        // The rtcm value is hex text with two characters per
                                                        // byte, e.g. "0a1f" becomes 0x0A, 0x1F. toByte keeps
                                                        // 128 to 255 as negative bytes, and an odd-length
                                                        // string makes substring throw, which the catch
                                                        // turns into null.
                                                        val rtcm = ByteArray(rtcmString.length / 2)
                                                        var index = 0
                                                        for (i in rtcmString.indices step 2) {
                                                            val byteString = rtcmString.substring(i, i +2)
                                                            val byteValue = byteString.toInt(16)
                                                            rtcm[index++] = byteValue.toByte()
                                                        }

                                                        // The decoded bytes and the type returned by
                                                        // Jni.getRTCMType both go to rtcmListener. Nothing
                                                        // is passed on when no listener is set.
                                                        val type = Jni.getRTCMType(rtcm);
                                                        rtcmListener?.onRTCMReceiver(type, rtcm)
                                                        null
                                                    } else {
                                                        val sfrbxString = jsonObj.optString("sfrbx")
                                                        if (!TextUtils.isEmpty(sfrbxString)) {
                                                            // sfrbx is decoded with the same
                                                            // two-hex-digits-per-byte rule and handed to
                                                            // onSFRReceiver unchanged.
                                                            val bytes = ByteArray(sfrbxString.length / 2)
                                                            var index = 0
                                                            for (i in sfrbxString.indices step 2) {
                                                                val byteString =
                                                                    sfrbxString.substring(i, i + 2)
                                                                val byteValue = byteString.toInt(16)
                                                                bytes[index++] = byteValue.toByte()
                                                            }
                                                            rtcmListener?.onSFRReceiver(bytes)
                                                            null;
                                                        } else {
                                                            val nmea = jsonObj.optString("NEMA")
                                                            // Non-empty NEMA text is dispatched on its own IO
                                                            // coroutine, which is not awaited, before the GCC
                                                            // check. NMEA consumers therefore get it even when
                                                            // no location is built.
                                                            if (!TextUtils.isEmpty(nmea)) {
                                                                //nmea数据分发
                                                                CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO, block = NmeaDispatchTask(
                                                                        this@LiteRtkDevice,
                                                                        nmea, null) as suspend CoroutineScope.() -> Unit)
                                                                //nmea数据接收, 校准数据
                                                                if (nmea.startsWith("\$GNGGA") && nmea.length >= 50) {
                                                                    // Only GNGGA sentences of at least 50 characters go
                                                                    // to correction. openRTCM and resetAccount clear
                                                                    // correction, and after that nothing is forwarded
                                                                    // until it is assigned again.
                                                                    correction?.accept(nmea)
                                                                }
                                                                val gcc = jsonObj.optString("GCC")
                                                                if (!TextUtils.isEmpty(gcc)) {
                                                                    // GCC is a comma list of integers scaled by 1/65536,
                                                                    // so 65536 becomes 1.0 and -32768 becomes -0.5. The
                                                                    // first three fill accXYZ, and the last three fill
                                                                    // palXYZ only when there are exactly six. Fewer than
                                                                    // three values, or a non-integer, throws and drops
                                                                    // the whole message.
                                                                    val accelerometerData = gcc.split(",".toRegex()).toTypedArray()
                                                                    location.accXYZ[0] =
                                                                        accelerometerData[0].toInt() / 65536f
                                                                    location.accXYZ[1] =
                                                                        accelerometerData[1].toInt() / 65536f
                                                                    location.accXYZ[2] =
                                                                        accelerometerData[2].toInt() / 65536f
                                                                    if (accelerometerData.size == 6) {
                                                                        location.palXYZ[0] =
                                                                            accelerometerData[3].toInt() / 65536f
                                                                        location.palXYZ[1] =
                                                                            accelerometerData[4].toInt() / 65536f
                                                                        location.palXYZ[2] =
                                                                            accelerometerData[5].toInt() / 65536f
                                                                    }
                                                                    // Fields are read by position from the comma-split
                                                                    // sentence: 1 to utc, 2 and 3 to latitude, 4 and 5
                                                                    // to longitude, 6 to fixStatus, 7 to nSatsInUse, 8
                                                                    // to hDOP, 9 to altitude, 11 to altitudeCorr and 13
                                                                    // to diffAge. Empty numbers become zero or null,
                                                                    // while too few fields throw.
                                                                    val split = nmea.split(",".toRegex()).toTypedArray()
                                                                    // Converts ddmm.mmmm to decimal degrees. "3106.5000"
                                                                    // / 100 = 31.065, so degrees is 31 and (0.065 / 60)
                                                                    // * 100 = 0.10833, giving 31.10833. An "S"
                                                                    // hemisphere negates the result.
                                                                    var latitude = (split[2].toDoubleOrNull() ?: 0.0) / 100
                                                                    var degrees = latitude.toInt();
                                                                    var decimalDegrees = (latitude - degrees) / 60.0 * 100 + degrees;
                                                                    if (split[3] == "S") {
                                                                        decimalDegrees = -decimalDegrees;
                                                                    }
                                                                    location.latitude = decimalDegrees
                                                                    var longitude =
                                                                        (split[4].toDoubleOrNull()
                                                                            ?: 0.0) / 100
                                                                    // Longitude uses the same conversion. "12130.0000"
                                                                    // gives 121 + 0.3 / 60 * 100 = 121.5, which is
                                                                    // negated for "W".
                                                                    degrees = longitude.toInt();
                                                                    decimalDegrees = (longitude - degrees) / 60.0 * 100 + degrees;
                                                                    if (split[5] == "W") {
                                                                        decimalDegrees = -decimalDegrees;
                                                                    }
                                                                    location.longitude = decimalDegrees
                                                                    location.fixStatus =
                                                                        split[6].toIntOrNull() ?: 0
                                                                    location.nSatsInUse =
                                                                        split[7].toIntOrNull() ?: 0
                                                                    location.altitude =
                                                                        split[9].toDoubleOrNull() ?: 0.0
                                                                    location.altitudeCorr =
                                                                        split[11].toFloatOrNull() ?: 0f
                                                                    location.diffAge =
                                                                        split[13].toFloatOrNull() ?: 0f
                                                                    location.hDOP =
                                                                        split[8].toDoubleOrNull()
                                                                    // Only hDOP is read from the sentence, so the shared
                                                                    // location resets the other two to null on each fix
                                                                    // instead of keeping older values.
                                                                    location.vDOP = null
                                                                    location.pDOP = null
                                                                    location.utc = split[1]


                                                                    // Once GCC is present, STA and LOC are required. A
                                                                    // missing or non-numeric first field makes toInt
                                                                    // throw and drops the message. The first STA field
                                                                    // becomes power.
                                                                    val staStr =
                                                                        jsonObj.optString("STA")
                                                                    val staSplit = staStr.split(",".toRegex()).toTypedArray()
                                                                    location.power =
                                                                        staSplit[0].toInt()


                                                                    // LOC holds satellites in view, then horizontal and
                                                                    // vertical accuracy divided by 1000. "14,1500,2300"
                                                                    // gives 14 satellites, 1.5 and 2.3.
                                                                    val locStr = jsonObj.optString("LOC")
                                                                    val locSplit = locStr.split(",".toRegex()).toTypedArray()
                                                                    location.nSatsInView =
                                                                        locSplit[0].toInt()
                                                                    location.accuracy =
                                                                        locSplit[1].toFloat() / 1000
                                                                    location.mVerticalAccuracy =
                                                                        locSplit[2].toFloat() / 1000

                                                                    location
                                                                } else {
                                                                    null
                                                                }
                                                            } else {
                                                                null
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                null
                                            }

                                            // join() waits for LocationTask, so the next object in
                                            // the buffer is not parsed, and the shared location is
                                            // not overwritten, until that task finishes.
                                            if (parseResult != null) {
                                                LogUtil.i("parse  " + location.fixStatus + "  " + json)
                                                CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO, block = LocationTask(
                                                        this@LiteRtkDevice,
                                                        parseResult, null) as suspend CoroutineScope.() -> Unit).join()
                                            }
                                        }
                                        // Text up to and including the first '}' is removed
                                        // whether or not it formed an object, so every pass
                                        // shortens the buffer. An unfinished object after it stays
                                        // for the next notification.
                                        buffer.replace(0, endIndex + 1, "")
                                        startIndex = buffer.indexOf("{")
                                        endIndex = buffer.indexOf("}")
                                    }
                                }
                            }
                        }
                    }

                    // Each queued string is written to writeCharac on the gatt passed to this
                    // callback. No write-completion callback is handled, so the fixed 100 ms delay
                    // after each write is what spaces them apart.
                    outputChannel = Channel<String>(1).also { channel ->
                        launch {
                            for (text in channel) {
                                ensureActive()
                                LogUtil.i("rtcmdata : $text")

                                // Text starting with "d30" comes from onDataReceived as hex
                                // characters. The bytes of that text are split into chunks of at
                                // most 200, and each chunk is framed as "$D," + chunk + "\n".
                                if (text.startsWith("d30")) {
                                    val data = text.toByteArray()

                                    val rtcmList: MutableList<ByteArray> = ArrayList()
                                    var offset = 0
                                    while (offset < data.size) {
                                        // Each packet has a fixed 204-byte layout: "$D," in bytes
                                        // 0 to 2, data from byte 3, and '\n' in the last byte.
                                        // Example: 450 characters give chunks of 200, 200 and 50.
                                        val length = (data.size - offset).coerceAtMost(200)

                                        // 构建协议包 $D, rtcm数据 \n
                                        val packet = ByteArray(200 + 4)
                                        packet[0] = '$'.code.toByte()
                                        packet[1] = 'D'.code.toByte()
                                        packet[2] = ','.code.toByte()
                                        packet[packet.size - 1] = '\n'.code.toByte()

                                        System.arraycopy(data, offset, packet, 3, length)

                                        rtcmList.add(packet)
                                        offset += length
                                    }

                                    rtcmList.forEach {
                                        writeCharac.setValue(it)
                                        gatt.writeCharacteristic(writeCharac)
                                        delay(100)
                                    }
                                } else {
                                    // Any other command, such as a buildFrame line or the laser
                                    // command, goes out as one write of its UTF-8 bytes.
                                    val toByteArray = text.toByteArray()
                                    writeCharac.setValue(toByteArray)
                                    gatt.writeCharacteristic(writeCharac)
                                    delay(100)
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * One callback instance is passed to every connectGatt call, so its location and constant
     * fields last as long as this device object.
     */
    private val gattCallback = BleGattCallback()

    override fun getName(): String = device.name ?: ""

    override fun getDeviceType(): DeviceType = DeviceType.BLE


    /**
     * Connects with autoConnect false and forces the LE transport on API 23 and above. The
     * connected state is reported later by the callback, not here.
     */
    @SuppressLint("MissingPermission")
    override fun connect(context: Context) {
        super.connect(context)

        gatt =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                device.connectGatt(context.applicationContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            } else {
                device.connectGatt(context.applicationContext, false, gattCallback)
            }
    }

    /**
     * Asks the GATT link to drop and stops the parsing loop by cancelling inputChannel. The gatt
     * is closed and cleared only when the callback later sees STATE_DISCONNECTED.
     */
    @SuppressLint("MissingPermission")
    override fun disconnect() {
        super.disconnect()
        gatt?.disconnect()

        inputChannel?.cancel()
        inputChannel = null;
    }

    override fun setInterval(interval: DeviceInterval) {
        sendRateCommand(interval.value)
    }

    /**
     * Builds a 16-byte frame body whose last two bytes carry interval low byte first. 200 gives
     * 0xC8, 0x00, and 1000 gives 0xE8, 0x03.
     */
    private fun sendRateCommand(interval: Int) {
        val data: MutableList<Int> = ArrayList()
        data.add(0xB5)
        data.add(0x62)
        data.add(0x06)
        data.add(0x8A)
        data.add(0x0A)
        data.add(0x00)
        data.add(0x00)
        data.add(0x01)
        data.add(0x00)
        data.add(0x00)
        data.add(0x01)
        data.add(0x00)
        data.add(0x21)
        data.add(0x30)
        data.add(0x00)
        data.add(0x00)

        data[14] = interval and 0xFF
        data[15] = (interval shr 8)
        // buildFrame turns the body into a "$D," hex line with two checksum bytes. The line is
        // queued with trySendBlocking and dropped when no channel exists yet.
        val output = buildFrame(data.toIntArray())

        outputChannel?.trySendBlocking(output)
    }

    /**
     * Sends plain text rather than a buildFrame frame: "$C,L,1\n" to open and "$C,L,0\n" to close.
     */
    override fun setLaserState(isOpen: Boolean) {
        LogUtil.i("device Lite RTK laser isOpen $isOpen")
        outputChannel?.trySendBlocking("\$C,L,${if (isOpen) 1 else 0}\n")
    }

    /**
     * Clears correction, then queues in order the rate frame, one leading frame, one frame per
     * requested type (repeated for duplicates) and two trailing frames. Because the channel holds
     * one item, the caller waits roughly 100 ms per frame while the writer drains the queue.
     */
    override fun openRTCM(type: Array<RTCM>, interval: RTCMInterval) {
        correction?.cancel()
        correction = null

        sendRateCommand(interval.value)

        val orderList: MutableList<String> = ArrayList()

        orderList.add(buildFrame(intArrayOf(0xB5, 0x62, 0x06, 0x8A, 0x09, 0x00, 0x00, 0x01, 0x00,0x00, 0xA4, 0x00, 0x11, 0x20, 0x0F)))

        type.forEach { rtcm ->
            orderList.add(
                buildFrame(
                    when (rtcm) {
                        // The five type frames are identical except for the two bytes at positions
                        // 10 and 11.
                        RTCM.RTCM1074 -> intArrayOf(0xB5, 0x62, 0x06, 0x8A, 0x09, 0x00,0x00, 0x01, 0x00, 0x00,0x5F, 0x03, 0x91, 0x20, 0x01)
                        RTCM.RTCM1084 -> intArrayOf(0xB5, 0x62, 0x06, 0x8A, 0x09, 0x00,0x00, 0x01, 0x00, 0x00,0x64, 0x03, 0x91, 0x20, 0x01)
                        RTCM.RTCM1087 -> intArrayOf(0xB5, 0x62, 0x06, 0x8A, 0x09, 0x00,0x00, 0x01, 0x00, 0x00,0xD2, 0x02, 0x91, 0x20, 0x01)
                        RTCM.RTCM1094 -> intArrayOf(0xB5, 0x62, 0x06, 0x8A, 0x09, 0x00,0x00, 0x01, 0x00, 0x00,0x69, 0x03, 0x91, 0x20, 0x01)
                        RTCM.RTCM1124 -> intArrayOf(0xB5, 0x62, 0x06, 0x8A, 0x09, 0x00,0x00, 0x01, 0x00, 0x00,0x6E, 0x03, 0x91, 0x20, 0x01)
                    }
                )
            )
        }

        orderList.add(buildFrame(intArrayOf(0xB5, 0x62, 0x06, 0x8A, 0x09, 0x00,0x00, 0x01, 0x00, 0x00,0x32, 0x02, 0x91, 0x20, 0x02)))
        orderList.add(buildFrame(intArrayOf(0xB5, 0x62, 0x06, 0x8A, 0x09, 0x00,0x00, 0x01, 0x00, 0x00,0x48, 0x00, 0x91, 0x20, 0x05)))


        orderList.forEach {
            outputChannel?.trySendBlocking(it)
        }
    }

    /**
     * Queues eight frames that repeat openRTCM's leading, per-type and trailing frames with the
     * last byte set to 0x00. All five types are covered whatever was opened, and the rate command
     * for DeviceInterval.HZ_5 is queued last through setInterval.
     */
    override fun closeRTCM() {
        val orderList: MutableList<String> = ArrayList()
        orderList.add(buildFrame(
            intArrayOf(
                0xB5,
                0x62,
                0x06,
                0x8A,
                0x09,
                0x00,
                0x00,
                0x01,
                0x00,
                0x00,
                0x32,
                0x02,
                0x91,
                0x20,
                0x00
            )
        ))

        orderList.add(buildFrame(
            intArrayOf(
                0xB5,
                0x62,
                0x06,
                0x8A,
                0x09,
                0x00,
                0x00,
                0x01,
                0x00,
                0x00,
                0xa4,
                0x00,
                0x11,
                0x20,
                0x00
            )
        ))

        orderList.add(buildFrame(
                    intArrayOf(
                        0xB5,
                        0x62,
                        0x06,
                        0x8A,
                        0x09,
                        0x00,
                        0x00,
                        0x01,
                        0x00,
                        0x00,
                        0x5F,
                        0x03,
                        0x91,
                        0x20,
                        0x00
                    )
                ))

        orderList.add(buildFrame(
            intArrayOf(
                0xB5,
                0x62,
                0x06,
                0x8A,
                0x09,
                0x00,
                0x00,
                0x01,
                0x00,
                0x00,
                0x64,
                0x03,
                0x91,
                0x20,
                0x00
            )
        ))
        orderList.add(buildFrame(
            intArrayOf(
                0xB5,
                0x62,
                0x06,
                0x8A,
                0x09,
                0x00,
                0x00,
                0x01,
                0x00,
                0x00,
                0xD2,
                0x02,
                0x91,
                0x20,
                0x00
            )
        ))
        orderList.add(buildFrame(
            intArrayOf(
                0xB5,
                0x62,
                0x06,
                0x8A,
                0x09,
                0x00,
                0x00,
                0x01,
                0x00,
                0x00,
                0x69,
                0x03,
                0x91,
                0x20,
                0x00
            )
        ))
        orderList.add(buildFrame(
                    intArrayOf(
                        0xB5,
                        0x62,
                        0x06,
                        0x8A,
                        0x09,
                        0x00,
                        0x00,
                        0x01,
                        0x00,
                        0x00,
                        0x6E,
                        0x03,
                        0x91,
                        0x20,
                        0x00
                    )
                ))

        orderList.add(buildFrame(
            intArrayOf(
                0xB5,
                0x62,
                0x06,
                0x8A,
                0x09,
                0x00,
                0x00,
                0x01,
                0x00,
                0x00,
                0x48,
                0x00,
                0x91,
                0x20,
                0x00
            )
        ))

        orderList.forEach {
            outputChannel?.trySendBlocking(it)
        }

        setInterval(DeviceInterval.HZ_5)
    }

    /**
     * Only clears correction, the same step openRTCM starts with.
     */
    override fun resetAccount() {
        correction?.cancel()
        correction = null;

    }

    override fun setCoordinateSystem(coordinateSystem: CoordinateSystem) {

    }


    /**
     * Hex-encodes the bytes as two lowercase digits each, masking after the shift so negative
     * bytes work: -91 (0xA5) shr 4 is -6, and -6 and 0x0F is 10, giving "a5". trySend does not
     * wait, so the text is lost when the one-slot channel is full or absent.
     */
    override fun onDataReceived(byteArray: ByteArray) {
        val hexDigits = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        )
        val hexString = StringBuilder()
        for (b in byteArray) {
            val value = b.toInt()

            hexString.append(hexDigits[(value shr 4) and 0x0F])
            hexString.append(hexDigits[value and 0x0F])
        }

        outputChannel?.trySend(hexString.toString())
    }

    companion object {
        /**
         * Writes "$D," and then each value as two lowercase hex digits. OR-ing with 0xFFFFFF00
         * gives a string like "ffffff06", and substring(6) keeps "06", so only the low byte
         * counts. Two running sums over the values from index 2 on are appended the same way, then
         * a newline. Example: [0xB5, 0x62, 0x01, 0x02] gives "$D,b56201020304\n".
         */
        private fun buildFrame(array: IntArray): String {
            var checksum1 = 0
            var checksum2 = 0
            val frameBuilder = StringBuilder()
            frameBuilder.append("\$D,")
            val size = array.size
            for (i in 0 until size) {
                val hexString = Integer.toHexString(array[i] or 0xFFFFFF00.toInt())
                val formattedHexString = hexString.substring(6)
                frameBuilder.append(formattedHexString)
                if (i > 1) {
                    checksum1 += array[i]
                    checksum2 += checksum1
                }
            }
            val checksumHex1 = Integer.toHexString(checksum1 or 0xFFFFFF00.toInt())
            val formattedChecksumHex1 = checksumHex1.substring(6)
            frameBuilder.append(formattedChecksumHex1)
            val checksumHex2 = Integer.toHexString(checksum2 or 0xFFFFFF00.toInt())
            val formattedChecksumHex2 = checksumHex2.substring(6)
            frameBuilder.append(formattedChecksumHex2)
            frameBuilder.append("\n")
            return frameBuilder.toString()
        }

    }


}
