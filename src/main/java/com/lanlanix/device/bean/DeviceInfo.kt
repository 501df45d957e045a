/*
 * Immutable holder of the identifying and version strings reported for one device.
 */
package com.lanlanix.device.bean

data class DeviceInfo(
    val manufacturer: String,
    val name: String,
    val model: String,
    val hardwareVersion: String,
    val serialNumber: String,
    val deviceID: String,
    val firmwareVersion: String,
)
