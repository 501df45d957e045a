/*
 * Abstract receiver controller built on DeviceImp that turns configuration requests (RTCM output,
 * NMEA sentences, output rate, laser, NTRIP credentials) into native Jni calls. It shares state
 * across calls: the command and data channels, the firmware progress listener and the cached
 * firmware packs. For a firmware update, updateFirmware starts an asynchronous version check and
 * registers a pack callback. storePacks then caches the packs and signals the command channel. The
 * native side answers with requested pack indices, which are resolved to packs and passed to
 * onPacksReceived. disconnect closes both channels and reports an error to any pending update
 * listener.
 */
package com.lanlanix.device

import android.content.Context
import android.util.Base64
import com.lanlanix.device.device.DeviceInterval
import com.lanlanix.device.listener.PackListener
import com.lanlanix.device.listener.ProgressListener
import com.lanlanix.device.listener.SatelliteListener
import com.lanlanix.device.uitl.FileUtil
import java.io.File
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import org.json.JSONException

abstract class DeviceController : DeviceImp() {
    var dataChannel: Channel<ByteArray>? = null

    var status: Int = 0

    var commandChannel: Channel<ByteArray>? = null

    @JvmField
    var internalDiffOnly: Boolean = false

    var progressListener: ProgressListener? = null

    var vector: FloatArray = FloatArray(6) { 0f }

    var power: Int = 0

    var account: Account? = null

    override fun isLaserOpen(): Boolean? {
        return laserOpen
    }

    override fun closeDeviceNtrip() {
        Jni.closeDeviceNtrip()
    }

    override fun closeRTCM() {
        // Disables the four MSM message types one by one, then sets the SFR rate to zero.
        Jni.setRTCMStatus(RTCM.RTCM1074.type, false);
        Jni.setRTCMStatus(RTCM.RTCM1084.type, false);
        Jni.setRTCMStatus(RTCM.RTCM1094.type, false);
        Jni.setRTCMStatus(RTCM.RTCM1124.type, false);
        Jni.setSFRRate(0);
    }

    override fun connect(context: Context) {
        super.connect(context)
    }

    override fun disconnect() {
        super.disconnect()
        Jni.removeListener()
        // The listener is cleared after reporting, so a pending update gets exactly one error on
        // disconnect.
        commandChannel?.close()
        commandChannel = null
        if (progressListener != null) {
            progressListener?.onError("断开连接")
            progressListener = null
        }
        dataChannel?.close()
        dataChannel = null
    }

    override fun openRTCM(type: Array<RTCM>, interval: RTCMInterval) {
        type.forEach {
            Jni.setRTCMStatus(it.type, true)
        }
        Jni.setSFRRate(interval.value);
    }

    override fun resetAccount() {
        // The old correction service is cancelled before decoding, so until the coroutine
        // finishes, or if decoding returns null, no correction service is active.
        correction?.cancel()
        correction = null
        deviceInfo?.also {
            val sn = it.serialNumber
            val sign = it.deviceID
            // Serial, device ID and coordinate system are read here, so a later change does not
            // affect this decode.
            val system = coordinateSystem
            CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                val result = DecodeAccount.decodeAccount(sign, sn, system.isGS52()) ?: return@launch
                DeviceAccount.mountPoint = result.mountPoint
                Jni.setNtripConfig(result.ip, result.port, result.mountPoint, result.account, 1)
                account = Account(result.ip, result.port, result.account, result.password)
                // Because correction was cleared above, this reaches a service only if one was
                // assigned while decoding ran.
                if (internalDiffOnly) {
                    (correction as? InternalDiffService)?.setMountPoint(result.mountPoint)
                }
            }
        }
    }

    var satelliteListener: SatelliteListener? = null

    override fun registerSatelliteListener(listener: SatelliteListener) {
        satelliteListener = listener
    }

    override fun setCoordinateSystem(value: CoordinateSystem) {
            // The decode depends on isGS52() of the coordinate system, so the account is derived
            // again.
            coordinateSystem = value
            resetAccount()
        }

    override fun setNMEAEnable(nema: NMEA, enable: Boolean) {
        // The NMEA type is sent with a "**" prefix.
        Jni.setNMEAEnable("**${nema.type}", enable)
    }


    override fun setInterval(interval: DeviceInterval) {
        val info = deviceInfo ?: return
        try {
            // The seventh character of the model selects the receiver's command set
            val value = info.model.substring(6, 7).toInt()
            when (value) {
                2 -> {
                    Jni.setMxRate(interval.value)
                }
                1, 4 -> Jni.setRate("\$QXCFGRATE,${interval.value},1\r\n")
                7 -> Jni.setRate("\$CFGNAV,${interval.value},${interval.value},3\r\n")
                8, 9 -> {
                    // The rate in milliseconds becomes seconds with one decimal: 200 gives "0.2",
                    // 2000 gives "2.0", and 1000 gives "1". Locale.CHINA gives a dot as the
                    // separator.
                    val value = if (interval.value == 1000) "1" else String.format(Locale.CHINA, "%.1f", (interval.value / 1000.0))
                    Jni.setRate("\r\ngpgga $value\r\n")
                    Jni.setRate("gpgll $value\r\n")
                    Jni.setRate("gnrmc $value\r\n")
                    Jni.setRate("gpvtg $value\r\n")
                    Jni.setRate("gpzda $value\r\n")
                    Jni.setRate("gpgst $value\r\n")
                    Jni.setRate("gprmc $value\r\n")
                }

                else -> Jni.setRate(interval.value, false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun sendProtocolReset() {
        // This blocks the caller until the channel accepts the bytes, and does nothing if there is
        // no channel.
        commandChannel?.trySendBlocking("\r\nWONCANPROTOCOLRESET\r\n".toByteArray())
    }

    @Throws(JSONException::class)
    override fun updateFirmware(context: Context, listener: ProgressListener) {
        val info = deviceInfo ?: return listener.onError("获取不到设备信息")
        val file = File(context.getExternalFilesDir("download"), "firmware.bin")
        FileUtil.INSTANCE.createOrExistsFile(file)
        // The version check runs asynchronously and gets the listener, the target file and this
        // controller.
        FileUtil.INSTANCE.getVersionCall(info.serialNumber, info.model, info.firmwareVersion).enqueue(UpdateCheckCallback(listener, file, this))
        JniImp.INSTANCE.setPackCallback(object : PackListener {
            override fun onPackCallback(packIndex: IntArray) {
                val ps = packs ?: return
                // An empty index array counts as completion. Otherwise each index selects a cached
                // pack in the order requested.
                if (packIndex.isEmpty()) {
                    progressListener?.onProgress(100)
                } else {
                    val list = mutableListOf<ByteArray>()
                    repeat(packIndex.size) {
                        list.add(ps[packIndex[it]])
                    }
                    onPacksReceived(list.toTypedArray())
                }
            }
        })
        // The listener is stored so that the pack callback and disconnect can report to it.
        this.progressListener = listener
    }

    override fun setAccountToDevice(ip: String, port: Int, account: String, password: String, mountPoint: String) {
        val credentials = "$account:$password"
        // The credentials become Base64 of "account:password" without line breaks, for example
        // "a:b" becomes "YTpi".
        val encoded = Base64.encodeToString(credentials.toByteArray(), Base64.NO_WRAP)
        Jni.setNtripConfig(ip, port, mountPoint, encoded, 1)
    }

    override fun setAccount(ip: String, port: Int, account: String, password: String, mountPoint: String) {
        // With internal differential only, the request is rejected with error 2101 and nothing is
        // configured.
        if (internalDiffOnly) return handlerError(2101, "设备只支持内置差分")
        super.setAccount(ip, port, account, password, mountPoint);
    }

    override fun setLaserState(isOpen: Boolean) {
        Jni.setLaserStatus(isOpen)
    }

    var packs: Array<ByteArray>? = null

    open fun storePacks(byteArray: Array<ByteArray>) {
        // The packs are cached even without a command channel. The single zero byte only serves as
        // a signal.
        packs = byteArray
        val ch = commandChannel ?: return
        ch.trySendBlocking(byteArrayOf(0))
    }

    /**
     * Does nothing by default. Subclasses override it to send the requested packs.
     */
    open fun onPacksReceived(packs: Array<ByteArray>) {

    }
}
