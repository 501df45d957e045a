/*
 * Builds the export dialog, checks the export limit, shares exported files and writes KMZ
 * archives. exportKmz queries features per type, groups them by parentDir, and turns each group
 * into a folder with one shared style. placemark and style register every icon or attachment they
 * reference in the files map through entryName. The archive is then written as doc.kml followed by
 * each registered file under its entry name. exportDialog and loadingView are object-wide state:
 * showExportDialog sets them and dismissExportDialog clears them.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.ralravo.project.tx_base.service.LoginService
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.ralravo.outerhelper.outerhelper.R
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

    /** 导出弹窗的三种导出与分享，由打开弹窗的页面实现 */
    interface ExportFileListener {
        /**
         * The dialog's CSV button always passes true for followLonlat.
         */
        fun exportCsv(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, dirName: String,
                      featureType: FeatureType, isShare: Boolean, followLonlat: Boolean)
        /**
         * From the dialog, nProjType is 4 when an EPSG code was typed and -1 otherwise; strProj
         * carries the trimmed code.
         */
        fun exportShp(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, isContainFieldClassify: Boolean,
                      showFieldName: String, dirName: String, featureType: FeatureType, isShare: Boolean, isSplit: Boolean,
                      strProj: String, nProjType: Int)
        fun exportKml(isContainAssest: Boolean, isContainColumn: Boolean, isContainClassify: Boolean, isContainFieldClassify: Boolean,
                      showFieldName: String, dirName: String, featureType: FeatureType, isShare: Boolean)
        fun shareFile()
    }

    /**
     * Kept so dismissExportDialog can close the dialog later; each showExportDialog call replaces
     * it.
     */
    private var exportDialog: AlertDialog? = null
    /**
     * Progress view of the latest dialog; after dismissExportDialog it is null, and
     * dismissProgress then does nothing.
     */
    private var loadingView: View? = null

    /**
     * 导出弹窗：附件、属性、分类等选项与 CSV/SHP/KMZ 三个按钮；dirName 为空时导出整个工程。
     * SHP 填了 EPSG 时按该坐标系（投影序号 4），否则为经纬度（-1）。
     */
    fun showExportDialog(activity: Activity, listener: ExportFileListener, isAll: Boolean, dirName: String, featureType: FeatureType,
                         isFeauteLimit: Boolean, isFileSizeLimit: Boolean) {
        val v = View.inflate(activity, R.layout.dialog_export, null)
        // Checkboxes are read at click time, so options changed after the dialog opens are
        // honoured.
        fun checked(id: Int) = v.findViewById<CheckBox>(id).isChecked
        val fieldName = v.findViewById<EditText>(R.id.export_field_name)
        val epsg = v.findViewById<EditText>(R.id.export_epsg)
        loadingView = v.findViewById(R.id.export_progress)
        // Shows the progress view, then calls the listener on the same thread; hiding the view
        // again is left to dismissProgress.
        fun start(export: () -> Unit) {
            loadingView?.visibility = View.VISIBLE
            export()
        }
        v.findViewById<View>(R.id.export_csv).setOnClickListener {
            start { listener.exportCsv(checked(R.id.export_assest), checked(R.id.export_column), checked(R.id.export_classify), dirName,
                featureType, checked(R.id.export_share), true) }
        }
        v.findViewById<View>(R.id.export_shp).setOnClickListener {
            // Trimmed, so a code of only spaces counts as empty. For example, " 4326 " gives
            // strProj "4326" with nProjType 4, while an empty field gives -1.
            val code = epsg.text.toString().trim()
            start { listener.exportShp(checked(R.id.export_assest), checked(R.id.export_column), checked(R.id.export_classify),
                checked(R.id.export_field_classify), fieldName.text.toString(), dirName, featureType, checked(R.id.export_share),
                checked(R.id.export_split), code, if (code.isEmpty()) -1 else 4) }
        }
        v.findViewById<View>(R.id.export_kmz).setOnClickListener {
            start { listener.exportKml(checked(R.id.export_assest), checked(R.id.export_column), checked(R.id.export_classify),
                checked(R.id.export_field_classify), fieldName.text.toString(), dirName, featureType, checked(R.id.export_share)) }
        }
        // The close button only dismisses the dialog; the reference stays in exportDialog until
        // dismissExportDialog clears it.
        exportDialog = AlertDialog.Builder(activity).setTitle("导出").setView(v).setNegativeButton("关闭", null).create().also { it.show() }
    }

    /** 导出限制：非会员（登录服务的会员状态不为 1）两项都受限，结果交给导出弹窗 */
    fun checkExportLimit(context: Context, activity: Activity, dirName: String, type: FeatureType, mode: Int = 1, callback: (Boolean, Boolean) -> Unit) {
        // The login service is looked up by route at call time; when the lookup yields nothing,
        // the user is treated as limited.
        val service = ARouter.getInstance().build("/login/loginservice").navigation() as LoginService?
        val isLimit = service == null || service.getVipStatus(context) != 1
        // Both flags always carry the same value.
        callback(isLimit, isLimit)
    }

    /** 导出结束：收起进度（可在任意线程调用） */
    fun dismissProgress() {
        // post runs the change on the view's UI thread, so worker threads may call this; with no
        // view it does nothing.
        loadingView?.post { loadingView?.visibility = View.GONE }
    }

    fun dismissExportDialog() {
        // The dismiss is posted to the window's decor view so it runs on the UI thread; the
        // references are cleared at once, so a second call does nothing.
        exportDialog?.let { d -> d.window?.decorView?.post { d.dismiss() } }
        exportDialog = null
        loadingView = null
    }

    /** 用其他应用分享导出的文件；导出的是文件夹时分享其中写出的全部文件 */
    fun shareFile(context: Context, path: String) {
        // walkTopDown on a single file yields only that file, so the same code handles a file or a
        // folder export, subfolders included.
        val uris = ArrayList(File(path).walkTopDown().filter { it.isFile }.map {
            FileProvider.getUriForFile(context, "com.ralravo.outerhelper.outerhelper.provider", it) }.toList())
        // Nothing is shared when the path is missing or the folder holds no files.
        if (uris.isEmpty()) return
        // One file goes out as ACTION_SEND with a single stream; several go out as
        // ACTION_SEND_MULTIPLE with the whole list.
        val send = if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        // The read grant lets the chosen app open the provider URIs; NEW_TASK allows starting from
        // a non-activity context.
        context.startActivity(Intent.createChooser(send.setType("*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), "分享")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** 导出进度（附件拷贝的序号），导出弹窗的进度条读取它 */
    @Volatile
    var progress = 0

    fun updateProgress(index: Int) { progress = index }

    /**
     * Call before a new export so the bar starts again from zero.
     */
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
        // An exception anywhere below prints its stack trace and returns "" instead of a path.
        val db = DataBasesTools.getDataBase(context)
        // Maps entry name to source file and is filled by style and placemark through entryName.
        // Insertion order is kept, so zip entries follow the order in which files were first
        // referenced.
        val files = LinkedHashMap<String, File>()
        // Styles of all types and folders collect here and are written once, ahead of the folders.
        val styles = ArrayList<KmlStyleBean>()
        val typeFolders = ArrayList<KmlFolderBean>()
        // A single feature or a single folder limits the query to featureType; a whole-project
        // export walks every FeatureType in declaration order.
        val types = if (isAlone || dirName.isNotEmpty()) listOf(featureType) else FeatureType.values().toList()
        for (type in types) {
            val features: List<FeatureBean> = when (type) {
                // For a single feature the folder filter is blank and guid selects it; otherwise
                // dirName filters and guid is blank. GeoGui falls through to queryPolyline with
                // its own type.
                FeatureType.Marker -> db.queryMarker(if (isAlone) "" else dirName, if (isAlone) guid else "", type, false)
                FeatureType.Polygon -> db.queryPolygon(if (isAlone) "" else dirName, if (isAlone) guid else "", type, false)
                else -> db.queryPolyline(if (isAlone) "" else dirName, if (isAlone) guid else "", type, false)
            }
            // Types with no features produce no folder in the KML.
            if (features.isEmpty()) continue
            val dirs = ArrayList<KmlDirBean>()
            // groupBy keeps the order in which each parentDir first appears.
            for ((dir, list) in features.groupBy { it.parentDir }) {
                // Style ids join type and folder, e.g. Marker_Roads, so one folder name under two
                // types gets two separate styles.
                val styleId = type.name + "_" + dir
                // When the folder has no style row, the group's first feature supplies the style.
                styles.add(style(styleId, type, db.queryDirInfoByNameType(dir, type).firstOrNull(), list[0], files))
                val index = TableAndColumnHelper.getDirIndexInfo(context, dir, type, db).firstOrNull()
                // Attributes are added only when asked for and when the folder has an index row;
                // otherwise columns stays null and placemark skips them.
                val columns = if (isContainColumn && index != null)
                    TableAndColumnHelper.getColumnIndexInfo(context, index.customColumn, "", db) else null
                dirs.add(KmlDirBean().apply {
                    setName(dir)
                    setKmlPlaceBeans(list.map { placemark(context, db, it, type, styleId, columns, index?.customInfoName, isContainAssest, files) })
                })
            }
            typeFolders.add(KmlFolderBean().apply {
                // Folder labels read point, line and polygon; the else branch, GeoGui, is labelled
                // as a track.
                setName(when (type) { FeatureType.Marker -> "点"; FeatureType.Polyline -> "线"; FeatureType.Polygon -> "面"; else -> "轨迹" })
                setKmlDirBean(dirs)
            })
        }
        // The project name is the database file name without its extension; it titles the document
        // and names a whole-project archive.
        val projectName = File(DataBasesTools.getCurrentDbPath()).nameWithoutExtension
        val kml = KmlProjectBean().apply {
            setXmlns("http://www.opengis.net/kml/2.2")
            setGx("http://www.google.com/kml/ext/2.2")
            setKmlBean(KmlBean().apply { setProjectName(projectName); setKmlStyleBeans(styles); setKmlFolderBean(typeFolders) })
        }
        // processAnnotations lets the annotations on the beans decide element and attribute names.
        val xStream = XStream().apply { processAnnotations(KmlProjectBean::class.java) }
        // File name precedence: factor for a single feature, then dirName, then the project name.
        // For example, dirName "Roads" gives Roads.kmz under the base path.
        val out = File(DataBasesTools.getBasePath(), (if (isAlone) factor else if (dirName.isNotEmpty()) dirName else projectName) + ".kmz")
        // use closes the zip, and the file stream with it, even when writing fails.
        ZipOutputStream(FileOutputStream(out)).use { zip ->
            zip.putNextEntry(ZipEntry("doc.kml"))
            // XStream output carries no XML declaration, so one is prefixed; toByteArray encodes
            // as UTF-8 to match it.
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xStream.toXML(kml)).toByteArray())
            // Each registered file is streamed into its own entry; a file that cannot be read here
            // throws, and the whole export returns "".
            for ((name, file) in files) { zip.putNextEntry(ZipEntry(name)); file.inputStream().use { it.copyTo(zip) } }
        }
        out.path
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

    /**
     * Builds one Placemark: name, style link, visibility, a description with attribute and
     * attachment lines, and the geometry chosen by type.
     */
    private fun placemark(
        context: Context, db: DataBasesTools, f: FeatureBean, type: FeatureType, styleId: String,
        columns: ArrayList<com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean>?, table: String?,
        isContainAssest: Boolean, files: LinkedHashMap<String, File>
    ) = KmlPlaceBean().apply {
        setName(f.name)
        // The leading # points the url at a style inside this document, whose id exportKmz built.
        setStyleUrl("#$styleId")
        setVisibility(if (f.visible) 1 else 0)
        // The description grows line by line: first the feature description, then "name: value"
        // per attribute, then one line per attachment entry name.
        val text = StringBuilder(f.description)
        if (columns != null && table != null)
            TableAndColumnHelper.getColumnDataInfo(context, table, f.guid, columns, db).forEach { (k, v) -> text.append("\n$k: $v") }
        // assest_path holds paths separated by ';'. Pieces that are not existing files are
        // dropped, empty ones included. Each kept file is registered for the zip, and its entry
        // name is written into the description.
        if (isContainAssest) f.assest_path.split(";").map { File(it) }.filter { it.isFile }.forEach {
            val entry = entryName(files, it)
            text.append("\n" + entry)
        }
        setDescription(text.toString())
        // Stored points of this feature; lines, polygons and tracks use them, markers do not.
        val points = db.queryGuiPoint(f.guid)
        // A polygon ring is closed by repeating the first point, but only when there are at least
        // three points, e.g. A,B,C becomes A,B,C,A. Each point is written as lon,lat,alt, with
        // spaces between points.
        fun coords(ring: Boolean) = (if (ring && points.size > 2) points + points[0] else points)
            .joinToString(" ") { "${it.lontitude},${it.latitude},${it.altitude}" }
        when (type) {
            FeatureType.Marker -> setKmlCoordinatesBean(KmlMarkerBean().apply {
                // The marker position comes from lonlat text in "lon,lat" form, and altitude falls
                // back to 0.0 when it is not a number. A lonlat with fewer than two parts throws,
                // which ends the export with "".
                val p = f.lonlat.split(",")
                setCoordinates(p[0].trim() + "," + p[1].trim() + "," + ((f as MarkerBean).altitude.toDoubleOrNull() ?: 0.0))
            })
            FeatureType.Polyline -> setKmlLineBean(KmlLineBean().apply { setCoordinates(coords(false)) })
            FeatureType.Polygon -> setKmlGonBean(KmlGonBean().apply {
                setKmlOuterBoundaryIs(KmlOuterBoundaryIs().apply { setLinearRing(KmlLinearRing().apply { setCoordinates(coords(true)) }) })
            })
            // Tracks are written as gx:Track: one when per point as a UTC time, and one coord per
            // point as lon lat alt, in the same order.
            FeatureType.GeoGui -> setKmlGxTrack(KmlGxTrack().apply {
                // Locale.US keeps the digits ASCII; the UTC zone matches the literal Z suffix.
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
        // This id must equal the target of the styleUrl that placemark writes.
        setId(id)
        when (type) {
            // Icon scale is fixed at 1.0; the href is set only when the icon path is an existing
            // file, otherwise the style has no icon.
            FeatureType.Marker -> setKmlIconStyleBean(KmlIconStyleBean().apply {
                setScale(1.0)
                // The folder's icon wins; without a folder row, the group's first marker icon is
                // used.
                val icon = File(dir?.iconPath ?: (f as MarkerBean).iconPath)
                if (icon.isFile) {
                    val entry = entryName(files, icon)
                    setKmlIconBean(KmlIconBean().apply { setHref(entry) })
                }
            })
            FeatureType.Polygon -> {
                // Folder colours and width take precedence, each falling back on its own to the
                // first feature's values.
                val g = f as PolygonBean
                setKmlLineStyle(KmlLineStyle().apply { setColor(kmlColor(dir?.outerColor ?: g.outerColor)); setWidth((dir?.lineWidth ?: g.lineWidth).toDouble()) })
                setKmlPolyStyle(KmlPolyStyle().apply { setColor(kmlColor(dir?.innerColor ?: g.innerColor)) })
            }
            else -> {
                // Every type other than Marker and Polygon, GeoGui included, is styled as a line
                // from a PolylineBean.
                val l = f as PolylineBean
                setKmlLineStyle(KmlLineStyle().apply { setColor(kmlColor(dir?.outerColor ?: l.outerColor)); setWidth((dir?.lineWidth ?: l.lineWidth).toDouble()) })
            }
        }
    }

    /** #RRGGBB / #AARRGGBB -> KML 的 aabbggrr */
    private fun kmlColor(c: String): String {
        // Six hex digits get an opaque ff alpha, then AARRGGBB is reordered to aabbggrr. For
        // example, #FF8000 becomes ffff8000, then ff0080ff.
        val h = c.removePrefix("#").let { if (it.length == 6) "ff$it" else it }
        // Any other length becomes opaque white.
        if (h.length != 8) return "ffffffff"
        return (h.substring(0, 2) + h.substring(6, 8) + h.substring(4, 6) + h.substring(2, 4)).lowercase()
    }

    /** files/ 下的条目名，记入 files；与已有的不同文件同名时放入 files/序号/ 下 */
    private fun entryName(files: LinkedHashMap<String, File>, file: File): String {
        // A file already registered keeps its name. A different file with the same name moves to
        // files/1/, files/2/ and so on, e.g. two distinct a.png files give files/a.png and
        // files/1/a.png.
        var name = "files/" + file.name
        var i = 1
        while (files[name].let { it != null && it.absolutePath != file.absolutePath }) name = "files/" + i++ + "/" + file.name
        // Registering the file here is what later puts it into the zip.
        files[name] = file
        return name
    }
}

