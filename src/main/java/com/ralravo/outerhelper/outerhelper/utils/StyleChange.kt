/*
 * Saves FeatureStyleBean objects to SharedPreferences as Base64 text of Java serialization, reads
 * them back and removes them, and turns a bean into styles for a named map layer. The three
 * preference methods address the same entry by preference name plus key. layerShpStyle and
 * layerKmlLayer find a layer by name, choose one of the create* builders by geometry type, then
 * attach a label theme on the "Name" field and refresh the map. The builders fall back to fixed
 * sizes and colors for any null bean field.
 */
package com.ralravo.outerhelper.outerhelper.utils

import android.content.Context
import android.util.Base64
import com.SolneVia.Globe.EnumAlign
import com.SolneVia.Globe.EnumGeometryType
import com.SolneVia.Globe.LSJFeatureFolder
import com.SolneVia.Globe.LSJMap2D
import com.SolneVia.Globe.LSJMarkerStyle3D
import com.SolneVia.Globe.LSJSimpleLineStyle3D
import com.SolneVia.Globe.LSJSimplePolygonStyle3D
import com.SolneVia.Globe.LSJTextStyle
import com.ralravo.outerhelper.outerhelper.beans.FeatureStyleBean
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.pathplan.forEach
import com.ralravo.project.tx_common_util.image.BitmapUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A stateless singleton: each call gets its Context or map as an argument.
 */
object StyleChange {
    // 持久化图层渲染参数
    @Throws(Exception::class)
    public fun saveLayerStyle(activity: Context, preferenceName: String?, key: String?, markerStyleBean: FeatureStyleBean?) {
        // 检测类型
        if (markerStyleBean !is Serializable) {
            // A null bean also ends up here, because null is not Serializable, so saving null
            // throws instead of storing an empty entry.
            throw Exception("User must implements Serializable")
        }

        val runtimeData = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        val editor = runtimeData.edit()
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(markerStyleBean)
            // The bytes are encoded with the same Base64.DEFAULT flag that getLayerStyle uses to
            // decode, so the text round-trips.
            val bytes = Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
            // Nothing is put until writeObject has succeeded, so a failed write leaves any earlier
            // value for the key unchanged.
            editor.putString(key, String(bytes))
            // commit writes synchronously, and its boolean result is ignored.
            editor.commit()
        } catch (e: IOException) {
            // A serialization failure is only printed, and the caller is not told.
            e.printStackTrace()
        }
    }

    //获取持久化图层样式对象
    public fun getLayerStyle(activity: Context, preferenceName: String?, key: String?): FeatureStyleBean? {
        val runtimeData = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        // A missing key yields the default "", which decodes to zero bytes.
        val base64 = runtimeData.getString(key, "")
        var styleBean: FeatureStyleBean? = null
        val base64Bytes = Base64.decode(base64!!.toByteArray(), Base64.DEFAULT)
        val byteArrayInputStream = ByteArrayInputStream(base64Bytes)
        try {
            // With zero bytes the ObjectInputStream constructor throws EOFException, an
            // IOException, so a missing key returns null.
            val objectInputStream = ObjectInputStream(byteArrayInputStream)
            styleBean = objectInputStream.readObject() as FeatureStyleBean
        }catch (e: IOException) {

        }catch (e: ClassNotFoundException) {

        }
        // The result is null whenever the key is absent or the stream cannot be read.
        return styleBean
    }

    //移除持久化图层样式对象
    public fun removeLayerStyle(activity: Context, preferenceName: String?, key: String?) {
        val runtimeData = activity.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        val editor = runtimeData.edit()
        // After this commit, getLayerStyle for the same key returns null.
        editor.remove(key)
        editor.commit()
    }

    //应用图层样式到地图
    public fun layerShpStyle(lsjMap2D: LSJMap2D, path: String, markerStyleBean: FeatureStyleBean?) {
        val layer = lsjMap2D?.layers?.GetLayerByName(path)
        val textStyle = LSJTextStyle()
        var type: EnumGeometryType? = null

        // Only the first feature's geometry type decides the style for the whole layer. For
        // example, a layer whose first feature is a polygon gets the polygon style even if later
        // features are lines.
        if (layer?.allFeatures != null) {
            val features = layer.allFeatures
            if (features.GetCount() > 0) {
                val feature = features.GetAt(0)
                type = feature.geometry.type
                when (type) {
                    // Polygon and line layers get a fixed 15-point white centered label and ignore
                    // the bean's text fields.
                    EnumGeometryType.GeoPolygon3D -> {
                        textStyle?.fontSize = 15.0
                        textStyle?.foreColor = "#FFFFFF"
                        textStyle?.scale = 1.0
                        layer.setStyle(createGonShpStyle3D(markerStyleBean))
                        textStyle?.alignment = EnumAlign.MiddleCenter
                    }
                    EnumGeometryType.GeoPolyline3D -> {
                        textStyle?.fontSize = 15.0
                        textStyle?.foreColor = "#FFFFFF"
                        textStyle?.scale = 1.0
                        layer.setStyle(createLineShpStyle3D(markerStyleBean))
                        textStyle?.alignment = EnumAlign.MiddleCenter
                    }
                    EnumGeometryType.GeoMarker -> {
                        // Marker labels take the bean's text size and color, with defaults of 15
                        // and #FFFFFF.
                        textStyle?.fontSize = markerStyleBean?.markerTextSize?.toDouble() ?: 15.0
                        textStyle?.foreColor = markerStyleBean?.markerTextColor ?: "#FFFFFF"
                        textStyle?.scale = 1.0
                        layer.setStyle(createMarkerShpStyle3D(markerStyleBean))
                        when {
                            // A seat of "top" gives TopCenter and "left" gives MiddleLeft.
                            // "right", any other value and null all give MiddleRight, because the
                            // nullable equals returns false for null.
                            markerStyleBean?.markerTextSeat.equals("top") -> textStyle?.alignment = EnumAlign.TopCenter
                            markerStyleBean?.markerTextSeat.equals("left") -> textStyle?.alignment = EnumAlign.MiddleLeft
                            markerStyleBean?.markerTextSeat.equals("right") -> textStyle?.alignment = EnumAlign.MiddleRight
                            else -> textStyle?.alignment = EnumAlign.MiddleRight
                        }
                    }
                    else -> {}
                }
            }
        }

        // The label theme is applied even when the layer has no features, in which case it uses an
        // unconfigured LSJTextStyle.
        val labelStyle = LSJMarkerStyle3D()
        labelStyle?.isIconVisible = false
        labelStyle?.isTextVisible = true
        labelStyle?.textStyle = textStyle
        layer?.setThemeLabel("Name", labelStyle)
        lsjMap2D?.refresh()
    }

    //给定一个图层对象,对图层对应的图元统一样式化
    public fun layerKmlLayer(lsjMap2D: LSJMap2D, path: String, layerStyleBean: FeatureStyleBean?) {
        // Unlike layerShpStyle, the label text takes the bean's size and color for every geometry
        // type.
        val layer = lsjMap2D.layers.GetLayerByName(path)
        val labelStyle = LSJTextStyle()
        labelStyle.fontSize = layerStyleBean?.markerTextSize?.toDouble() ?: 15.0
        labelStyle.foreColor = layerStyleBean?.markerTextColor ?: "#FFFFFF"
        labelStyle.scale = 1.0
        if (layer.allFeatures != null) {
            val allFeatures = layer.allFeatures
            if (allFeatures.GetCount() > 0) {
                // setStyle runs once per matching feature, so the last non-folder feature decides
                // both the layer style and the alignment. For example, a polygon followed by a
                // marker leaves the marker style with MiddleRight.
                allFeatures.forEach {
                    if (it !is LSJFeatureFolder) {
                        // A feature with a null geometry falls to the else branch and is skipped.
                        when (it.geometry?.type) {
                            EnumGeometryType.GeoPolygon3D -> {
                                layer.setStyle(createGonShpStyle3D(layerStyleBean))
                                labelStyle.alignment = EnumAlign.MiddleCenter
                            }
                            EnumGeometryType.GeoPolyline3D -> {
                                layer.setStyle(createLineShpStyle3D(layerStyleBean))
                                labelStyle.alignment = EnumAlign.MiddleRight
                            }
                            EnumGeometryType.GeoMarker -> {
                                layer.setStyle(createMarkerShpStyle3D(layerStyleBean))
                                labelStyle.alignment = EnumAlign.MiddleRight
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
        val markerLabelStyle = LSJMarkerStyle3D()
        markerLabelStyle.isIconVisible = false
        markerLabelStyle.isTextVisible = true
        markerLabelStyle.textStyle = labelStyle
        layer.setThemeLabel("Name", markerLabelStyle)
        lsjMap2D.refresh()
    }

    public fun createLineShpStyle3D(layerStyleBean: FeatureStyleBean?): LSJSimpleLineStyle3D {
        val lineStyle = LSJSimpleLineStyle3D()
        // A null bean or null field gives a width of 5 and the default color.
        lineStyle.lineWidth = layerStyleBean?.lineWidth?.toFloat() ?: 5f
        lineStyle.lineColor = layerStyleBean?.lineColor ?: "#8000ff76"
        return lineStyle
    }

    public fun createGonShpStyle3D(layerStyleBean: FeatureStyleBean?): LSJSimplePolygonStyle3D {
        val lineStyle = LSJSimpleLineStyle3D()
        // The polygon outline reads the separate lineGonWidth and lineGonColor fields, not the
        // line-layer fields.
        lineStyle.lineWidth = layerStyleBean?.lineGonWidth?.toFloat() ?: 5f
        lineStyle.lineColor = layerStyleBean?.lineGonColor ?: "#8000ff76"
        val polygonStyle = LSJSimplePolygonStyle3D()
        polygonStyle.fillColor = layerStyleBean?.fillColor ?: "#A600B0FF"
        polygonStyle.isOutlineVisible = true
        // Both fill and outline are always switched on, so the bean cannot turn either off.
        polygonStyle.isFill = true
        polygonStyle.outlineStyle = lineStyle
        return polygonStyle
    }

    //新建Marker图层样式
    public fun createMarkerShpStyle3D(layerStyleBean: FeatureStyleBean?): LSJMarkerStyle3D{
        val textStyle = LSJTextStyle()
        textStyle.backColor = "#ffffff"
        textStyle.foreColor = layerStyleBean?.markerTextColor ?: "#ffffffff"
        textStyle.scale = 1.2
        // Marker text defaults to size 20, which differs from the label default of 15 used by the
        // layer methods.
        textStyle.fontSize = layerStyleBean?.markerTextSize?.toDouble() ?: 20.0
        textStyle.rotation = 1.0
        val markerStyle = LSJMarkerStyle3D()
        // A null or empty icon path uses the icon registered under the default path. The !! throws
        // NullPointerException if the icon map has no entry for the key used.
        if (layerStyleBean?.markerIconPath.isNullOrEmpty()) {
            markerStyle.setIconFileData(BitmapUtil.toBytes(BitmapUtil.drawable2Bitmap(
                DataBasesTools.getIconMap()[DataBasesTools.getDefaultIconPath()]!!)))
        }
        else
            markerStyle.setIconFileData(BitmapUtil.toBytes(BitmapUtil.drawable2Bitmap(
                DataBasesTools.getIconMap()[layerStyleBean?.markerIconPath]!!)))
        markerStyle.iconColor = layerStyleBean?.markerIconColor ?: "#fea208"
        // The icon size is converted to a Float scale, with a default of 1.2.
        markerStyle.iconScale = layerStyleBean?.markerIconSize?.toFloat() ?: 1.2f
        markerStyle.isIconVisible = true
        markerStyle.textStyle = textStyle

        return markerStyle
    }
}
