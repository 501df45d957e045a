package com.ralravo.outerhelper.outerhelper.databases

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.project.tx_base.service.LoginService
import com.ralravo.outerhelper.outerhelper.beans.FeatureBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.attribute.*
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir.KmlDirBean
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir.KmlIconStyleBean
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir.KmlLineStyle
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.dir.KmlPolyStyle
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.factor.KmlPlaceBean
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.project.KmlBean
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.project.KmlProjectBean
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.type.KmlFolderBean
import com.ralravo.outerhelper.outerhelper.beans.kmlbeans.type.KmlStyleBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.thoughtworks.xstream.XStream
import databases.DataBasesTools
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * KMZ 导出：doc.kml（按类型、文件夹分层的 Placemark 与每个文件夹的样式）与 files/ 下的图标和附件。
 */
object ExportKml {

    /** 导出进度（附件拷贝的序号），导出弹窗的进度条读取它 */
    @Volatile
    var progress = 0

    fun updateProgress(index: Int) { progress = index }

    fun resetProgress() { progress = 0 }

    /**
     * isAlone 时只导出 guid 指定的一个要素（文件名为 factor）；dirName 为空时导出整个工程，否则导出该文件夹。
     * 返回 kmz 路径，失败返回 ""。
     */
    fun exportKmz(
        context: Context, isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean,
        isContainFieldClassify: Boolean, showFieldName: String, isAlone: Boolean, dirName: String,
        factor: String, guid: String, featureType: FeatureType
    ): String = try {
        val db = DataBasesTools.getDataBase(context)
        val files = LinkedHashMap<String, File>()
        val styles = ArrayList<KmlStyleBean>()
        val typeFolders = ArrayList<KmlFolderBean>()
        val types = if (isAlone || dirName.isNotEmpty()) listOf(featureType) else FeatureType.values().toList()
        for (type in types) {
            val features: List<FeatureBean> = when (type) {
                FeatureType.Marker -> db.queryMarker(if (isAlone) "" else dirName, if (isAlone) guid else "", type, false)
                FeatureType.Polygon -> db.queryPolygon(if (isAlone) "" else dirName, if (isAlone) guid else "", type, false)
                else -> db.queryPolyline(if (isAlone) "" else dirName, if (isAlone) guid else "", type, false)
            }
            if (features.isEmpty()) continue
            val dirs = ArrayList<KmlDirBean>()
            for ((dir, list) in features.groupBy { it.parentDir }) {
                val styleId = type.name + "_" + dir
                styles.add(style(styleId, type, db.queryDirInfoByNameType(dir, type).firstOrNull(), list[0], files))
                val index = TableAndColumnHelper.getDirIndexInfo(context, dir, type, db).firstOrNull()
                val columns = if (isContainColumn && index != null)
                    TableAndColumnHelper.getColumnIndexInfo(context, index.customColumn, "", db) else null
                dirs.add(KmlDirBean().apply {
                    setName(dir)
                    setKmlPlaceBeans(list.map { placemark(context, db, it, type, styleId, columns, index?.customInfoName, isContainAssest, files) })
                })
            }
            typeFolders.add(KmlFolderBean().apply {
                setName(when (type) { FeatureType.Marker -> "点"; FeatureType.Polyline -> "线"; FeatureType.Polygon -> "面"; else -> "轨迹" })
                setKmlDirBean(dirs)
            })
        }
        val projectName = File(DataBasesTools.getCurrentDbPath()).nameWithoutExtension
        val kml = KmlProjectBean().apply {
            setXmlns("http://www.opengis.net/kml/2.2")
            setGx("http://www.google.com/kml/ext/2.2")
            setKmlBean(KmlBean().apply { setProjectName(projectName); setKmlStyleBeans(styles); setKmlFolderBean(typeFolders) })
        }
        val xStream = XStream().apply { processAnnotations(KmlProjectBean::class.java) }
        val out = File(DataBasesTools.getBasePath(), (if (isAlone) factor else if (dirName.isNotEmpty()) dirName else projectName) + ".kmz")
        ZipOutputStream(FileOutputStream(out)).use { zip ->
            zip.putNextEntry(ZipEntry("doc.kml"))
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xStream.toXML(kml)).toByteArray())
            for ((name, file) in files) { zip.putNextEntry(ZipEntry(name)); file.inputStream().use { it.copyTo(zip) } }
        }
        out.path
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    private fun placemark(
        context: Context, db: DataBasesTools, f: FeatureBean, type: FeatureType, styleId: String,
        columns: ArrayList<com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean>?, table: String?,
        isContainAssest: Boolean, files: LinkedHashMap<String, File>
    ) = KmlPlaceBean().apply {
        setName(f.name)
        setStyleUrl("#$styleId")
        setVisibility(if (f.visible) 1 else 0)
        val text = StringBuilder(f.description)
        if (columns != null && table != null)
            TableAndColumnHelper.getColumnDataInfo(context, table, f.guid, columns, db).forEach { (k, v) -> text.append("\n$k: $v") }
        if (isContainAssest) f.assest_path.split(";").map { File(it) }.filter { it.isFile }.forEach {
            files["files/" + it.name] = it
            text.append("\nfiles/" + it.name)
        }
        setDescription(text.toString())
        val points = db.queryGuiPoint(f.guid)
        fun coords(ring: Boolean) = (if (ring && points.size > 2) points + points[0] else points)
            .joinToString(" ") { "${it.lontitude},${it.latitude},${it.altitude}" }
        when (type) {
            FeatureType.Marker -> setKmlCoordinatesBean(KmlMarkerBean().apply {
                val p = f.lonlat.split(",")
                setCoordinates(p[0].trim() + "," + p[1].trim() + "," + ((f as MarkerBean).altitude.toDoubleOrNull() ?: 0.0))
            })
            FeatureType.Polyline -> setKmlLineBean(KmlLineBean().apply { setCoordinates(coords(false)) })
            FeatureType.Polygon -> setKmlGonBean(KmlGonBean().apply {
                setKmlOuterBoundaryIs(KmlOuterBoundaryIs().apply { setLinearRing(KmlLinearRing().apply { setCoordinates(coords(true)) }) })
            })
            FeatureType.GeoGui -> setKmlGxTrack(KmlGxTrack().apply {
                val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                setWhen(points.map { iso.format(Date(it.time)) })
                setCoord(points.map { "${it.lontitude} ${it.latitude} ${it.altitude}" })
            })
        }
    }

    /** 文件夹样式（无则取要素自身的样式）；图标随包写入 files/ */
    private fun style(
        id: String, type: FeatureType, dir: com.ralravo.outerhelper.outerhelper.beans.DirInfoBean?, f: FeatureBean,
        files: LinkedHashMap<String, File>
    ) = KmlStyleBean().apply {
        setId(id)
        when (type) {
            FeatureType.Marker -> setKmlIconStyleBean(KmlIconStyleBean().apply {
                setScale(1.0)
                val icon = File(dir?.iconPath ?: (f as MarkerBean).iconPath)
                if (icon.isFile) {
                    files["files/" + icon.name] = icon
                    setKmlIconBean(KmlIconBean().apply { setHref("files/" + icon.name) })
                }
            })
            FeatureType.Polygon -> {
                val g = f as PolygonBean
                setKmlLineStyle(KmlLineStyle().apply { setColor(kmlColor(dir?.outerColor ?: g.outerColor)); setWidth((dir?.lineWidth ?: g.lineWidth).toDouble()) })
                setKmlPolyStyle(KmlPolyStyle().apply { setColor(kmlColor(dir?.innerColor ?: g.innerColor)) })
            }
            else -> {
                val l = f as PolylineBean
                setKmlLineStyle(KmlLineStyle().apply { setColor(kmlColor(dir?.outerColor ?: l.outerColor)); setWidth((dir?.lineWidth ?: l.lineWidth).toDouble()) })
            }
        }
    }

    /** #RRGGBB / #AARRGGBB -> KML 的 aabbggrr */
    private fun kmlColor(c: String): String {
        val h = c.removePrefix("#").let { if (it.length == 6) "ff$it" else it }
        if (h.length != 8) return "ffffffff"
        return (h.substring(0, 2) + h.substring(6, 8) + h.substring(4, 6) + h.substring(2, 4)).lowercase()
    }

    /** 导出弹窗选好格式后由宿主页面导出 */
    interface ExportFileListener {
        fun exportCsv(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, dirName: String, featureType: FeatureType, isShare: Boolean, followLonlat: Boolean)
        fun exportShp(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, isContainFieldClassify: Boolean, showFieldName: String, dirName: String, featureType: FeatureType, isShare: Boolean, isSplit: Boolean, strProj: String, nProjType: Int)
        fun exportKml(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, isContainFieldClassify: Boolean, showFieldName: String, dirName: String, featureType: FeatureType, isShare: Boolean)
        fun shareFile()
    }

    private var exportDialog: AlertDialog? = null
    private var loadingDialog: AlertDialog? = null

    /** 导出限制：非会员（登录服务的会员状态不为 1）不导出附件 */
    fun checkExportLimit(context: Context, activity: Activity, dirName: String, type: FeatureType, mode: Int = 1, callback: (Boolean, Boolean) -> Unit) {
        val service = ARouter.getInstance().build("/login/loginservice").navigation() as LoginService?
        val isLimit = service == null || service.getVipStatus(context) != 1
        callback(isLimit, isLimit)
    }

    /** 选择导出格式（CSV/SHP/KMZ）与附件、字段、分享；确定后交给 activity（ExportFileListener） */
    fun showExportDialog(context: Context, activity: Activity, isAll: Boolean, dirName: String, type: FeatureType, isFeauteLimit: Boolean, isFileSizeLimit: Boolean) {
        val listener = activity as? ExportFileListener ?: return
        val v = View.inflate(activity, R.layout.dialog_export_files, null)
        val assets = v.findViewById<CheckBox>(R.id.export_assets)
        if (isFileSizeLimit) {
            assets.isEnabled = false
            assets.text = context.getString(R.string.export_assets_vip)
        }
        exportDialog = AlertDialog.Builder(activity).setView(v).create()
        v.findViewById<View>(R.id.tvCancel).setOnClickListener { dismissExportDialog() }
        v.findViewById<View>(R.id.tvOK).setOnClickListener {
            val withAssets = assets.isChecked && !isFileSizeLimit
            val withColumns = v.findViewById<CheckBox>(R.id.export_columns).isChecked
            val share = v.findViewById<CheckBox>(R.id.export_share).isChecked
            loadingDialog = AlertDialog.Builder(activity).setView(ProgressBar(activity)).setCancelable(false).show()
            when {
                v.findViewById<RadioButton>(R.id.export_shp).isChecked ->
                    listener.exportShp(withAssets, withColumns, false, false, "", dirName, type, share, false, "", -1)
                v.findViewById<RadioButton>(R.id.export_kmz).isChecked ->
                    listener.exportKml(withAssets, withColumns, false, false, "", dirName, type, share)
                else -> listener.exportCsv(withAssets, withColumns, false, dirName, type, share, false)
            }
        }
        exportDialog!!.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun dismissExportDialog() {
        exportDialog?.dismiss()
        exportDialog = null
    }

    /** 以系统分享发送导出的文件 */
    fun shareFile(context: Context, path: String) {
        try {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(path))
            val intent = Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Toast.makeText(context, "文件无效，无法分享", Toast.LENGTH_SHORT).show()
        }
    }
}

