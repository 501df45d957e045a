/*
 * One satellite's system, use flag, signal values by key, and sky position.
 */
package com.lanlanix.device.bean

data class SatelliteInfo(
    val system: String, val used: Boolean, val signals: Map<String, Int>,
    val availableNumber: Int, val elevation: Int, val azimuth: Int
)
