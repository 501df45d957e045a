/*
 * Lists RTCM message numbers, output periods in milliseconds (HZ_5 is 200 ms) and NMEA sentence
 * names.
 */
package com.lanlanix.device

enum class RTCM(val type: Int) {
    RTCM1074(1074), RTCM1084(1084), RTCM1087(1087), RTCM1094(1094), RTCM1124(1124)
}

enum class RTCMInterval(val value: Int) {
    HZ_1(1000), HZ_2(500), HZ_5(200)
}

enum class NMEA(val type: String) {
    GGA("GGA"), GSA("GSA"), GSV("GSV"), RMC("RMC"), VTG("VTG"), GLL("GLL"), GST("GST"), ZDA("ZDA")
}
