/*
 * Output rates mapped to their period, so HZ_10 is 100 ms.
 */
package com.lanlanix.device.device

/** 设备输出间隔（毫秒） */
enum class DeviceInterval(val value: Int) {
    HZ_1(1000), HZ_2(500), HZ_5(200), HZ_10(100)
}
