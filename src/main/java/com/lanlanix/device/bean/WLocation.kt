package com.lanlanix.device.bean

/** 接收机输出的定位结果 */
class WLocation(var provider: String) {
    var latitude = 0.0
    var longitude = 0.0
    var altitude = 0.0
    /** 大地水准面差距 */
    var altitudeCorr = 0f
    var diffAge = 0f
    /** GGA 定位质量：0 无效，1 单点，2 差分，4 固定，5 浮动 */
    var fixStatus = 0
    var nSatsInUse = 0
    var nSatsInView = 0
    var hDOP: Double? = null
    var vDOP: Double? = null
    var pDOP: Double? = null
    /** GGA 中的 UTC 时间 hhmmss.ss */
    var utc = ""
    var accuracy = 0f
    var mVerticalAccuracy = 0f
    var power = 0
    var accXYZ = FloatArray(3)
    var palXYZ = FloatArray(3)
}
