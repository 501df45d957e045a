/*
 * Enums shared across the app: feature kinds, layer kinds, area units with a stored value, and
 * analytics event names.
 */
package com.ralravo.outerhelper.outerhelper.enums

/** 要素类型：点、线、面、轨迹 */
enum class FeatureType { Marker, Polyline, Polygon, GeoGui }

/** 图层类型，按文件扩展名区分 */
enum class LayerType { Offline, Vector, Online }

/** 面积单位，value 存入设置 */
enum class AreaType(val value: Int) {
    /**
     * value is what gets stored, and getType maps it back, e.g. 2 gives Hectare; any unknown value
     * gives Meter.
     */
    Meter(0), Mu(1), Hectare(2), KMeter(3);

    companion object {
        @JvmStatic
        fun getType(value: Int): AreaType = values().firstOrNull { it.value == value } ?: Meter
    }
}

/** 友盟统计事件，nameId 为上报的事件编号 */
enum class UmengAnalytics {
    AddCameraAssestImage, AddCameraAssestVideo, AddCameraCompressAssestImage, AddDicmAssestImage,
    AddMarkerAlt, AddMarkerAssestCompress, AddMarkerAssestCompressWater, AddMarkerAssestFontsize,
    AddMarkerAssestIconrevolve, AddMarkerAssestLocal, AddMarkerAssestMicrophone,
    AddMarkerAssestPrimitive, AddMarkerAssestPrimitiveWater, AddMarkerAssestSetting,
    AddMarkerAssestVideo, AddMarkerDesc, AddMarkerDir, AddMarkerGps, AddMarkerIcon,
    AddMarkerLonlatchange, AddMarkerName, AddVoiceAssest, ImportCSVData, MainMoreImportDxfPrg,
    PayVipFeedBock, PayVipOneYear, PayVipSubmitBut, PayVipThreeYear, PayVipTwoYear, QrcodeDcim,
    StartPageAdvSkip;

    /**
     * The event id is the constant's own name, e.g. "PayVipOneYear".
     */
    val nameId: String get() = name
}
