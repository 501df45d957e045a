/*
 * Extension functions on LSJMap2D manage the map's layer collection: they change visibility,
 * opacity and order, remove layers (also clearing temporary KMZ folders), add files in batches,
 * restore a saved layer list, and style SHP and KML/KMZ layers from saved style settings. Most
 * mutating calls end with DataBasesTools.saveLayerList(layers.getIndexList()), so the stored list
 * follows the engine's collection after each change. A DXF file needs a companion .prj. When that
 * file is missing, or the DXF loads outside geographic ranges, initPopWindow asks for a coordinate
 * system, writes the .prj from the chosen EPSG code and adds the layer again. Other helpers
 * measure screen distances and angles, copy feature attributes into maps, and turn marker,
 * polyline, polygon and guide beans into features on a task layer.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import com.SolneVia.Globe.EnumAlign
import com.SolneVia.Globe.EnumFieldType
import com.SolneVia.Globe.EnumGeometryType
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJFieldDefn
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJGeoTransform
import com.SolneVia.Globe.LSJGeometry
import com.SolneVia.Globe.LSJLayer
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJMarkerStyle3D
import com.SolneVia.Globe.LSJPoint2d
import com.SolneVia.Globe.LSJPoint3d
import com.SolneVia.Globe.LSJTextStyle
import com.SolneVia.Globe.LSJUtility
import com.SolneVia.Globe.LSJVariant
import com.google.gson.Gson
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.EpsgList
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.LayerItemBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.ShpAloneFeatureBean
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.databases.UmengAnalyticsHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.enums.UmengAnalytics
import com.ralravo.outerhelper.outerhelper.utils.StyleChange
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.project.tx_common_util.widget.ToastUtils
import java.io.File
import kotlin.math.atan

/**
 * 通过标注获取图层并设置是否显示
 */
fun LSJMap2D.setLayerVisibleByCaption(caption: String, isVisible: Boolean) {
    // An empty collection makes this a no-op, so nothing is looked up and the saved list is not
    // rewritten. Otherwise the caption lookup result is used directly, and the whole index list is
    // saved again after the change.
    if (layers.GetCount()==0)return
    val layer = layers.GetLayerByCaption(caption)
    layer.setVisible(isVisible)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 通过id获取图层并设置是否显示(自身的id不是layerindex)
 */
fun LSJMap2D.setLayerVisibleById(id: Int, isVisible: Boolean) {
    // The id here is the layer's own id, not its position. On an empty collection the call returns
    // before looking anything up or saving.
    if (layers.GetCount()==0)return
    val layer = layers.GetLayerByID(id)
    layer.setVisible(isVisible)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 通过索引获取图层并设置是否显示
 */
fun LSJMap2D.setLayerVisibleByIndex(index: Int, isVisible: Boolean) {
    // Same flow as the caption and id variants: it returns early when the collection is empty,
    // changes the layer at this position, then saves the full index list again.
    if (layers.GetCount()==0)return
    val layer = layers.GetLayerByIndex(index)
    layer.setVisible(isVisible)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 设置图层透明度
 * 通过标注名称获取图层并设置图层透明度
 * @param caption       标注名称
 * @param opaque        透明度
 */
fun LSJMap2D.setLayerOpaqueByCaption(caption: String, opaque: Float) {
    // The opaque value goes to the engine unchanged, with no range check. The new value is saved
    // through the index list snapshot, so it comes back when addLocalLayer restores layers.
    if (layers.GetCount()==0)return
    val layer = layers.GetLayerByCaption(caption)
    layer.setOpaque(opaque)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 通过id获取图层并设置透明度
 */
fun LSJMap2D.setLayerOpaqueById(id: Int, opaque: Float) {
    // Looks the layer up by its own id rather than its index. An empty collection skips both the
    // change and the save.
    if (layers.GetCount()==0)return
    val layer = layers.GetLayerByID(id)
    layer.setOpaque(opaque)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 通过索引获取图层并设置透明度
 */
fun LSJMap2D.setLayerOpaqueByIndex(index: Int, opaque: Float) {
    // Works on the layer at the given position, then saves the index list so the stored opacity
    // matches the engine.
    if (layers.GetCount()==0)return
    val layer = layers.GetLayerByIndex(index)
    layer.setOpaque(opaque)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 移除图层
 * 通过图层所在的索引删除图层
 */
fun LSJMap2D.removeLayerByIndex(index: Int) {
    // The dataset is read before removal because the layer object is needed both to find it and to
    // detach it from its data source for KMZ files.
    val layers = layers
    if (layers.GetCount()==0)return
    val layer = layers.GetLayerByIndex(index)
    val dataset = layer?.dataset
    if (layer != null) {
        val fileName = layer.name
        // Only KMZ layers have extra cleanup. The parent folder of the engine's temporary KMZ
        // directory is deleted and the dataset is removed from its source. An exception is printed
        // and swallowed, so the layer below is still removed.
        if (fileName.endsWith(".kmz", ignoreCase = true)) {
            val kmzFilePath = LSJUtility.getKMZFileTempDir(fileName)
            try {
                FileUtil2.deleteDirectory(File(kmzFilePath).parent)
                if (dataset != null) dataset.dataSource.removeDataset(dataset)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    // Runs whether or not the KMZ cleanup worked, then the remaining collection is saved.
    this.layers.RemoveLayerByIndex(index)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 移除图层
 * 通过图层名称删除图层
 */
fun LSJMap2D.removeLayerByPath(path: String) {
    // The KMZ check below tests the given path rather than the layer's name. This variant is used
    // by the batch, restore and DXF popup code to undo layers they just added.
    val layers = layers
    if (layers.GetCount()==0)return
    val layer = layers.GetLayerByName(path)
    val dataset = layer?.dataset
    if (path.endsWith(".kmz", ignoreCase = true)) {
        val kmzFilePath = LSJUtility.getKMZFileTempDir(path)
        try {
            FileUtil2.deleteDirectory(File(kmzFilePath).parent)
            if (dataset != null) dataset.dataSource.removeDataset(dataset)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // Removal by name runs even if the cleanup above threw. The saved list is then rewritten from
    // what remains.
    this.layers.RemoveLayerByName(path)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 移动图层
 * @param from 原来索引
 * @param to 新索引
 */
fun LSJMap2D.layerPositionChange(from: Int, to: Int) {
    if (layers.GetCount()==0)return
    layers.MoveTo(from, to)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 通过id获取图层并跳转
 */
fun LSJMap2D.jumpToLayerByID(id: Int) {
    // Unlike the visibility and opacity helpers, the jump helpers do not check for an empty
    // collection first.
    val layer = layers.GetLayerByID(id)
    jumpToLayer(layer)
}

/**
 * 通过标注获取图层并跳转
 */
fun LSJMap2D.jumpToLayerByCaption(caption: String) {
    val layer = layers.GetLayerByCaption(caption)
    jumpToLayer(layer)
}

/**
 * 通过索引获取图层并跳转
 */
fun LSJMap2D.jumpToLayerByIndex(index: Int) {
    val layer = layers.GetLayerByIndex(index)
    jumpToLayer(layer)
}

/**
 * 通过kml路径添加标注
 */
fun LSJMap2D.addKmlLayer(context: Context, path: String) {
    // Saved styles are keyed by the current database file's name without its extension (for
    // example "/data/project1.db" gives "project1") and by the layer path.
    val layerStyleBean =  StyleChange.getLayerStyle(context, File(DataBasesTools.getCurrentDbPath()).nameWithoutExtension,path)
    val layer = layers.GetLayerByName(path)
    val textStyle = LSJTextStyle()
    // The label font size falls back to 15.0 when there is no saved style, or when the saved style
    // has no text size.
    if (layerStyleBean == null) {
        textStyle.fontSize = 15.0
    } else {
        val fontSize = layerStyleBean.markerTextSize
        if (null == fontSize) {
            textStyle.fontSize = 15.0
        } else {
            textStyle.fontSize = layerStyleBean.markerTextSize!!.toDouble()
        }
    }
    // White is the fallback label colour when there is no saved style or no stored text colour.
    val `as` = "#FFFFFF"
    if (layerStyleBean == null) {
        textStyle.foreColor = `as`
    } else {
        val markerTextColor = layerStyleBean.markerTextColor
        if (null == markerTextColor) {
            textStyle.foreColor = `as`
        } else {
            textStyle.foreColor = layerStyleBean.markerTextColor
        }
    }
    textStyle.scale = 1.0
    // Labels come from each feature's "Name" field and show as text only, with icons hidden, so
    // KML/KMZ symbols are not replaced by this style.
    val markerStyle3D = LSJMarkerStyle3D()
    markerStyle3D.setIconVisible(false)
    markerStyle3D.setTextVisible(true)
    markerStyle3D.textStyle = textStyle
    layer.setThemeLabel("Name", markerStyle3D)
}

/**
 * 只是添加图层
 */
fun LSJMap2D.addLayerByPath(path: String) {
    // Adds the layer with no range check or styling, then saves the collection.
    layers.AddLayer(path)
    DataBasesTools.saveLayerList(this.layers.getIndexList())
}

/**
 * 批量添加图层，返回重复或添加失败的文件名
 */
fun LSJMap2D.addLayerByPathList(context: Context, paths: List<String>): String {
    //筛选重复的文件
    val repetitionList = StringBuilder()
    paths.forEach {
        // A path counts as a duplicate when an entry in the current saved index list has exactly
        // the same path string. Its name goes into the result and it is not added again.
        val layerItems = this.layers.getIndexList().filter { layerItemBean-> layerItemBean.path == it }
        if (layerItems.isNotEmpty()) {
            // Each reported file adds its name without extension plus "/", so two rejects give a
            // result like "roads/rivers/". An empty string means every path was added.
            repetitionList.append(File(it).nameWithoutExtension + "/")
        } else if(it.endsWith(".dxf",ignoreCase = true)){
            // The companion projection file is the same path with ".dxf" replaced, ignoring case.
            // For example "site.DXF" becomes "site.prj".
            val prjName = it.replace(".dxf",".prj", ignoreCase = true)
            if(fileIsExists(prjName)){
                val layer = layers.AddLayer(it)
                if (layer == null) {
                    // A file the engine refuses is named in the result; the rest of the batch goes on.
                    repetitionList.append(File(it).nameWithoutExtension + "/")
                    return@forEach
                }
                // The bounds test is the load check: all four edges must lie within longitude
                // -180..180 and latitude -90..90. A projected file read as raw metres (left =
                // 500000, for example) fails it.
                val bounds = layer.latLonBounds
                val left = bounds.left
                val right = bounds.right
                val top = bounds.top
                val bottom = bounds.bottom
                if (left >= -180 && left <= 180 &&
                    right >= -180 && right <= 180 &&
                    top >= -90 && top <= 90 &&
                    bottom >= -90 && bottom <= 90
                ) {
                    if (it.endsWith(".shp", ignoreCase = true)) {
                        addShpLayer(context, it,null)
                    } else if (it.endsWith(".kml", ignoreCase = true) || it.endsWith(
                            ".kmz",
                            ignoreCase = true
                        )
                    ) {
                        addKmlLayer(context, it)
                    }
                } else if(it.endsWith(".dxf",ignoreCase = true)){
                    //先remove layer，然后初始化window
                    (context as Activity).runOnUiThread {
                        removeLayerByPath(it)
                        initPopWindow(context,it,this,true)
                    }
                }else{
                    removeLayerByPath(it)
                    repetitionList.append(File(it).nameWithoutExtension + "/")
                }
            }else{
                (context as Activity).runOnUiThread {
                    initPopWindow(context,it,this,true)
                }
            }
        }else{
            // Non-DXF files take the same add, range-check and style path. Here a failed range
            // check removes the layer and reports its name instead of opening the popup.
            val layer = layers.AddLayer(it)
            if (layer == null) {
                repetitionList.append(File(it).nameWithoutExtension + "/")
                return@forEach
            }
            val bounds = layer.latLonBounds
            val left = bounds.left
            val right = bounds.right
            val top = bounds.top
            val bottom = bounds.bottom
            if (left >= -180 && left <= 180 &&
                right >= -180 && right <= 180 &&
                top >= -90 && top <= 90 &&
                bottom >= -90 && bottom <= 90
            ) {
                if (it.endsWith(".shp", ignoreCase = true)) {
                    addShpLayer(context, it,null)
                } else if (it.endsWith(".kml", ignoreCase = true) || it.endsWith(
                        ".kmz",
                        ignoreCase = true
                    )
                ) {
                    addKmlLayer(context, it)
                }
            } else {
                removeLayerByPath(it)
                repetitionList.append(File(it).nameWithoutExtension + "/")
            }
        }

    }

    // Saves once more after the loop so that layers added or removed in this batch are all stored.
    DataBasesTools.saveLayerList(this.layers.getIndexList())
    return repetitionList.toString()
}

/**
 * 加载本地保存的图层，文件不存在的图层不再保存
 */
fun LSJMap2D.addLocalLayer(context: Context, layers: List<LayerItemBean>) {
    // The working copy starts with every saved entry. Entries whose files have gone are taken out,
    // so only they drop from the stored list.
    val existLayers = ArrayList<LayerItemBean>()
    existLayers.addAll(layers)
    // Restores in descending id order. For example, ids 3, 1, 2 are added as 3, 2, 1.
    for (layerItemBean in layers.sortedByDescending { it.id }) {
        val file = File(layerItemBean.path)
        if (file.exists() && file.isFile) {
            this.layers.AddLayer(layerItemBean.path)
            // If the engine has no layer under this path after adding it, the entry is skipped but
            // stays in the saved list, because only missing files are removed.
            val layer = this.layers.GetLayerByName(layerItemBean.path) ?: continue
            layer.setOpaque(layerItemBean.opaque)
            layer.setVisible(layerItemBean.isVisible)
            // Saved opacity and visibility are applied before styling. SHP styling also receives
            // the saved entry, which supplies the fallback style and the label column.
            if (layerItemBean.path.endsWith(".shp", ignoreCase = true)) {
                addShpLayer(context, layerItemBean.path, layerItemBean)
            }
            if (layerItemBean.path.endsWith(".kml", ignoreCase = true) || layerItemBean.path.endsWith(".kmz", ignoreCase = true)) {
                addKmlLayer(context, layerItemBean.path)
            }
            continue
        }
        existLayers.remove(layerItemBean)
    }
    // Replaces the stored list with the filtered copy, not with the engine's index list.
    DataBasesTools.saveLayerList(existLayers)
}

/**
 * 通过路径添加shp标注
 */
fun LSJMap2D.addShpLayer(context: Context, path: String,item:LayerItemBean?) {
    // The style lookup uses the same database-name and path key as addKmlLayer. When a saved style
    // exists it takes precedence over the style derived from the LayerItemBean.
    val layerStyleBean = StyleChange.getLayerStyle(context, File(DataBasesTools.getCurrentDbPath()).nameWithoutExtension,path)
    val layer = layers.GetLayerByName(path)

    val textStyle = LSJTextStyle()
    // The layer's style type is chosen from the first feature's geometry. An empty layer keeps the
    // engine's default style, and its label style keeps LSJTextStyle's default values.
    val feature = layer.allFeatures
    if (null != feature) {
        val allFeatures = layer.allFeatures
        if (allFeatures.GetCount() > 0) {
            val geo = allFeatures.GetAt(0).geometry
            val type = geo.type
            when (type) {

                // For point layers the label size and colour follow the saved style, with
                // fallbacks of 15.0 and white. The marker style comes from StyleChange, or from
                // FeatureConverter using the item, which may be null.
                EnumGeometryType.GeoMarker -> {
                    if (layerStyleBean == null) {
                        textStyle.fontSize = 15.0
                    } else {
                        val fontSize = layerStyleBean.markerTextSize
                        if (null == fontSize) {
                            textStyle.fontSize = 15.0
                        } else {
                            textStyle.fontSize = layerStyleBean.markerTextSize!!.toDouble()
                        }
                    }
                    val `as` = "#FFFFFF"
                    if (layerStyleBean == null) {
                        textStyle.foreColor = `as`
                    } else {
                        val markerTextColor = layerStyleBean.markerTextColor
                        if (null == markerTextColor) {
                            textStyle.foreColor = `as`
                        } else {
                            textStyle.foreColor = layerStyleBean.markerTextColor
                        }
                    }
                    textStyle.scale = 1.0
                    val markerStyle3D = if (null != layerStyleBean)
                        StyleChange.createMarkerShpStyle3D(layerStyleBean)
                    else FeatureConverter.createMarkerStyle(item)
                    layer.style = markerStyle3D
                    if (layerStyleBean == null) {
                        textStyle.alignment = EnumAlign.MiddleRight
                    } else {
                        // Label position mapping: "top" gives TopCenter and "left" gives
                        // MiddleLeft. "right", any other value or no value gives MiddleRight.
                        val markerTextSeat = layerStyleBean.markerTextSeat
                        if (null == markerTextSeat) {
                            textStyle.alignment = EnumAlign.MiddleRight
                        } else {
                            if (layerStyleBean.markerTextSeat == "top") {
                                textStyle.alignment = EnumAlign.TopCenter
                            } else if (layerStyleBean.markerTextSeat == "left") {
                                textStyle.alignment = EnumAlign.MiddleLeft
                            } else if (layerStyleBean.markerTextSeat == "right") {
                                textStyle.alignment = EnumAlign.MiddleRight
                            } else {
                                textStyle.alignment = EnumAlign.MiddleRight
                            }
                        }
                    }

                }
                // Line and polygon labels always use 15.0, white and MiddleCenter. Only the
                // geometry style itself comes from the saved style or the item.
                EnumGeometryType.GeoPolyline3D -> {
                    textStyle.fontSize = 15.0
                    textStyle.foreColor = "#FFFFFF"
                    textStyle.scale = 1.0
                    val lineStyle = if (null != layerStyleBean){
                        StyleChange.createLineShpStyle3D(layerStyleBean)
                    }
                    else {FeatureConverter.createPolylineStyle(item)}
                    layer.style = lineStyle
                    textStyle.alignment = EnumAlign.MiddleCenter
                }
                EnumGeometryType.GeoPolygon3D -> {
                    textStyle.fontSize = 15.0
                    textStyle.foreColor = "#FFFFFF"
                    textStyle.scale = 1.0
                    val polygonStyle = if (null != layerStyleBean){
                        StyleChange.createGonShpStyle3D(layerStyleBean)
                    }
                    else {FeatureConverter.createPolygonStyle(item)}
                    layer.style = polygonStyle
                    textStyle.alignment = EnumAlign.MiddleCenter
                }
                else -> {
                }
            }
        }
    }
    // The label theme is applied whatever the geometry type. It uses the item's titleColumn when
    // one is set; with no item or an empty column it uses "Name".
    val markerStyle3D = LSJMarkerStyle3D()
    markerStyle3D.setIconVisible(false)
    markerStyle3D.setTextVisible(true)
    markerStyle3D.textStyle = textStyle
    if(item?.titleColumn.isNullOrEmpty()){
        layer.setThemeLabel("Name", markerStyle3D)
    } else layer.setThemeLabel(item?.titleColumn, markerStyle3D)

    // Redraws so that the new style and labels show at once.
    refresh()
}

/**
 * 使用了当前map的projection获取中心点
 */
fun LSJMap2D.centerPoint(activity: Activity): LSJPoint2d {
    // Measures the whole display, so the result is the map point under the screen centre. For
    // example, 1080x2340 maps pixel (540, 1170). This matches the map view's centre only when the
    // map fills the display.
    val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.defaultDisplay.getMetrics(outMetrics)
    val width = outMetrics.widthPixels
    val height = outMetrics.heightPixels
    return  screenToMap(width/2, height/2)
}

/**
 * shp转存
 */
fun addAloneMarkerBean(
    shpAloneBeanList: ArrayList<ShpAloneFeatureBean>,
    createMarkerShpStyle3D: LSJMarkerStyle3D,
    pathName: String,
    id: Int,
    isVisible: Boolean,
    item: LayerItemBean,
    iconPath: String,
    featureCustomMap: LinkedHashMap<String, String>
) {
    // The cast assumes the marker style carries an LSJTextStyle. Its font size is stored in the
    // bean so the marker can be rebuilt later.
    val textStyle = createMarkerShpStyle3D.textStyle as LSJTextStyle
    textStyle.fontSize
    // The bean records the feature id, path, visibility, the layer's caption and title column, the
    // icon and the attribute map. It is appended to the caller's list, which the caller is
    // expected to persist.
    val shpAloneFeatureBean = ShpAloneFeatureBean(
        pathName,
        id,
        isVisible,
        item.caption,
        iconPath,
        item.titleColumn,
        textStyle.fontSize,
        feature=featureCustomMap
    )
    shpAloneBeanList.add(shpAloneFeatureBean)
}

/**
 * Assigns a marker style to one SHP geometry. An existing per-feature record with a matching id
 * restyles it through createAloneMarkerStyle. Otherwise the layer's default marker style is used,
 * and a new record with the default icon is added to shpAloneBeanList. Geometry types other than
 * GeoMarker are left unchanged.
 */
fun creatStyleAndBean(
    id: Int,
    pathName: String,
    featureCustomMap:LinkedHashMap<String, String>,
    type: EnumGeometryType,
    lsjGeometry: LSJGeometry,
    shpAloneList: ArrayList<ShpAloneFeatureBean>,
    shpAloneBeanList: ArrayList<ShpAloneFeatureBean>,
    shpAloneDb: List<ShpAloneFeatureBean>?,
    item: LayerItemBean,
) {

    when(type){
        EnumGeometryType.GeoMarker -> {
            val markerStyle3D = FeatureConverter.createMarkerStyle(item)
            // shpAloneDb is only tested for null. The id lookup itself searches shpAloneList. If
            // several records share an id, the first one is used.
            if(shpAloneDb == null){
                lsjGeometry.style = markerStyle3D
                addAloneMarkerBean(shpAloneBeanList, markerStyle3D, pathName, id, true,item, DataBasesTools.getDefaultIconPath(),featureCustomMap)
            } else {
                val filter = shpAloneList.filter {
                    it.id == id
                }
                if(filter.isEmpty()){
                    lsjGeometry.style = markerStyle3D
                    addAloneMarkerBean(shpAloneBeanList, markerStyle3D, pathName, id, true,item, DataBasesTools.getDefaultIconPath(),featureCustomMap)
                } else {
                    val shpAloneFeatureBean = filter[0]
                    val featureStyleBean = FeatureConverter.createAloneMarkerStyle(shpAloneFeatureBean)
                    lsjGeometry.style = featureStyleBean
                }
            }
        }

        else -> {
        }
    }
}

/**
 * 设置dxf文件投影坐标系的弹窗
 */
@SuppressLint("SetTextI18n")
fun initPopWindow(context:Context, path:String, lsjMap2D: LSJMap2D, restart:Boolean){
    // Builds the projection dialog. The popup is focusable and closes on an outside touch. It is
    // centred using its own inflated view as the anchor.
    val view: View = LayoutInflater.from(
        context
    ).inflate(R.layout.dialog_load_dxp_set_prj, null, false)
    val layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    val layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    val popupWindow = PopupWindow(view, layoutWidth, layoutHeight, true)
    popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    popupWindow.isOutsideTouchable = true//点击外部消失
    popupWindow.isFocusable=true
    popupWindow.isTouchable=true
    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0)

    val dialogSetCoordinateSpinner =
        view.findViewById<AppCompatSpinner>(R.id.dialog_set_prj_coordinate_spinner)
    val dialogSetMeridianSpinner =
        view.findViewById<AppCompatSpinner>(R.id.dialog_set_prj_meridian_spinner)
    val dialogSetPrjTitleName =
        view.findViewById<TextView>(R.id.dialog_set_prj_title_name)
    val dialogSetPrjDismiss = view.findViewById<TextView>(R.id.dialog_load_prj_dismiss)

    val dialogSetPrjText = view.findViewById<TextView>(R.id.dialog_load_prj_text)
    dialogSetPrjDismiss.visibility = View.VISIBLE
    dialogSetPrjTitleName.text = "文件名：" + File(path).nameWithoutExtension

    // Cancelling removes the layer only when restart is true, which undoes a layer the batch
    // import left in place. The .prj file is not touched.
    dialogSetPrjDismiss.setOnClickListener(){
        if(restart){
            lsjMap2D.removeLayerByPath(path)
        }
        popupWindow.dismiss()
    }
    if(fileIsExists(path.replace(".dxf", ".prj", ignoreCase = true))){
        FileUtil2.readFileAsString(path.replace(".dxf", ".prj", ignoreCase = true))
    }

    // epsg.json from the assets is parsed into EpsgList. Each entry supplies a name for the first
    // spinner, an image value for the second spinner and an epsgCode.
    val response: String = FileUtil2.readAssetAsString(context, "epsg.json")
    val epsgList = Gson().fromJson(response, EpsgList::class.java)

    val coordinateList: MutableList<String> = ArrayList()

    coordinateList.clear()
    val meridianList: MutableList<String> = ArrayList()
    meridianList.clear()
    // The coordinate names are deduplicated and kept in first-seen order. An entry with a null
    // name in the data throws here because of the `!!`.
    for (data in epsgList.data) {
        if (coordinateList.size != 0) {
            if (!coordinateList.contains(data!!.name.toString())) {
                coordinateList.add(data.name.toString())
            }
        } else {
            coordinateList.add(data!!.name.toString())
        }
    }

    val coordinateAdapter =
        ArrayAdapter(
            context,
            R.layout.simple_spinner_item_select,
            coordinateList
        )
    coordinateAdapter.setDropDownViewResource(R.layout.simple_spinner_item_select)
    dialogSetCoordinateSpinner.adapter = coordinateAdapter
    dialogSetCoordinateSpinner.onItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // Each new coordinate choice rebuilds the second list. It keeps only the image
                // values of entries with that name, removes duplicates and sorts them as strings,
                // then attaches a fresh adapter.
                meridianList.clear()
                val coordinate: String = coordinateList[position]
                for (data in epsgList.data) {
                    if (coordinate == data!!.name.toString()) {
                        if (meridianList.size != 0) {
                            if (!meridianList.contains(data.image.toString())) {
                                meridianList.add(data.image.toString())
                            }
                        } else {
                            meridianList.add(data.image.toString())
                        }
                    }
                }
                meridianList.sort()
                val meridianAdapter =
                    ArrayAdapter(
                        context,
                        R.layout.simple_spinner_item_select,
                        meridianList
                    )
                meridianAdapter.setDropDownViewResource(R.layout.simple_spinner_item_select)
                dialogSetMeridianSpinner.adapter = meridianAdapter
                dialogSetMeridianSpinner.onItemSelectedListener =
                    object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long,
                        ) {
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    // On confirm, any layer and .prj already at this path are removed first, so the layer is
    // rebuilt only from the newly chosen projection.
    dialogSetPrjText.setOnClickListener(){
        lsjMap2D.removeLayerByPath(path)
        deleteFile(path.replace(".dxf", ".prj", ignoreCase = true))
        UmengAnalyticsHelper.addActionToAnalytics(UmengAnalytics.MainMoreImportDxfPrg)
        val coordinate = dialogSetCoordinateSpinner.selectedItem.toString()
        val meridian = dialogSetMeridianSpinner.selectedItem.toString()
        var code = 0
        // The code comes from the last entry matching both the name and the image. If nothing
        // matches, code stays 0 and is still passed on for conversion.
        for (data in epsgList.data) {
            if (coordinate == data!!.name.toString() &&
                meridian == data.image.toString()
            ) {
                code = data.epsgCode
            }
        }
        // The EPSG code is turned into a Proj4 string, then written as an ESRI .prj beside the
        // DXF, using the same path with ".dxf" replaced. The layer is added only after this write
        // reports success.
        val projStr: String = LSJGeoTransform.ConvertEPSGToProj4(
            code
        )
        val prjFileName = path.replace(".dxf", ".prj", ignoreCase = true)
        val prjWritten: Boolean = LSJGeoTransform.ConvertProj4ToEsriPrjFile(
            projStr,
            prjFileName
        )
        if (prjWritten) {
            if (fileIsExists(prjFileName) && fileIsExists(path)) {
                val layer = lsjMap2D.layers.AddLayer(path)
                // A null layer from the engine is reported in a toast and cleaned up, and the
                // popup closes. The return skips the dismiss call at the end.
                if (layer == null) {
                    Toast.makeText(context, "图层已存在或范围异常1："+File(path).nameWithoutExtension + "/", Toast.LENGTH_SHORT).show();
                    lsjMap2D.removeLayerByPath(path)
                    popupWindow.dismiss()
                    return@setOnClickListener
                }
                val latLonRect = layer.latLonBounds

                // 判断是否加载成功
                val left = latLonRect.left
                val right = latLonRect.right
                val top = latLonRect.top
                val bottom = latLonRect.bottom
                // Uses the same longitude and latitude range test as the batch import. The layer
                // list is saved only when the range test passes, and otherwise the new layer is
                // removed again.
                if (left >= -180 && left <= 180 &&
                    right >= -180 && right <= 180 &&
                    top >= -90 && top <= 90 &&
                    bottom >= -90 && bottom <= 90
                ) {
                    ToastUtils.showDelayedToast(context as Activity, "图层添加成功："+File(path).nameWithoutExtension, 2000)
                    DataBasesTools.saveLayerList(lsjMap2D.layers.getIndexList())
                } else {
                    lsjMap2D.removeLayerByPath(path)
                    ToastUtils.showDelayedToast(context as Activity, "图层已存在或范围异常："+File(path).nameWithoutExtension, 2000)
                }
            }
        } else {

            Toast.makeText(context, "图层已存在或范围异常3："+File(path).nameWithoutExtension+"/", Toast.LENGTH_SHORT).show();

        }
        // Closes the popup after a success, a failed range test or a failed .prj write alike.
        popupWindow.dismiss()
    }

}

/**
 * Returns false when the file is missing or when building or checking the File throws. Otherwise
 * it returns true, whether the path is a file or a directory.
 */
private fun fileIsExists(filePath:String): Boolean {
    try {
        val f = File(filePath)
        if(!f.exists()) {
            return false
        }
    } catch (e:Exception) {
        return false
    }
    return true
}

/**
 * Copies every attribute of the feature into a map from field name to string, keeping the field
 * order. A null value becomes "", a null field definition is skipped, and a repeated field name
 * keeps the later value.
 */
fun getFeatureCustomMap(feature:LSJFeature):LinkedHashMap<String, String>{
    val map = LinkedHashMap<String, String>()
    for (i in 0 until feature.fieldCount){
        val fieldDefn = feature.getFieldDefn(i)
        if(fieldDefn != null){
            val value = feature.getValue(fieldDefn.name)
            val fieldTextValue = value?.string?:""
            map[fieldDefn.name] = fieldTextValue
        }
    }
    return map
}

/**
 * Returns true only when the file existed and File.delete succeeded. A missing file gives false. A
 * null path makes the File constructor throw a NullPointerException.
 */
fun deleteFile(path:String?): Boolean {
    if (File(path).exists()) {
        val fileToBeDeleted = File(path)
        return if (fileToBeDeleted.exists()) {
            fileToBeDeleted.delete()
        } else {
            false
        }
    }
    return false
}
/**
 * 获取两个点的地理距离（米）
 */
fun LSJMap2D.getScreenTwoPointLength(projectPoint:LSJPoint2d,taskPoint:LSJPoint2d): Double {
    // The two points get z = 0 and are joined as a single two-part line so the engine's length
    // routine can measure them. 6.378137E6 equals the WGS84 equatorial radius in metres.
    val geoRT3D = LSJGeoPolyline3D()
    val pt3d0 = LSJPoint3d(projectPoint.x, projectPoint.y, 0.0)
    val pt3d1 = LSJPoint3d(taskPoint.x, taskPoint.y, 0.0)
    val pts = arrayOf(pt3d0, pt3d1)
    geoRT3D.setPart(0, pts)
    return geoRT3D.getSpaceLength(true, 6.378137E6)
}
/**
 * 获取两个屏幕点的地理距离（米）
 * x1:开始点屏幕x
 * y1:开始点屏幕y
 * x2:结束点屏幕x
 * y2:结束点屏幕y
 */
fun LSJMap2D.getScreenTwoPointLength(x1:Int, y1:Int, x2:Int, y2:Int): Double {
    // Converts both screen pixels with the map's current projection, then measures between the
    // resulting map points.
    val projectPoint = this.screenToMap(x1,y1)
    val taskPoint = this.screenToMap(x2,y2)
    return getScreenTwoPointLength(projectPoint,taskPoint)
}
/**
 * 获取两个屏幕点连线的角度
 */
fun LSJMap2D.getTwoPointAngle(x1:Int, y1:Int, x2:Int, y2:Int):Double{
    // Each quadrant uses atan of dx/dy and its own offset. For example, (0,0) to (10,-10) gives
    // 225, (10,0) to (0,10) gives 45, (0,0) to (10,10) gives 315 and (10,10) to (0,0) gives 135.
    // Equal y values give ±Infinity, so the result is 270 or 90. Identical points give 0/0.0, so
    // the result is NaN.
    var angle = 0.0
    if(x2 >= x1 && y2 <= y1){
        angle = Math.abs(Math.toDegrees(atan(((x1 - x2)/ (y1 - y2.toDouble())))))+ 180
    } else if (x2 < x1 && y2 > y1){
        angle = Math.abs(Math.toDegrees(atan(((x1 - x2)/ (y1 - y2.toDouble())))))
    }else if (x2 >= x1 && y2 >= y1){
        angle = Math.abs(Math.toDegrees(atan(((x1 - x2)/ (y1 - y2.toDouble()))))-90)+ 270
    }else {
        angle = Math.abs(Math.toDegrees(atan(((x1 - x2)/ (y1 - y2.toDouble()))))-90)+ 90
    }
    return angle
}

fun LSJMap2D.convertBeanToFeature(
    featureBean: FeatureBean,
    featureType: FeatureType,
    guiPointBeanList: List<GuiPointBean>?,
    taskLayer: LSJLayer,
    isUpdate: Boolean
) {

    // Each branch casts the bean to its concrete class, so a mismatched bean throws
    // ClassCastException. Types not listed here add nothing.
    when(featureType){
        FeatureType.Marker -> {
            val markerBean = featureBean as MarkerBean
            val markerFeature = FeatureConverter.markerToFeature(markerBean)
            if(isUpdate){
                // On update, the old feature is found by a field value equal to the GUID and
                // removed by its id before the new one is added. This replaces the feature rather
                // than adding a copy. If no match is found, the new feature is simply added.
                val findFeatureGUID = taskLayer.getFeatureByFieldValueString(markerBean.guid)
                if(findFeatureGUID!=null){
                    taskLayer.removeFeatureByID(findFeatureGUID.id)
                }
            }
            taskLayer.addFeature(markerFeature)
        }
        FeatureType.Polyline -> {
            val polylineBean = featureBean as PolylineBean
            // Line-type features need their node list. A null list throws with a message instead
            // of building an empty geometry.
            if (guiPointBeanList == null) throw NullPointerException("the polyline has null node")
            val polylineFeature = FeatureConverter.polylineToFeature(featureBean,guiPointBeanList)
            val bindName = polylineBean.bindName
            // Lines and polygons get a text field named "bindName". It holds the bean's bindName,
            // or its name when bindName is null or blank.
            val field = LSJFieldDefn()
            field.name = "bindName"
            field.type = EnumFieldType.Text
            val fieldValue = LSJVariant()
            fieldValue.setString(if(bindName.isNullOrBlank())polylineBean.name else bindName)
            polylineFeature.addField(field)
            polylineFeature.setValue(field.name,fieldValue)
            if(isUpdate){
                val findFeatureGUID = taskLayer.getFeatureByFieldValueString(polylineBean.guid)
                if(findFeatureGUID!=null){
                    taskLayer.removeFeatureByID(findFeatureGUID.id)
                }
            }
            taskLayer.addFeature(polylineFeature)
        }
        FeatureType.Polygon -> {
            val polygonBean = featureBean as PolygonBean
            if (guiPointBeanList == null) throw NullPointerException("the polygon has null node")
            val polygonFeature = FeatureConverter.polygonToFeature(polygonBean,guiPointBeanList)
            val bindName = polygonBean.bindName
            val field = LSJFieldDefn()
            field.name = "bindName"
            field.type = EnumFieldType.Text
            val fieldValue = LSJVariant()
            fieldValue.setString(if(bindName.isNullOrBlank())polygonBean.name else bindName)
            polygonFeature.addField(field)
            polygonFeature.setValue(field.name,fieldValue)
            if(isUpdate){
                val findFeatureGUID = taskLayer.getFeatureByFieldValueString(polygonBean.guid)
                if(findFeatureGUID!=null){
                    taskLayer.removeFeatureByID(findFeatureGUID.id)
                }
            }
            taskLayer.addFeature(polygonFeature)
        }
        // Guide lines are converted like polylines but get no bindName field. Their beans are also
        // PolylineBean instances.
        FeatureType.GeoGui -> {
            val geoGuiBean = featureBean as PolylineBean
            if (guiPointBeanList == null) throw NullPointerException("the geogui has null node")
            val geoGuiFeature = FeatureConverter.polylineToFeature(featureBean,guiPointBeanList)
            if(isUpdate){
                val findFeatureGUID = taskLayer.getFeatureByFieldValueString(geoGuiBean.guid)
                if(findFeatureGUID!=null){
                    taskLayer.removeFeatureByID(findFeatureGUID.id)
                }
            }
            taskLayer.addFeature(geoGuiFeature)
        }
        else ->{

        }
    }
}
