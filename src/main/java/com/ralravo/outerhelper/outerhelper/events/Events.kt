/*
 * Payload-only EventBus classes for draw commits, project changes, AddCsvMain messages, QR
 * results, feature altitude changes and an exit signal.
 */
package com.ralravo.outerhelper.outerhelper.events

import com.SolneVia.Globe.LSJPoint3d

// EventBus 事件

/** 绘制提交：lonlat 为 "lon,lat;..." 文本，pointList 为节点 */
class FeatureCommitEvent(val lonlat: String?, val pointList: List<LSJPoint3d>?)

class ProjectManagerChangeEvent(val name: String)

class AddCsvMainEvent(val message: String)

class QrCodeEvent(val result: String)

class FeatureAltChangeEvent(val altitude: Double)

class ExitMainEvent
