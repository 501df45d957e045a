/*
 * Style record for one shp point, plus the EPSG list. Every Epsg field has a default, so an Epsg
 * can be built with no arguments.
 */
package com.ralravo.outerhelper.outerhelper.beans

/** 单个 shp 点要素的样式记录 */
class ShpAloneFeatureBean(
    var pathName: String, var id: Int, var isVisible: Boolean, var caption: String, var iconPath: String,
    var titleColumn: String?, var fontSize: Double, var feature: LinkedHashMap<String, String> = LinkedHashMap()
)

/** assets/epsg.json：坐标系名称、中央经线、EPSG 代码 */
class EpsgList(var data: List<Epsg?> = emptyList()) {
    class Epsg(var name: String? = null, var image: String? = null, var epsgCode: Int = 0)
}
