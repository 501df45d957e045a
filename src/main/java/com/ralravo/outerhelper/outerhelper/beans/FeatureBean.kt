/*
 * Most of the feature, folder, track-point and project models here are Serializable;
 * LayerItemBean, which records map layers, is not. MarkerBean, PolylineBean and PolygonBean
 * forward the shared fields to FeatureBean and add their own style fields, so a FeatureBean list
 * can hold any kind. Geometry travels as a lonlat string, and colors and line styles travel as
 * strings.
 */
package com.ralravo.outerhelper.outerhelper.beans

import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.enums.LayerType
import java.io.Serializable

/** 点、线、面、轨迹共有的字段 */
open class FeatureBean(
    var name: String, var description: String, var type: FeatureType, var parentDir: String,
    var visible: Boolean, var assest_path: String, var guid: String, var lonlat: String,
    var hasUpload: Boolean, var bindName: String
) : Serializable {
    /** 富文本描述 */
    var descriptionTx: String = ""
}

/**
 * The parameter order differs from FeatureBean's: iconPath sits between visible and assest_path,
 * and guid and lonlat come after the text style. Named arguments avoid mix-ups.
 */
class MarkerBean(
    name: String, description: String, type: FeatureType, parentDir: String, visible: Boolean,
    var iconPath: String, assest_path: String, var textSize: Int, var textStyle: String, var textColor: String,
    guid: String, lonlat: String, var altitude: String, var rotation: Float, hasUpload: Boolean, bindName: String
) : FeatureBean(name, description, type, parentDir, visible, assest_path, guid, lonlat, hasUpload, bindName)

/**
 * Here assest_path comes after lonlat, unlike in MarkerBean, so positional calls must follow each
 * class's own order.
 */
class PolylineBean(
    name: String, description: String, type: FeatureType, parentDir: String, visible: Boolean,
    var textSize: Int, var textStyle: String, var textColor: String, var outerColor: String, var lineWidth: Int,
    var lineStyle: String, guid: String, lonlat: String, assest_path: String, hasUpload: Boolean, bindName: String
) : FeatureBean(name, description, type, parentDir, visible, assest_path, guid, lonlat, hasUpload, bindName)

/**
 * Same order as PolylineBean, with innerColor added between outerColor and lineWidth.
 */
class PolygonBean(
    name: String, description: String, type: FeatureType, parentDir: String, visible: Boolean,
    var textSize: Int, var textStyle: String, var textColor: String, var outerColor: String, var innerColor: String,
    var lineWidth: Int, var lineStyle: String, guid: String, lonlat: String, assest_path: String,
    hasUpload: Boolean, bindName: String
) : FeatureBean(name, description, type, parentDir, visible, assest_path, guid, lonlat, hasUpload, bindName)

/** 文件夹默认样式 */
class DirInfoBean @JvmOverloads constructor(
    var name: String, var description: String, var parentDir: String, var visible: Boolean, var type: FeatureType,
    var iconPath: String, var textSize: Int, var textStyle: String, var textColor: String, var outerColor: String,
    var innerColor: String, var lineWidth: Int, var lineStyle: String, var isLock: Boolean, var remark: String = ""
) : Serializable

/** 文件夹索引：customInfoName 为数据表 W_x，customColumn 为字段索引表 W_x_index */
class DirIndexBean(
    var name: String, var description: String, var type: FeatureType, var customInfoName: String,
    var customColumn: String
) : Serializable

class GuiPointBean(
    var guid: String, var lontitude: Double, var latitude: Double, var altitude: Double, var speed: Float,
    var accuracy: Float, var time: Long
) : Serializable

/** 自定义字段索引；isSelected == 1 表示绑定为要素名称 */
class ColumnIndexBean(
    var name: String, var customName: String, var type: String, var defaultValue: String, var dataIndex: Int
) : Serializable {
    /**
     * Starts at 0 and is outside the constructor, so a freshly built bean is unbound until this is
     * set to 1.
     */
    var isSelected: Int = 0
}

/**
 * ColumnEnumBean keeps one selected value and ColumnTagBean keeps several, each alongside the full
 * option array.
 */
class ColumnEnumBean(var selected: String, var enumArray: Array<String>)

class ColumnTagBean(var selected: Array<String>, var enumArray: Array<String>)

class ColumnAddBean(var customName: String, var name: String, var type: String, var default: Any?, var index: Int)

/** 工程信息：name 为工程 db 路径 */
class ProjectInfoBean(var name: String, var description: String, var worker: String, var time: String) : Serializable

/** 工程列表 */
class ProjectItemBean(var itemName: MutableList<String> = ArrayList())

/**
 * Unlike the other beans this is a data class, so two instances with the same four strings are
 * equal.
 */
data class StandBookIndexBean(val dirName: String, val parentName: String, val featureType: String, val resultName: String)

class StandBookBean(var name: String, var desc: String)

class CsvMap(var key: String = "", var value: String = "")

/** 地图图层记录，保存图层顺序、可见性与矢量样式 */
class LayerItemBean(
    var layerType: LayerType, var path: String, var id: Int, var isVisible: Boolean, var opaque: Float,
    var isSelected: Boolean, var caption: String
) {
    /**
     * titleColumn is nullable but starts empty, while fillColor and lineColor start null. A fresh
     * record gets lineWidth 1 and titleSize 12.
     */
    var titleColumn: String? = ""
    var fillColor: String? = null
    var lineWidth: Int = 1
    var lineColor: String? = null
    var titleSize: Int = 12
}
