package com.ralravo.outerhelper.outerhelper.events

import android.location.Location

/** 定位变化（粘性）：位置、坐标文本、与上一点的距离、移动方向 */
class LocationChangeEvent(val location: Location, val zuobiao: String, val moveDistance: Double, val moveAngle: Float)
