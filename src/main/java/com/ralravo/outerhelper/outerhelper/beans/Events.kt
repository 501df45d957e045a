/*
 * Plain EventBus payload classes with no behavior; each carries only the fields its receiver
 * reads. The visibility events accept either one bean or a list. @JvmOverloads lets Java callers
 * omit the list, which then defaults to null.
 */
package com.ralravo.outerhelper.outerhelper.beans

import android.content.Context
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJPoint3d
import com.ralravo.outerhelper.outerhelper.enums.FeatureType

// EventBus 事件

/** 要素删除（guid 为空时按 featureList 删除） */
class deleteManager(val guid: String, val type: FeatureType, val featureList: List<FeatureBean>?)

/** 新建或更新要素后通知地图 */
class sendFeature(val type: FeatureType, val featureBean: FeatureBean?, val isUpdate: Boolean)

/** 飞到要素 */
class factorFly(val guid: String)

class copyDirInfo(val isCopy: Boolean, val dirInfo: DirInfoBean)

class RefreshDataSource(val type: Int)

class updateImportCsv(val featureType: FeatureType)

/** 显示/隐藏要素：单个 bean 或一组 */
class visMarKerFeature @JvmOverloads constructor(val visible: Boolean, val markerBean: MarkerBean?, val markerList: List<MarkerBean>? = null)

/**
 * Serves both line kinds; isPolyline tells the receiver which kind the bean or list holds.
 */
class visLineFeature @JvmOverloads constructor(
    val visible: Boolean, val isPolyline: Boolean, val polylineBean: PolylineBean?, val polylineList: List<PolylineBean>? = null
)

/**
 * As with the marker event, a Java call with three arguments leaves polygonList null.
 */
class visGonFeature @JvmOverloads constructor(val visible: Boolean, val polygonBean: PolygonBean?, val polygonList: List<PolygonBean>? = null)

/**
 * StandBookActivity removes this sticky event when it opens, so each posting is read once.
 */
class postStandIndexBook(val standBookIndexBean: StandBookIndexBean)

/**
 * StandBookActivity posts this sticky, filled with the first two cells of the chosen row.
 */
class postStandBookBean(val standBookBean: StandBookBean)

class postCustomStandBook(val standBookBean: StandBookBean)

class cancelDraw(val contDrawChange: Boolean, val guid: String)

/** SHP 单要素样式与属性修改 */
class updateAloneFeature(
    val beanType: String, val lsjFeature: LSJFeature, val size: String, val iconPath: String, val lineColor: String,
    val customInfoMap: LinkedHashMap<String, String>
)

class recyclerRemoveEvent(val featureType: FeatureType)

class recyclerRefreshEvent(val isRefresh: Boolean)

/**
 * The list is star-projected, so receivers must cast its elements.
 */
class postImportCsv(val csvList: List<*>)

class MessageEvent(val message: String)

/** 字段绑定为要素名称（isSelected）或解除绑定 */
class ColumnBindingEvent(val customInfoName: String, val columnIndexName: String, val bindColumnName: String, val isSelected: Boolean)

/**
 * Carries no data; ProjectInfoEditActivity posts it sticky after a save.
 */
class updateProjectInfo

class updateFlashMould(val quickMarkerMouldBean: QuickMarkerMouldBean)

class updateFlashDialog(val quickMarkerMouldBean: QuickMarkerMouldBean)

class postFlashMould(val quickMarkerMouldBean: QuickMarkerMouldBean)

class postLayerPath(val isEdit: Boolean, val mapPath: String, val level: Double)

class postFeatureMarkerBean(val markerBean: MarkerBean, val beanType: String)

class postFeaturePolylineBean(val polylineBean: PolylineBean, val beanType: String)

class postFeaturePolygonBean(val polygon: PolygonBean, val beanType: String)

/**
 * Pairs a guid with a list of engine points, not a lonlat string as the feature beans use.
 */
class continueDrawGon(val guid: String, val lonLatList: List<LSJPoint3d>)

class LoadShpEvent(val shpPath: String)

class ContextUpdateEvent(val context: Context)
