/*
 * Runs as a coroutine block that decodes an account from sign and sn, choosing the variant with
 * system.isGS52(). On success it does three things in this order: records the mount point in
 * DeviceAccount, sends the Ntrip settings to the native side with mode 1, and stores the account
 * on the device controller.
 */
package com.lanlanix.device

import kotlinx.coroutines.CoroutineScope

/** 内置差分账号：mountPoint 为当前挂载点 */
object DeviceAccount {
    var mountPoint: String? = null
}

data class Account(val ip: String, val port: Int, val account: String, val password: String)

/**
 * 收到设备信息后解码设备内置的 CORS 账号并下发给设备；解码不出账号时什么也不做。
 */
class DecodeAccountCoroutine(
    private val sign: String,
    private val sn: String,
    private val system: CoordinateSystem,
    private val device: DeviceController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null result returns early and leaves any earlier mount point and account in place.
        val result = DecodeAccount.decodeAccount(sign, sn, system.isGS52()) ?: return
        DeviceAccount.mountPoint = result.mountPoint
        Jni.setNtripConfig(result.ip, result.port, result.mountPoint, result.account, 1)
        device.account = Account(result.ip, result.port, result.account, result.password)
    }
}

/** 设备自带差分（设备内 Ntrip），手机端不转发 GGA */
class InternalDiffService(device: String?, priority: Int, errorListener: (Int, String) -> Unit) :
    DiffService(device, priority, errorListener) {
    private var mountPoint: String? = null

    fun setMountPoint(mountPoint: String) {
        this.mountPoint = mountPoint
    }

    override fun accept(value: String) {}
}
