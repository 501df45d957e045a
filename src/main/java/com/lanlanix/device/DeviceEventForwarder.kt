/*
 * Routes device callbacks into a DeviceController and its listeners: the battery, IMU, laser and
 * device-info callbacks update state fields on the controller, and most events are then relayed
 * through coroutines launched on the main dispatcher. The power and vector fields are shared
 * state: the battery and IMU callbacks write them, and they are read when a location arrives, so
 * each location carries the latest values received before it. Device info also starts an ephemeris
 * request and an IO coroutine that is given the device ID, serial number and coordinate system.
 * NMEA, RTCM, SFR and satellite data go to their own listeners, and satellite int arrays are
 * decoded into SatelliteInfo objects first.
 */
package com.lanlanix.device

import android.location.Location
import android.util.Base64

import com.lanlanix.device.bean.DeviceInfo
import com.lanlanix.device.bean.DeviceNtripAccount
import com.lanlanix.device.bean.SatelliteInfo
import com.lanlanix.device.bean.WLocation
import com.lanlanix.device.listener.DeviceListener
import com.lanlanix.device.uitl.EphemerisUtil
import com.lanlanix.device.util.LogUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch

/**
 * 设备事件转发器：把设备回调转发给 [DeviceController] 的对外监听器，
 * 并把 IMU 数据合入定位结果。
 *
 * @property decodeDevice 持有对外监听器和状态的解码器。
 * @property location     获取星历时使用的位置。
 */
class DeviceEventForwarder(
    private val decodeDevice: DeviceController,
    private val location: Location?,
) : DeviceListener {

    override fun onAccountReceive(
        ip: String,
        port: Int,
        account: String,
        mountPoint: String,
        decodeType: Int
    ) {

        // The account is Base64 text holding "name:password"; anything that does not split into
        // exactly two parts gives an empty pair. Decoded "user:" splits to ["user", ""],
        // dropLastWhile removes the empty tail, and the size of 1 falls back to ["", ""].
        val decodeAccount = if (account.isNotEmpty()) {
            kotlin.run {
                val split = String(
                    Base64.decode(account, Base64.NO_WRAP),
                    charset = charset("UTF-8")
                ).split(Regex(":")).dropLastWhile { it.isEmpty() }.toTypedArray()

                if (split.size == 2) {
                    split
                } else {
                    arrayOf("", "")
                }
            }
        } else {
            arrayOf("", "")
        }

        val decodeAccountData = DeviceNtripAccount(
            ip, port, decodeAccount[0], decodeAccount[1], mountPoint, decodeType
        )

        CoroutineScope(Dispatchers.Main).launch(
            context = Dispatchers.Main,
            block = DeviceAccountTask(decodeDevice, decodeAccountData, null) as suspend CoroutineScope.() -> Unit
        )

    }

    override fun onBatteryInfoReceive(status: Int, ext: Boolean) {
        // The stored power is max(1, status): a status of 0 or below becomes 1, and 80 stays 80.
        decodeDevice.power = 1.coerceAtLeast(status)
    }

    override fun onDataReceive(byteArray: ByteArray) {

        // When commandChannel is null the bytes are dropped; otherwise trySendBlocking blocks this
        // callback thread until the channel accepts the data or is closed.
        decodeDevice.commandChannel?.let {
            it.trySendBlocking(byteArray)
        }
    }

    override fun onDeviceInfoReceive(deviceInfo: DeviceInfo) {
        decodeDevice.deviceInfo = deviceInfo

        CoroutineScope(Dispatchers.Main).launch(
            context = Dispatchers.Main,
            block = DeviceInfoTask(decodeDevice, deviceInfo, null) as suspend CoroutineScope.() -> Unit
        )

        // Errors from the ephemeris request are passed to the controller's handlerError rather
        // than thrown here.
        EphemerisUtil.getEphemeris(
            deviceInfo,
            location
        ) { code: Int, message: String ->
            decodeDevice.handlerError(code, message)
        }

        CoroutineScope(Dispatchers.IO).launch(
            context = Dispatchers.IO,
            block = DecodeAccountCoroutine(
                deviceInfo.deviceID,
                deviceInfo.serialNumber,
                decodeDevice.coordinateSystem,
                decodeDevice
            )
        )
    }

    override fun onIMUReceive(array: FloatArray) {
        // onLocationReceive reads indices 0 to 5 of this array, so it needs at least six values:
        // three acceleration components followed by three more for palXYZ.
        decodeDevice.vector = array
    }

    override fun onLaserStatusReceive(open: Boolean) {

        decodeDevice.laserOpen = open

        CoroutineScope(Dispatchers.Main).launch(
            context = Dispatchers.Main,
            block = LaserStatusTask(decodeDevice, open, null) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun onLocationReceive(location: WLocation) {
        location.power = decodeDevice.power
        // Copies the newest IMU and battery values into the incoming location before it is
        // delivered; the Y acceleration sign is flipped while the other axes are copied as they
        // are.
        location.accXYZ[0] = decodeDevice.vector[0]
        //Y 轴方向取反
        location.accXYZ[1] = -decodeDevice.vector[1]
        location.accXYZ[2] = decodeDevice.vector[2]
        location.palXYZ[0] = decodeDevice.vector[3]
        location.palXYZ[1] = decodeDevice.vector[4]
        location.palXYZ[2] = decodeDevice.vector[5]

        CoroutineScope(Dispatchers.Main).launch(
            context = Dispatchers.Main,
            block = LocationTask(decodeDevice, location, null) as suspend CoroutineScope.() -> Unit
        )
    }

    override fun onNMEAReceive(byteArray: ByteArray) {
        val nmeaData = String(byteArray, charset = charset("UTF-8"))
        CoroutineScope(Dispatchers.Main).launch(
            context = Dispatchers.Main,
            block = {
                decodeDevice.nmeaListener?.onReceiveNMEA(nmeaData)
            }
        )

        // Every sentence goes to the NMEA listener, but only GGA sentences of 50 characters or
        // more are passed on to the correction consumer.
        if (nmeaData.startsWith("\$GNGGA") || nmeaData.startsWith("\$GPGGA")) {
            if (nmeaData.length >= 50) {
                decodeDevice.correction?.accept(nmeaData)
            }
        }
    }

    override fun onRTCMReceive(byteArray: ByteArray) {
        // The RTCM type is worked out even when no RTCM listener is set.
        val type = Jni.getRTCMType(byteArray)
        decodeDevice.rtcmListener?.onRTCMReceiver(type, byteArray)
    }

    override fun onSFRReceive(byteArray: ByteArray) {
        decodeDevice.rtcmListener?.onSFRReceiver(byteArray)
    }

    override fun onSatelliteReceive(satelliteList: MutableList<IntArray>) {

        // Decoding is skipped entirely when nobody listens for satellites.
        if (decodeDevice.satelliteListener != null) {

            val satellites = arrayListOf<SatelliteInfo>()

            for (item in satelliteList) {

                // Layout: [system, n, used, availableNumber, elevation, azimuth, n signal values,
                // n signal codes], so the size must be 6 + 2n. For n = 2 an item needs 10 entries;
                // items with any other size are skipped.
                if (item.size != 6 + item[1] * 2) {
                    continue
                }

                // Systems other than 0 to 4 get an empty system letter but are still added.
                val system: String = when (item[0]) {
                    0 -> "G"
                    1 -> "R"
                    2 -> "E"
                    3 -> "J"
                    4 -> "C"
                    else -> ""
                }

                val used: Boolean = item[2] > 0

                val availableNumber = item[3]
                val elevation = item[4]
                val azimuth = item[5]

                val availableSignals = mutableMapOf<String, Int>()

                // Value i sits at 6 + i and its code at 6 + n + i. When several codes map to the
                // same band, the band keeps the highest value. Example: [0,2,1,9,45,120,38,41,1,2]
                // gives codes 1 and 2, both mapping to GPS L1, so L1 = 41.
                for (i in 0 until item[1]) {
                    val signal = getSignalType(item[0], item[6 + item[1] + i])
                    availableSignals[signal] = availableSignals[signal]?.coerceAtLeast(item[6 + i]) ?: item[6 + i]
                }

                satellites.add(
                    SatelliteInfo(
                    system, used, availableSignals, availableNumber,
                        elevation, azimuth
                )
                )
            }

            CoroutineScope(Dispatchers.Main).launch(context = Dispatchers.Main, block = {
                decodeDevice.satelliteListener?.onReceiveSatellite(satellites)
            })
        }
    }

    /**
     * Maps a system index (0 to 4, as in onSatelliteReceive) and a signal code to a band name; any
     * unknown system or code gives "UNKNOW", and all such signals share that single key.
     */
    private fun getSignalType(system: Int, code: Int): String {

        return when (system) {
            0 -> { //gps
                when (code) {
                    1, 2, 3 -> "L1"
                    4, 5, 6 -> "L2"
                    7, 8 -> "L5"
                    else -> "UNKNOW"
                }
            }
            1 -> { //glonass
                when (code) {
                    1, 2 -> "L1"
                    3, 4 -> "L2"
                    else -> "UNKNOW"
                }
            }

            2 -> { //galileo
                when (code) {
                    1, 2, 3 -> "E5"
                    4, 5 -> "E6"
                    6, 7 -> "E1"
                    else -> "UNKNOW"
                }
            }
            3 -> { //qzss
                when (code) {
                    1, 2, 3 -> "L1"
                    4, 5, 6 -> "L2"
                    7, 8 -> "L5"
                    else -> "UNKNOW"
                }
            }

            4 -> { //beidou
                when (code) {
                    1, 2, 3 -> "B1"
                    // For system 4, codes 11 and 12 fall into B2 together with 4 to 7, so the code
                    // ranges here are not contiguous.
                    4, 5, 6, 7, 11, 12 -> "B2"
                    8, 9, 10 -> "B3"
                    else -> "UNKNOW"
                }
            }
            else -> "UNKNOW"
        }
    }

    /**
     * The NTRIP response is only logged and is not forwarded to any listener.
     */
    override fun onNtripResponse(response: String) {
        LogUtil.i("device Ntrip $response")
    }
}
