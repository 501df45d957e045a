/*
 * Reads vector features from a KML or KMZ file and converts each into a marker, polyline or
 * polygon bean, keeping its attribute fields in a shared list. It then asks the user for a folder
 * name and writes everything to the database. initAnalysis must run before loadKmlFile, because
 * the toasts, the dialog and the database lookup all dereference mContext with !!. Control runs
 * from loadKmlFile through kmlAnalysis, which fills featureItems and opens the dialog;
 * onCreateDirConfirm checks the name, and saveFeatures drains the list. Problems found before
 * parsing go to analysisCallback, and later ones appear as toasts.
 */
package com.ralravo.outerhelper.outerhelper.extendfuction

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.SolneVia.Globe.EnumGeometryType
import com.SolneVia.Globe.LSJDataStorageUtility
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJUtility
import com.ralravo.outerhelper.outerhelper.beans.ColumnAddBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.RefreshDataSource
import com.ralravo.outerhelper.outerhelper.databases.CsvImport
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.pathplan.FeatureConverter
import com.ralravo.outerhelper.outerhelper.pathplan.forEach
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import databases.DataBasesTools
import java.io.File
import java.util.UUID
import org.greenrobot.eventbus.EventBus

object KmlAnalysisUtil {
    /**
     * Receives only failures found before parsing: a missing file or an unsupported extension.
     */
    interface VectorAnalysisCallback {
        fun onError(message: String)
    }

    var analysisCallback: VectorAnalysisCallback? = null
    var mContext: Context? = null
    /** 读到的要素及其字段，建好文件夹后存入 */
    private val featureItems = ArrayList<FeatureConverter.FeatureItem>()

    /**
     * The OK handler leaves the dialog open when the name is rejected and dismisses it only after
     * saving, while Cancel just dismisses it and leaves featureItems filled.
     */
    private fun createDirDialog(db: DataBasesTools) {
        val inputDialog = SingleInputDialog.create(mContext)
        inputDialog.apply {
            setEditTitle("新建文件夹名称:")
            setEditHint("文件夹名称")
            setTitleText("新建文件夹")
            setOkButton("确定") { dialog, which ->
                onCreateDirConfirm(inputDialog, db, dialog, which)
            }
            setCancelButton("取消") { dialog, which ->
                onCreateDirCancel(dialog, which)
            }
            show()
        }
    }

    private fun onCreateDirConfirm(
        inputDialog: SingleInputDialog,
        db: DataBasesTools,
        dialog: DialogInterface,
        which: Int
    ) {
        val name = inputDialog.editText.text.toString()
        val chars = name.toCharArray()
        if (name.isNotEmpty()) {
            //验证当前路径是否已存在同名的文件夹
            val pathInfo = db.queryAllDirInfo()
            val infoBean = pathInfo.find {
                it.name == name
            }
            if (infoBean == null) {
                if (TextInputFilters.isAllValid(chars) || TextInputFilters.containsSpecialChar(chars)) {
                    Toast.makeText(mContext!!, "不支持特殊字符及第三方表情", Toast.LENGTH_LONG)
                        .show()
                } else {
                    saveFeatures(db, name)
                    dialog.dismiss()
                }
            } else {
                //此处执行提示用户存在相同的路径
                Toast.makeText(mContext!!, "已存在同名文件夹", Toast.LENGTH_LONG)
                    .show()
            }
        } else {
            Toast.makeText(mContext!!, "文件夹名称不能为空", Toast.LENGTH_LONG)
                .show()
        }
    }

    /** 各类型的要素存进名为 name 的文件夹（每类一个），字段成为文件夹的自定义字段 */
    private fun saveFeatures(db: DataBasesTools, name: String) {
        // Grouping by bean type gives each type its own folder under the same name; for example, 3
        // markers and 2 polygons lead to two createDir calls.
        for ((type, items) in featureItems.groupBy { it.bean.type }) {
            val index = CsvImport.createDir(db, name, type)
            // Field names are combined across the group in first-seen order, and a feature that
            // lacks a field gets an empty string for it further down.
            val keys = items.flatMap { it.columnMap.keys }.distinct()
            // Field names map to positional TEXT columns, so keys [name, height] become A_0=name
            // and A_1=height.
            db.addNewColumnTransaction(index.customInfoName, index.customColumn, keys.mapIndexed { i, k -> ColumnAddBean("A_$i", k, "TEXT", "", i) })
            val points = ArrayList<GuiPointBean>()
            items.forEach { item ->
                val bean = item.bean.apply { parentDir = name; guid = UUID.randomUUID().toString() }
                when (bean) {
                    is MarkerBean -> db.saveMarker(bean)
                    is PolygonBean -> db.insertPolygon(bean)
                    else -> db.insertPolyline(bean as PolylineBean, true)
                }
                // Vertices of lines and polygons are collected here and saved in a single
                // transaction after the loop.
                if (bean !is MarkerBean) FeatureConverter.addGuiPoint(bean.guid, bean.lonlat, points)
                TableAndColumnHelper.setColumnInfoBatch(mContext!!, index.customInfoName,
                    HashMap<String, Any>(keys.indices.associate { "A_$it" to (item.columnMap[keys[it]] ?: "") }), bean.guid, db)
            }
            db.saveGuiPointInfoTransaction(points)
        }
        // The list is cleared only after every group has been written, so a later confirm does not
        // save the same features again.
        featureItems.clear()
        // 地图刷新要素
        EventBus.getDefault().postSticky(RefreshDataSource(1))
    }

    private fun onCreateDirCancel(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }


    /**
     * Each converter appends the full item, bean plus fields, to featureItems and returns only the
     * bean, which the caller uses for counting.
     */
    private fun feature2Line(feature: LSJFeature): PolylineBean =
        FeatureConverter.convert(feature, true).also { featureItems.add(it) }.bean as PolylineBean

    private fun feature2Marker(feature: LSJFeature): MarkerBean =
        FeatureConverter.convert(feature, true).also { featureItems.add(it) }.bean as MarkerBean

    private fun feature2Polygon(feature: LSJFeature): PolygonBean =
        FeatureConverter.convert(feature, true).also { featureItems.add(it) }.bean as PolygonBean

    /**
     * 处理Kml文件
     */
    private fun kmlAnalysis(path :String) {
        val features = LSJDataStorageUtility.loadFeatures(path)
        // Clears features left over from an earlier file whose dialog was cancelled.
        featureItems.clear()
        val markerList = ArrayList<MarkerBean>();
        val lineList = ArrayList<PolylineBean>();
        val polygonList = ArrayList<PolygonBean>();

        features.forEach {
            // Any geometry type other than a 3D polyline or a 3D polygon is treated as a marker.
            when (it.geometry.type) {
                EnumGeometryType.GeoMarker -> markerList.add(feature2Marker(it))
                EnumGeometryType.GeoPolyline3D -> lineList.add(feature2Line(it))
                EnumGeometryType.GeoPolygon3D -> polygonList.add(feature2Polygon(it))
                else -> markerList.add(feature2Marker(it))
            }
        }
        // The counts are shown before the naming dialog appears; for example, 5 markers, 2 lines
        // and 1 polygon produce counts of 5, 2 and 1.
        val msg = "当前点要素数量：${markerList.size}," + "线要素数量:${lineList.size}，" +
                "面要素数量：${polygonList.size}"
        Toast.makeText(mContext!!, msg, Toast.LENGTH_LONG).show()
        createDirDialog(DataBasesTools.getDataBase(mContext!!))
    }

    private fun kmzAnalysii(path: String) {
        LSJUtility.getKMZFileTempDir(path)
        // kmz 与 kml 一样由 loadFeatures 读出
        kmlAnalysis(path)
    }

    /**
     * The context stays in this singleton and is used by every later toast, dialog and database
     * call.
     */
    fun initAnalysis(context: Context) {
        mContext = context
    }

    /**
     * 外部调用方法，分析文件
     */
    fun loadKmlFile(path: String) {
        if (!File(path).exists()) {
            analysisCallback?.onError("File Not Found");
            return
        }
        // The extension check ignores case, so a file ending in ".KMZ" also takes the KMZ branch.
        if (path.endsWith(".kml", true)) {
            kmlAnalysis(path);
        } else if (path.endsWith(".kmz", true)) {
            kmzAnalysii(path)
        } else {
            analysisCallback?.onError("Can't Analysis This File");
        }
    }


    /**
     * 设置回调
     */
    fun setCallback(callback: VectorAnalysisCallback) {
        // Replaces any earlier callback, since only one listener is kept.
        analysisCallback = callback;
    }

}
