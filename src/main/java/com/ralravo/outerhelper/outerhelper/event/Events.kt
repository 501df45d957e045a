/*
 * Payload-only EventBus classes: a menu message, a continue-drawing request, an altitude and a
 * payment result.
 */
package com.ralravo.outerhelper.outerhelper.event

import com.SolneVia.Globe.LSJPoint3d

// EventBus 事件

class MenuSettingEvent(val message: String)

/** 从要素继续绘制 */
class ContinueDrawEvent(val guid: String, val isPolygon: Boolean, val points: List<LSJPoint3d>)

class AltitudeEvent(val altitude: Double)

class PayResultEvent(val isSuccess: Boolean)
