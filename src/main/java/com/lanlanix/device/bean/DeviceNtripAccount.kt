/*
 * Immutable Ntrip settings: server, credentials, mount point and decodeType.
 */
package com.lanlanix.device.bean

data class DeviceNtripAccount(
    val ip: String, val port: Int, val user: String, val password: String, val mountPoint: String, val decodeType: Int
)
