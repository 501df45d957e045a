package com.ralravo.outerhelper.outerhelper.extendfuction

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.SolneVia.Globe.EnumGeometryType
import com.SolneVia.Globe.LSJDataStorageUtility
import com.SolneVia.Globe.LSJFeature
import com.SolneVia.Globe.LSJUtility
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.common.GlobalActions
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import databases.DataBasesTools
import java.io.File

/**
 * Both fields live in this singleton, so the last initAnalysis or setCallback call applies to
 * every caller.
 */
object KmlAnalysisUtil {
    var analysisCallback: VectorAnalysisCallback? = null
    var mContext: Context? = null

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
            // Names are compared exactly, so "A" and "a" count as different folders.
            val infoBean = pathInfo.find {
                it.name == name
            }
            if (infoBean == null) {
                if (TextInputFilters.isAllValid(chars) || TextInputFilters.containsSpecialChar(chars)) {
                    Toast.makeText(mContext!!, "不支持特殊字符及第三方表情", Toast.LENGTH_LONG)
                        .show()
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

    private fun onCreateDirCancel(dialog: DialogInterface, which: Int) {
        // Cancelling only closes the dialog and writes nothing to db.
        dialog.dismiss()
    }


    /**
     * The cast throws ClassCastException when the converter returns something other than a
     * PolylineBean; the two helpers below behave the same way for their types.
     */
    private fun feature2Line(feature: LSJFeature): PolylineBean =
        FeatureConverter.convert(feature).result() as PolylineBean

    private fun feature2Marker(feature: LSJFeature): MarkerBean =
        FeatureConverter.convert(feature).result() as MarkerBean

    private fun feature2Polygon(feature: LSJFeature): PolygonBean =
        FeatureConverter.convert(feature).result() as PolygonBean

    /**
     * 处理Kml文件
     */
    private fun kmlAnalysis(path :String) {
        val features = LSJDataStorageUtility.loadFeatures(path)
        val markerList = ArrayList<MarkerBean>();
        val lineList = ArrayList<PolylineBean>();
        val polygonList = ArrayList<PolygonBean>();

        features.forEach {
            // Any geometry other than the three matched types also goes through feature2Marker and
            // is counted as a point.
            when (it.geometry.type) {
                EnumGeometryType.GeoMarker -> markerList.add(feature2Marker(it))
                EnumGeometryType.GeoPolyline3D -> lineList.add(feature2Line(it))
                EnumGeometryType.GeoPolygon3D -> polygonList.add(feature2Polygon(it))
                else -> markerList.add(feature2Marker(it))
            }
        }
        val msg = "当前点要素数量：${markerList.size}," + "线要素数量:${lineList.size}，" +
                "面要素数量：${polygonList.size}"
        // mContext must already be set by initAnalysis, or the !! throws NullPointerException; the
        // same holds for every Toast in this object.
        GlobalActions.perform(mContext!!)
    }

    private fun kmzAnalysii(path: String) {
        LSJUtility.getKMZFileTempDir(path)
    }

    fun initAnalysis(context: Context) {
        mContext = context
    }

    /**
     * 外部调用方法，分析文件
     */
    fun loadKmlFile(path: String) {
        // A missing file is reported through the callback, and the method returns before the
        // extension check.
        if (!File(path).exists()) {
            analysisCallback?.onError("File Not Found");
            return
        }
        // The extension match ignores case, so "A.KML" is treated as KML.
        if (path.endsWith(".kml", true)) {
            kmlAnalysis(path);
        } else if (path.endsWith(".kmz", true)) {
            kmzAnalysii(path)
        } else {
            // With no callback registered, missing and unsupported files produce no report at all.
            analysisCallback?.onError("Can't Analysis This File");
        }
    }


    /**
     * 设置回调
     */
    fun setCallback(callback: VectorAnalysisCallback) {
        analysisCallback = callback;
    }

}
