/*
 * Exposes the device library to Kotlin as one object whose methods forward to JniImp.INSTANCE and
 * return what it returns. The two getFixData helpers differ: they take a callback and call it only
 * when the native result is non-null, and getFixDataList passes 110 as its second argument.
 * Listener, injection, output-rate, Ntrip and BDPA calls all go through that one instance.
 */
package com.lanlanix.device

import com.lanlanix.device.listener.DeviceListener

/**
 * Kotlin 入口：转发到 [JniImp] 的 native 方法（libdevice）。
 */
object Jni {
    fun setDeviceCallback(listener: DeviceListener) = JniImp.INSTANCE.setDeviceCallback(listener)
    fun removeListener() = JniImp.INSTANCE.removeListener()
    fun injectData(data: ByteArray) = JniImp.INSTANCE.injectData(data)
    fun injectFixData(data: ByteArray) = JniImp.INSTANCE.injectFixData(data)
    /**
     * When native returns null, the callback is skipped and no error is signalled.
     */
    fun getFixData(data: ByteArray, callback: (ByteArray) -> Unit) {
        JniImp.INSTANCE.getFixData(data)?.let(callback)
    }
    // BLE 每包最多 110 字节
    fun getFixDataList(data: ByteArray, callback: (List<ByteArray>) -> Unit) {
        JniImp.INSTANCE.getFixDataList(data, 110)?.let(callback)
    }
    fun getRTCMType(data: ByteArray): IntArray = JniImp.INSTANCE.getRTCMType(data)
    fun setRTCMStatus(type: Int, isOpen: Boolean) = JniImp.INSTANCE.setRTCMStatus(type, isOpen)
    fun setSFRRate(rate: Int) = JniImp.INSTANCE.setSFRRate(rate)
    fun closeDeviceNtrip() = JniImp.INSTANCE.closeDeviceNtrip()
    fun setNtripConfig(ip: String, port: Int, mountPoint: String, account: String, mode: Int) =
        JniImp.INSTANCE.setNtripConfig(ip, port, mountPoint, account, mode)
    fun setNMEAEnable(nmea: String, enable: Boolean) = JniImp.INSTANCE.setNMEAEnable(nmea, enable)
    fun setMxRate(rate: Int) = JniImp.INSTANCE.setMXRate(rate)
    /**
     * This overload sends the command text as UTF-8 bytes. The other takes a numeric rate and a
     * flag.
     */
    fun setRate(command: String) = JniImp.INSTANCE.setRateStr(command.toByteArray())
    fun setRate(rate: Int, boo: Boolean) = JniImp.INSTANCE.setRate(rate, boo)
    fun setLaserStatus(isOpen: Boolean) = JniImp.INSTANCE.setLaserStatus(isOpen)
    fun injectEphemeris(data: ByteArray, time: Long, lat: Double, lon: Double, alt: Double, type: String) =
        JniImp.INSTANCE.injectEphemeris(data, time, lat, lon, alt, type)
    fun startBDPA(appKey: String, appSecret: String, deviceId: String, deviceType: String, rootDir: String,
                  logFlag: Int, logDir: String, socketDir: String, isWGS: Boolean) =
        JniImp.INSTANCE.startBDPA(appKey, appSecret, deviceId, deviceType, rootDir, logFlag, logDir, socketDir, isWGS)
}
