/*
 * The three ways a device can be connected: USB, Bluetooth or BLE.
 */
package com.lanlanix.device.uitl

enum class DeviceType { USB, BLUETOOTH, BLE }
