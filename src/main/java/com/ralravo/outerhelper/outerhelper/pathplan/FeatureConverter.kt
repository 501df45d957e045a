/*
 * Converts between the app's marker, polyline and polygon beans and the globe library's LSJFeature
 * objects, in both directions. The ...ToFeature methods build a geometry from a bean. For lines
 * and polygons the vertices come from a separate GuiPointBean list. Each method attaches a style,
 * adds Name and Dir_Name fields and, on request, further text fields, with caller-supplied column
 * values added through addExtraFields. convert goes the other way, giving a bean filled with
 * default styles plus an optional map of field values, and addGuiPoint turns a bean's lonlat
 * string back into vertex beans. The create*Style helpers build layer styles from an optional
 * LayerItemBean, with fixed fallbacks.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import com.SolneVia.Globe.EnumAlign
import com.SolneVia.Globe.EnumAltitudeMode
import com.SolneVia.Globe.EnumFieldType
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJFieldDefn
import com.SolneVia.Globe.LSJGeoMarker
import com.SolneVia.Globe.LSJGeoPolygon3D
import com.SolneVia.Globe.LSJGeoPolyline3D
import com.SolneVia.Globe.LSJMarkerStyle3D
import com.SolneVia.Globe.LSJPoint3d
import com.SolneVia.Globe.LSJSimpleLineStyle3D
import com.SolneVia.Globe.LSJSimplePolygonStyle3D
import com.SolneVia.Globe.LSJTextStyle
import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.LayerItemBean
import com.ralravo.outerhelper.outerhelper.beans.ShpAloneFeatureBean
import com.ralravo.project.tx_common_util.image.BitmapUtil
import databases.DataBasesTools

/**
 * Feature转换器
 */
object FeatureConverter {
    /**
     * 折线转化为Feature
     */
    fun polylineToFeature(
        polylineBean: PolylineBean,
        isNeedExtraDatabaseInfo: Boolean,
        guiPointList: List<GuiPointBean>,
        columnList: ArrayList<ColumnIndexBean>?,
        columnAndValue: HashMap<String, String>?
    ): LSJFeature {
        // Vertices are copied in list order as (longitude, latitude, altitude); an empty
        // guiPointList passes an empty array to setPart.
        val array = kotlin.collections.ArrayList<LSJPoint3d?>()
        guiPointList.forEachIndexed { index, guiPointBean ->
            array.add(
                LSJPoint3d(
                    guiPointBean.lontitude, guiPointBean.latitude, guiPointBean.altitude
                )
            )
        }
        val lineStyle = LSJSimpleLineStyle3D()
        lineStyle.lineWidth = polylineBean.lineWidth.toFloat()
        lineStyle.lineColor = polylineBean.outerColor

        val polyline = LSJGeoPolyline3D()
        polyline.setName(polylineBean.name)
        // All vertices go into part 0, so the polyline is built as a single part.
        polyline.setPart(0, array.toTypedArray())
        polyline.altitudeMode = EnumAltitudeMode.Absolute
        polyline.style = lineStyle

        val feature = LSJFeature()
        feature.name = polylineBean.name//当前实体的名称，
        feature.isVisible = polylineBean.visible//当前实体是否可见，
        feature.description = polylineBean.description//当前实体的说明文字，
        feature.geometry = polyline
        // Name and Dir_Name are added whether or not isNeedExtraDatabaseInfo is set.
        feature.addField("Name", "默认", polylineBean.name, EnumFieldType.Text)
        feature.addField("Dir_Name", "默认线文件夹", polylineBean.parentDir, EnumFieldType.Text)
        // Every extra field is stored as EnumFieldType.Text, with numbers turned into strings, so
        // convert with withColumns can read each one back as a string.
        if (isNeedExtraDatabaseInfo) {
            feature.addField(
                "Text_Size", "20", polylineBean.textSize.toString(), EnumFieldType.Text
            )
            feature.addField("Desc", "说明", polylineBean.description, EnumFieldType.Text)
            feature.addField(
                "Line_Width", "线宽", polylineBean.lineWidth.toString(), EnumFieldType.Text
            )
            feature.addField("Line_Color", "线宽", polylineBean.outerColor, EnumFieldType.Text)
            // Caller-supplied column values are added after the built-in fields.
            addExtraFields(feature, columnList, columnAndValue)
        }
        return feature
    }

    /**
     * Adds one Text field per entry of columnAndValue, named by the key and holding the value. All
     * three branches make the same addField call: column found in columnList, not found, or
     * columnList null. So columnList does not change the result. Does nothing when columnAndValue
     * is null, and the order follows HashMap iteration, not insertion order.
     */
    private fun addExtraFields(
        feature: LSJFeature,
        columnList: ArrayList<ColumnIndexBean>?,
        columnAndValue: HashMap<String, String>?
    ) {
        columnAndValue?.entries?.forEach {
            if (columnList != null) {
                val find = columnList.find { columnIndexBean ->
                    columnIndexBean.name == it.key
                }
                if (find != null) {
                    feature.addField(
                        it.key,
                        "value",
                        it.value,
                        EnumFieldType.Text
                    )
                } else {
                    feature.addField(
                        it.key,
                        "value",
                        it.value,
                        EnumFieldType.Text
                    )
                }
            } else {
                feature.addField(
                    it.key,
                    "value",
                    it.value,
                    EnumFieldType.Text
                )
            }
        }
    }

    /**
     * 标注点转化为Feature
     */
    fun markerToFeature(
        marker: MarkerBean,
        isNeedExtraDatabaseInfo: Boolean,
        columnList: ArrayList<ColumnIndexBean>?,
        columnAndValue: HashMap<String, String>?
    ): LSJFeature {
        // lonlat is read as "lon,lat[,...]", so "116.4,39.9" gives lon 116.4 and lat 39.9, and the
        // "x,y,z" form written by convert also works. Fewer than two parts throw
        // IndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        val lat = marker.lonlat.split(",")[1].toDouble()
        val lon = marker.lonlat.split(",")[0].toDouble()

        //文字样式
        val textStyle = LSJTextStyle()
        textStyle.foreColor = marker.textColor //文字颜色
        textStyle.scale = 1.0//字体缩放比
        textStyle.fontSize = marker.textSize.toDouble()//字号
        textStyle.rotation = 1.0//旋转角度
        textStyle.alignment = EnumAlign.MiddleRight// 文字对齐方式,对应8个方位
        //marker样式
        val markerStyle = LSJMarkerStyle3D()
        // When iconPath is not a key in the icon map, the !! throws and the catch falls back to
        // the default icon path; if that lookup also fails, the exception from the catch block
        // propagates to the caller.
        try {
            markerStyle.setIconFileData(BitmapUtil.toBytes(
                BitmapUtil.drawable2Bitmap(
                    DataBasesTools.getIconMap()[marker.iconPath]!!
                )
            ))
        } catch (e: Exception) {
            markerStyle.setIconFileData(BitmapUtil.toBytes(
                BitmapUtil.drawable2Bitmap(
                    DataBasesTools.getIconMap()[DataBasesTools.getDefaultIconPath()]!!
                )
            ))

        }//icon二进制数据
        markerStyle.iconColor = ""//icon颜色
        markerStyle.iconScale = 1.0f//icon缩放比
        markerStyle.isIconVisible = true//是否显示图标
        markerStyle.textStyle = textStyle//文字样式
        val geoMarker = LSJGeoMarker()
        geoMarker.text = marker.name
        geoMarker.name = marker.name
        // x holds longitude and y latitude, the same order used for LSJPoint3d vertices.
        geoMarker.x = lon
        geoMarker.y = lat
        geoMarker.z = marker.altitude.toDouble()
        geoMarker.altitudeMode = EnumAltitudeMode.Absolute
        geoMarker.style = markerStyle
        val feature = LSJFeature()
        feature.name = marker.name//当前实体的名称，
        feature.isVisible = marker.visible//当前实体是否可见，
        feature.description = marker.description //当前实体的说明文字，
        feature.geometry = geoMarker
        feature.addField("Name", "默认", marker.name, EnumFieldType.Text)
        feature.addField("Dir_Name", "默认点文件夹", marker.parentDir, EnumFieldType.Text)
        // Markers get only Text_Size and Desc beyond the base fields, with no line or color
        // fields.
        if (isNeedExtraDatabaseInfo) {
            feature.addField(
                "Text_Size", "20", marker.textSize.toString(), EnumFieldType.Text
            )
            feature.addField("Desc", "说明", marker.description, EnumFieldType.Text)
            addExtraFields(feature, columnList, columnAndValue)
        }
        return feature
    }

    /**
     * For each column, adds a Text field definition only when the feature has none with that name,
     * so repeated calls add nothing twice. A feature can then carry every column of columnList
     * even if addExtraFields had no value for some of them.
     */
    fun ensureFieldDefns(lsjFeature: LSJFeature, columnList: java.util.ArrayList<ColumnIndexBean>) {
        columnList.forEach {
            if (lsjFeature.getFieldDefn(it.name) == null) {
                val fieldDefn = LSJFieldDefn()
                fieldDefn.name = it.name
                fieldDefn.type = EnumFieldType.Text
                lsjFeature.addField(fieldDefn)
            }
        }
    }

    /**
     * 多边形转化为Feature
     */
    fun polygonToFeature(
        polygonBean: PolygonBean,
        isNeedExtraDatabaseInfo: Boolean,
        guiPointList: List<GuiPointBean>,
        columnList: ArrayList<ColumnIndexBean>?,
        columnAndValue: java.util.HashMap<String, String>?
    ): LSJFeature {
        // Same vertex copy as polylineToFeature: points are kept in list order and all placed in
        // part 0.
        val array = kotlin.collections.ArrayList<LSJPoint3d?>()
        guiPointList.forEachIndexed { index, guiPointBean ->
            array.add(
                LSJPoint3d(
                    guiPointBean.lontitude, guiPointBean.latitude, guiPointBean.altitude
                )
            )
        }
        val lineStyle = LSJSimpleLineStyle3D()
        lineStyle.lineWidth = polygonBean.lineWidth.toFloat()
        lineStyle.lineColor = polygonBean.outerColor

        // Fill and outline are both turned on; the outline reuses the line style built from
        // lineWidth and outerColor.
        val polygonStyle = LSJSimplePolygonStyle3D()
        polygonStyle.fillColor = polygonBean.innerColor
        polygonStyle.isOutlineVisible = true
        polygonStyle.isFill = true
        polygonStyle.outlineStyle = lineStyle


        val polygon = LSJGeoPolygon3D()
        polygon.setName(polygonBean.name) //名称
        polygon.setPart(0, array.toTypedArray()) // 设置第part个部分的顶点坐标数组，从0开始
        polygon.altitudeMode = EnumAltitudeMode.Absolute // 拉伸方式
        polygon.style = polygonStyle // 风格
        val feature = LSJFeature()
        // Every polygon gets custom ID 1; polylineToFeature and markerToFeature set no custom ID.
        feature.setCustomID(1)//为新建实体设置自定义ID,
        feature.name = polygonBean.name //当前实体的名称，
        feature.isVisible = polygonBean.visible //当前实体是否可见，
        feature.description = polygonBean.description //当前实体的说明文字，
        feature.geometry = polygon
        feature.addField("Name", "默认", polygonBean.name, EnumFieldType.Text)
        feature.addField("Dir_Name", "默认面文件夹", polygonBean.parentDir, EnumFieldType.Text)
        if (isNeedExtraDatabaseInfo) {
            feature.addField(
                "Text_Size", "20", polygonBean.textSize.toString(), EnumFieldType.Text
            )
            feature.addField("Desc", "说明", polygonBean.description, EnumFieldType.Text)
            feature.addField(
                "Line_Width", "线宽", polygonBean.lineWidth.toString(), EnumFieldType.Text
            )
            // The outline color is stored under OuterColor here but under Line_Color for
            // polylines, so readers must use the key that matches the feature type.
            feature.addField("OuterColor", "线宽", polygonBean.outerColor, EnumFieldType.Text)
            feature.addField("Fill_Color", "线宽", polygonBean.innerColor, EnumFieldType.Text)
            addExtraFields(feature, columnList, columnAndValue)
        }
        return feature
    }

    /** 导入的一个要素：bean（文件夹与 guid 由导入方填）与其字段值 */
    class FeatureItem(val bean: FeatureBean, val columnMap: LinkedHashMap<String, String>)

    /** 要素转 bean，样式取默认值；withColumns 时带上全部字段（字段名 -> 文字） */
    fun convert(feature: LSJFeature, withColumns: Boolean = false): FeatureItem {
        /**
         * A LinkedHashMap keeps the fields in the feature's index order.
         */
        val columns = LinkedHashMap<String, String>()
        /**
         * For each field index, reads the definition's name and the value under that name; a null
         * value becomes an empty string.
         */
        if (withColumns) for (i in 0 until feature.fieldCount) feature.getFieldDefn(i).name.let { columns[it] = feature.getValue(it)?.string ?: "" }
        val name = feature.name ?: ""
        val desc = feature.description ?: ""
        /**
         * Joins a part's points as "x,y,z" separated by ";", so points (1,2,3) and (4,5,6) give
         * "1.0,2.0,3.0;4.0,5.0,6.0", the form addGuiPoint parses; a null part gives an empty
         * string.
         */
        fun lonlat(part: Array<LSJPoint3d>?) = part.orEmpty().joinToString(";") { "${it.x},${it.y},${it.z}" }
        /**
         * Only name, description, visibility and coordinates come from the feature; styles use
         * DataBasesTools defaults. Any geometry that is neither marker nor polygon becomes a
         * PolylineBean, and its lonlat is empty unless it is an LSJGeoPolyline3D. A marker's
         * lonlat is "x,y,z" and its altitude is z as a string.
         */
        val bean = when (val g = feature.geometry) {
            is LSJGeoMarker -> MarkerBean(name, desc, FeatureType.Marker, "", feature.isVisible, DataBasesTools.getDefaultIconPath(), "",
                DataBasesTools.getDefaultTextSize(), "", DataBasesTools.getDefaultTextColor(), "", "${g.x},${g.y},${g.z}", g.z.toString(), 0f, false, "")
            is LSJGeoPolygon3D -> PolygonBean(name, desc, FeatureType.Polygon, "", feature.isVisible, DataBasesTools.getDefaultTextSize(), "",
                DataBasesTools.getDefaultTextColor(), DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultInnerColor(),
                DataBasesTools.getDefaultLineWidth(), "", "", lonlat(g.getPart(0)), "", false, "")
            else -> PolylineBean(name, desc, FeatureType.Polyline, "", feature.isVisible, DataBasesTools.getDefaultTextSize(), "",
                DataBasesTools.getDefaultTextColor(), DataBasesTools.getDefaultOuterColor(), DataBasesTools.getDefaultLineWidth(), "", "",
                lonlat((g as? LSJGeoPolyline3D)?.getPart(0)), "", false, "")
        }
        return FeatureItem(bean, columns)
    }

    /** lonlat（"lon,lat[,alt];..."）的各点作为 guid 的节点加入 list */
    fun addGuiPoint(guid: String, lonlat: String, list: ArrayList<GuiPointBean>) {
        // Blank entries are skipped, so a trailing ";" adds nothing. Points are appended to the
        // given list without clearing it. A missing or non-numeric third value becomes altitude
        // 0.0, while the first two must parse. For example, "1,2;3,4,5" adds two points with
        // altitudes 0.0 and 5.0.
        lonlat.split(";").filter { it.isNotBlank() }.forEach { p ->
            val c = p.split(",")
            list.add(GuiPointBean(guid, c[0].toDouble(), c[1].toDouble(), c.getOrNull(2)?.toDoubleOrNull() ?: 0.0, 0f, 0f, 0))
        }
    }

    /**
     * These overloads skip the extra database fields, so the features carry only Name and
     * Dir_Name.
     */
    fun markerToFeature(marker: MarkerBean): LSJFeature = markerToFeature(marker, false, null, null)

    fun polylineToFeature(polylineBean: PolylineBean, guiPointList: List<GuiPointBean>): LSJFeature =
        polylineToFeature(polylineBean, false, guiPointList, null, null)

    fun polygonToFeature(polygonBean: PolygonBean, guiPointList: List<GuiPointBean>): LSJFeature =
        polygonToFeature(polygonBean, false, guiPointList, null, null)

    /** 图标文件对应的图片数据；图标目录中没有时为 null */
    private fun iconData(iconPath: String): ByteArray? =
        DataBasesTools.getIconMap()[iconPath]?.let { BitmapUtil.toBytes(BitmapUtil.drawable2Bitmap(it)) }

    /**
     * Text is white at the given size. Icon data is set only when iconPath is in the icon map;
     * there is no fallback to the default icon as in markerToFeature, and no rotation is set.
     */
    private fun markerStyle(iconPath: String, fontSize: Double): LSJMarkerStyle3D {
        val textStyle = LSJTextStyle()
        textStyle.foreColor = "#FFFFFF"
        textStyle.scale = 1.0
        textStyle.fontSize = fontSize
        textStyle.alignment = EnumAlign.MiddleRight
        val markerStyle = LSJMarkerStyle3D()
        iconData(iconPath)?.let { markerStyle.setIconFileData(it) }
        markerStyle.iconScale = 1.0f
        markerStyle.isIconVisible = true
        markerStyle.textStyle = textStyle
        return markerStyle
    }

    /** 矢量图层点样式（默认图标，文字字号取图层条目） */
    fun createMarkerStyle(item: LayerItemBean?): LSJMarkerStyle3D =
        markerStyle(DataBasesTools.getDefaultIconPath(), (item?.titleSize ?: 15).toDouble())

    /** 单个 shp 点保存的图标与字号 */
    fun createAloneMarkerStyle(bean: ShpAloneFeatureBean): LSJMarkerStyle3D = markerStyle(bean.iconPath, bean.fontSize)

    /**
     * Each fallback (width 1, fixed color) applies when item, or that property, is null.
     */
    fun createPolylineStyle(item: LayerItemBean?): LSJSimpleLineStyle3D {
        val lineStyle = LSJSimpleLineStyle3D()
        lineStyle.lineWidth = (item?.lineWidth ?: 1).toFloat()
        lineStyle.lineColor = item?.lineColor ?: "#8000ff76"
        return lineStyle
    }

    /**
     * The fill falls back to a fixed color when item or fillColor is null; the outline comes from
     * createPolylineStyle with the same item, so it follows the same fallbacks.
     */
    fun createPolygonStyle(item: LayerItemBean?): LSJSimplePolygonStyle3D {
        val polygonStyle = LSJSimplePolygonStyle3D()
        polygonStyle.fillColor = item?.fillColor ?: "A600B0FF"
        polygonStyle.isOutlineVisible = true
        polygonStyle.isFill = true
        polygonStyle.outlineStyle = createPolylineStyle(item)
        return polygonStyle
    }
}
