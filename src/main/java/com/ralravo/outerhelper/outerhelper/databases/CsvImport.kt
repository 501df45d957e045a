/*
 * Shows a modal dialog that maps the columns of an already parsed table onto a feature's name,
 * note and coordinates. A background coroutine then either turns every row into a marker, polyline
 * or polygon in the chosen folder, or registers the whole table as that folder's ledger. The
 * dialog's views live in this object's nullable fields: showCsvImportDialog fills them and
 * resetDialogState clears them, so the type-spinner listener and the coroutine helpers reach them
 * through the object. The shared csvList holds the latest import's features and is posted over
 * EventBus after a feature import. Results go back through CsvImportListener when the host
 * activity implements it; otherwise the importing flag is cleared directly.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.app.Activity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ralravo.outerhelper.outerhelper.R
import com.ralravo.outerhelper.outerhelper.beans.*
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools
import java.io.File
import java.util.UUID
import jxl.Sheet
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

object CsvImport {

    /** 导入结果回调，由打开导入弹窗的页面实现 */
    interface CsvImportListener {
        fun importCsv(featureType: FeatureType)
        fun importError(featureType: FeatureType, error: String)
        fun importXls(sheet: Sheet, csvList: ArrayList<XlsBean>)
    }

    /**
     * The order must match the type spinner positions, because onItemSelected and the save handler
     * index this list by selectedItemPosition and then map the label through callParseFeatureType.
     */
    val typeList = arrayListOf("点", "线", "面")
    /** 本次导入的要素 */
    val csvList = ArrayList<FeatureBean>()
    /**
     * Both ledger lists are only cleared, at the start of each ledger replacement in
     * deleteStandDir; nothing shown here adds to them.
     */
    val standBookList = ArrayList<StandBookBean>()
    val standBookIndexList = ArrayList<StandBookIndexBean>()
    /**
     * The view fields below are set by showCsvImportDialog and nulled by resetDialogState.
     * ImportCsvDialogItemListener dereferences addDirTextView and lonTextView with !!, so it must
     * only fire while a dialog is open.
     */
    var nameSpinner: Spinner? = null
    var typeSpinner: Spinner? = null
    var descSpinner: Spinner? = null
    var lonSpinner: Spinner? = null
    var latSpinner: Spinner? = null
    var altSpinner: Spinner? = null
    var dirSpinner: Spinner? = null
    var csvRadioButton: RadioButton? = null
    var bookRadioButton: RadioButton? = null
    var cancelTextView: TextView? = null
    var saveTextView: TextView? = null
    var addDirTextView: TextView? = null
    var lonTextView: TextView? = null
    var progressBar: ProgressBar? = null
    var exportLayout: LinearLayout? = null
    var dialog: AlertDialog? = null

    /**
     * Builds but does not show the dialog; it cannot be dismissed by back or an outside touch, so
     * the caller must dismiss it.
     */
    fun showLoadingDialog(activity: Activity, message: String): AlertDialog =
        AlertDialog.Builder(activity).setMessage(message).setCancelable(false).create()

    /**
     * Used when the host is not a CsvImportListener, so the importing flag is still cleared and
     * the view references dropped.
     */
    fun resetImport() {
        DataBasesTools.setImporting(false)
        resetDialogState()
    }

    private fun resetDialogState() {
        nameSpinner = null; typeSpinner = null; descSpinner = null; lonSpinner = null; latSpinner = null
        altSpinner = null; dirSpinner = null; csvRadioButton = null; bookRadioButton = null; cancelTextView = null
        saveTextView = null; addDirTextView = null; lonTextView = null; progressBar = null; exportLayout = null; dialog = null
    }

    /**
     * Touches only the save and cancel buttons; disableClick toggles every control.
     */
    private fun setPress(enabled: Boolean) {
        saveTextView?.isEnabled = enabled
        cancelTextView?.isEnabled = enabled
    }

    /**
     * Any label other than the line or polygon label maps to Marker. For example, position 2 of
     * typeList gives Polygon.
     */
    fun callParseFeatureType(typeName: String) = when (typeName) {
        "线" -> FeatureType.Polyline
        "面" -> FeatureType.Polygon
        else -> FeatureType.Marker
    }

    /** 目录下拉框：所选类型的文件夹 */
    fun callInitDirSpinner(
        activity: Activity, rowType: FeatureType, spinner: Spinner?, dataBasesTools: DataBasesTools,
        standDao: StandBookIndexDao, tvAddDir: TextView, isCsv: Boolean
    ) {
        // Only rowType and the spinner are used here. Refilling resets the selection to the first
        // folder, and an empty folder list leaves selectedItem null, which the save handler
        // reports.
        spinner?.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item,
            dataBasesTools.queryDirInfoByType(rowType).map { it.name })
    }

    /** 点按经度、纬度、海拔三列；线和面的坐标在一列（lon lat alt;...） */
    fun callUpdateCsvLayState(rowType: FeatureType, tvLon: TextView, latLayout: LinearLayout, altLayout: LinearLayout) {
        // A marker reads longitude, latitude and altitude from three columns. Lines and polygons
        // read every vertex from the longitude column, so its label changes and the other two rows
        // are hidden.
        val isMarker = rowType == FeatureType.Marker
        tvLon.text = if (isMarker) "经度" else "坐标"
        latLayout.visibility = if (isMarker) View.VISIBLE else View.GONE
        altLayout.visibility = latLayout.visibility
    }

    /**
     * 导入弹窗：csv 各列对应到名称、备注、坐标，选类型与文件夹后导入为要素；
     * 选“台账”时把整张表登记为该文件夹的台账。
     */
    fun showCsvImportDialog(activity: Activity, titleList: ArrayList<String>, tabName: String, analysis: String) {
        val db = DataBasesTools.getDataBase(activity)
        val standDao = StandBookIndexDao(activity, DataBasesTools.instance.getDbPath())
        val v = View.inflate(activity, R.layout.dialog_csv_import, null)
        nameSpinner = v.findViewById(R.id.csv_import_name)
        typeSpinner = v.findViewById(R.id.csv_import_type)
        descSpinner = v.findViewById(R.id.csv_import_desc)
        lonSpinner = v.findViewById(R.id.csv_import_lon)
        latSpinner = v.findViewById(R.id.csv_import_lat)
        altSpinner = v.findViewById(R.id.csv_import_alt)
        dirSpinner = v.findViewById(R.id.csv_import_dir)
        csvRadioButton = v.findViewById(R.id.csv_import_csv)
        bookRadioButton = v.findViewById(R.id.csv_import_book)
        cancelTextView = v.findViewById(R.id.csv_import_cancel)
        saveTextView = v.findViewById(R.id.csv_import_save)
        addDirTextView = v.findViewById(R.id.csv_import_add_dir)
        lonTextView = v.findViewById(R.id.csv_import_lon_tv)
        progressBar = v.findViewById(R.id.csv_import_progress)
        exportLayout = v.findViewById(R.id.csv_import_progress_layout)
        val latLayout = v.findViewById<LinearLayout>(R.id.csv_import_lat_layout)
        val altLayout = v.findViewById<LinearLayout>(R.id.csv_import_alt_layout)
        // 第 0 项“无”：该项不取自任何列
        val columns = arrayListOf("无").apply { addAll(titleList) }
        // Preselects the first column whose header is one of the given names, or "无" when none
        // matches. For example, headers [编号, 名称, 经度] give position 2 for the name spinner, which
        // is column 1 at save time.
        fun fill(spinner: Spinner?, vararg names: String) {
            spinner?.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, columns)
            spinner?.setSelection(columns.indexOfFirst { it in names }.coerceAtLeast(0))
        }
        fill(nameSpinner, "名称"); fill(descSpinner, "备注信息", "备注")
        fill(lonSpinner, "经度", "坐标"); fill(latSpinner, "纬度"); fill(altSpinner, "海拔")
        typeSpinner!!.adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, typeList)
        // true means feature import and false means ledger import. The radio button writes it, and
        // the listener and the save handler read it.
        val flag = Ref.BooleanRef().apply { element = true }
        val itemListener = ImportCsvDialogItemListener(activity, db, standDao, flag, latLayout, altLayout)
        typeSpinner!!.onItemSelectedListener = itemListener
        // Called by hand so the folder spinner and coordinate layout match the first type before
        // the user touches anything.
        itemListener.onItemSelected(null, null, 0, 0)
        // The listener only relayouts the coordinate rows while this is true, so switching to
        // ledger mode leaves the last layout in place.
        csvRadioButton!!.setOnCheckedChangeListener { _, checked -> flag.element = checked }
        // After DbDirHelper confirms a name, createDir writes the folder and its tables. The
        // listener then refills the folder spinner, and the new folder is selected by matching its
        // name.
        addDirTextView!!.setOnClickListener {
            val type = callParseFeatureType(typeList[typeSpinner!!.selectedItemPosition])
            DbDirHelper.createNewParentDir(activity, db, type, object : DbDirHelper.CreateNewDirListener {
                override fun createSuccess(newName: String) {
                    createDir(db, newName, type)
                    itemListener.onItemSelected(null, null, typeSpinner!!.selectedItemPosition, 0)
                    dirSpinner?.setSelection(db.queryDirInfoByType(type).indexOfFirst { it.name == newName })
                }
            })
        }
        // importError returns Unit, which is not null, so resetImport runs only when the activity
        // is not a CsvImportListener.
        cancelTextView!!.setOnClickListener {
            dialog?.dismiss()
            (activity as? CsvImportListener)?.importError(FeatureType.Marker, "") ?: resetImport()
        }
        saveTextView!!.setOnClickListener {
            val type = callParseFeatureType(typeList[typeSpinner!!.selectedItemPosition])
            val dir = dirSpinner?.selectedItem as String?
            if (dir == null) {
                Toast.makeText(activity, "请选择文件夹", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The order is name, note, longitude, latitude, altitude, which importFeatures
            // destructures in the same order; -1 marks an unmapped field.
            val idx = listOf(nameSpinner, descSpinner, lonSpinner, latSpinner, altSpinner).map { (it?.selectedItemPosition ?: 0) - 1 }
            // Read before launching, so toggling the radio during the import does not change which
            // branch runs.
            val isCsv = flag.element
            exportLayout?.visibility = View.VISIBLE
            setPress(false)
            // Work runs on IO, and every view access inside goes through the withContext(Main)
            // helpers.
            GlobalScope.launch(Dispatchers.IO) {
                disableClick(false)
                // An empty string means success. Any exception becomes an error message and
                // empties csvList, so no feature list is posted.
                val error = try {
                    if (isCsv) importFeatures(activity, db, standDao.queryRows(analysis), titleList, idx, type, dir)
                    else importStandBook(activity, standDao, analysis, dir, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    csvList.clear()
                    "导入失败：" + e.message
                }
                // Posts only in feature mode and only if at least one row produced a feature, even
                // when some rows were skipped.
                if (isCsv && csvList.isNotEmpty()) ImportCsvInfo()
                disableClick(true)
                // Dismisses the dialog and nulls every view field, so nothing below may touch
                // them.
                dissExportBar()
                withContext(Dispatchers.Main) {
                    val listener = activity as? CsvImportListener
                    if (listener == null) resetImport()
                    else if (error.isEmpty()) listener.importCsv(type) else listener.importError(type, error)
                }
            }
        }
        // Stored in dialog so the cancel handler and dissExportBar can dismiss it.
        dialog = AlertDialog.Builder(activity).setView(v).setCancelable(false).create().also { it.show() }
    }

    /** 新建文件夹（默认样式）及其索引与自定义字段表 */
    internal fun createDir(db: DataBasesTools, name: String, type: FeatureType): DirIndexBean {
        // The folder starts with the default icon, text and colour style; dirIndex then adds its
        // index record and tables.
        db.saveDirInfo(DirInfoBean(name, "", name, true, type, DataBasesTools.getDefaultIconPath(),
            DataBasesTools.getDefaultTextSize(), "", DataBasesTools.getDefaultTextColor(), DataBasesTools.getDefaultOuterColor(),
            DataBasesTools.getDefaultInnerColor(), DataBasesTools.getDefaultLineWidth(), "", false))
        return dirIndex(db, name, type)
    }

    /** 文件夹的索引与自定义字段表（没有则建） */
    private fun dirIndex(db: DataBasesTools, dir: String, type: FeatureType): DirIndexBean {
        // Reuses the first index found for this type and folder. Otherwise it makes a table name
        // "W_" plus the 32 hex digits of a random UUID and derives the column table name by
        // appending "_index".
        val index = db.queryDirIndexByTypeName(type, dir).firstOrNull() ?: ("W_" + UUID.randomUUID().toString().replace("-", "")).let {
            DirIndexBean(dir, "存放未分类数据", type, it, it + "_index").also { bean -> db.saveDirIndex(bean) }
        }
        // Both createNewTable calls run on every call, whether the index was found or just
        // created.
        db.createNewTable(index.customInfoName, linkedMapOf("guid" to "TEXT"))
        db.createNewTable(index.customColumn, linkedMapOf("name" to "TEXT", "custom_name" to "TEXT", "type" to "TEXT",
            "default_value" to "TEXT", "data_index" to "INTEGER", "be_selected" to "INTEGER"))
        return index
    }

    /**
     * Returns null when longitude or latitude is not a number or lies outside ±180 / ±90. A
     * missing altitude becomes 0.0, so ("116.4", " 39.9", "") gives [116.4, 39.9, 0.0].
     */
    private fun point(lon: String, lat: String, alt: String): DoubleArray? {
        val x = lon.trim().toDoubleOrNull() ?: return null
        val y = lat.trim().toDoubleOrNull() ?: return null
        if (x < -180 || x > 180 || y < -90 || y > 90) return null
        return doubleArrayOf(x, y, alt.trim().toDoubleOrNull() ?: 0.0)
    }

    /**
     * 每行一个要素，样式取文件夹的；没对应到名称、备注、坐标的列成为文件夹的自定义字段（按表头名合并已有字段）。
     * 返回错误信息，全部导入时为 ""。
     */
    private fun importFeatures(
        activity: Activity, db: DataBasesTools, rows: List<List<String>>, titles: List<String>, idx: List<Int>,
        type: FeatureType, dir: String
    ): String {
        val (nameI, descI, lonI, latI, altI) = idx
        val index = dirIndex(db, dir, type)
        // These are the headers not chosen for any of the five roles; -1 never equals a header
        // index. With five headers and idx [1, -1, 2, 3, -1], attrs is [0, 4].
        val attrs = titles.indices.filter { it !in idx }
        val columns = db.queryColumnIndex(index.customColumn, "")
        // The next free column is one past the highest numeric "A_" suffix, ignoring non-numeric
        // names, or 0 when there is none. For example, A_0 and A_3 give 4.
        var next = (columns.mapNotNull { it.customName.removePrefix("A_").toIntOrNull() }.maxOrNull() ?: -1) + 1
        val added = ArrayList<ColumnAddBean>()
        // A header reuses the existing custom column with the same display name. Otherwise it gets
        // a new A_n whose data index follows all existing and earlier added columns; two identical
        // new headers in one table get separate columns.
        val attrColumns = attrs.map { i ->
            columns.firstOrNull { it.name == titles[i] }?.customName
                ?: "A_${next++}".also { added.add(ColumnAddBean(it, titles[i], "TEXT", "", columns.size + added.size)) }
        }
        // The columns are added before any row, so the per-row attribute writes below can target
        // them.
        db.addNewColumnTransaction(index.customInfoName, index.customColumn, added)
        // Style fields missing or empty on the folder fall back to the defaults.
        val style = db.queryDirInfoByNameType(dir, type).firstOrNull()
        val iconPath = style?.iconPath?.takeIf { it.isNotEmpty() } ?: DataBasesTools.getDefaultIconPath()
        val textSize = style?.textSize ?: DataBasesTools.getDefaultTextSize()
        val textColor = style?.textColor?.takeIf { it.isNotEmpty() } ?: DataBasesTools.getDefaultTextColor()
        val outerColor = style?.outerColor?.takeIf { it.isNotEmpty() } ?: DataBasesTools.getDefaultOuterColor()
        val innerColor = style?.innerColor?.takeIf { it.isNotEmpty() } ?: DataBasesTools.getDefaultInnerColor()
        val lineWidth = style?.lineWidth ?: DataBasesTools.getDefaultLineWidth()
        // Cleared so the list and the later EventBus post carry only this import's features.
        csvList.clear()
        val points = ArrayList<GuiPointBean>()
        var bad = 0
        rows.forEachIndexed { r, row ->
            fun cell(i: Int) = if (i >= 0) row.getOrElse(i) { "" } else ""
            // Line and polygon cells split on ";" into vertices, and each vertex splits on
            // whitespace or commas. For example, "116.1 39.9 10;116.2,39.8" gives two points, the
            // second at altitude 0.0.
            val pts = if (type == FeatureType.Marker) listOfNotNull(point(cell(lonI), cell(latI), cell(altI)))
            else cell(lonI).split(";").filter { it.isNotBlank() }.map { c ->
                c.trim().split(Regex("[\\s,]+")).let { point(it[0], it.getOrElse(1) { "" }, it.getOrElse(2) { "" }) }
            }
            // A row is skipped and counted when any point is invalid or there are too few
            // vertices: at least 2 for a line and 3 for a polygon. An invalid marker yields an
            // empty list.
            if (pts.isEmpty() || pts.contains(null) || (type == FeatureType.Polyline && pts.size < 2) || (type == FeatureType.Polygon && pts.size < 3)) {
                bad++
                return@forEachIndexed
            }
            val guid = UUID.randomUUID().toString()
            // r counts every source row, skipped ones included. So folder 井 with r = 2 names the
            // feature 井3.
            val name = cell(nameI).ifEmpty { dir + (r + 1) }
            // Altitude is dropped here. A marker appends its single point's altitude after the
            // last comma.
            val lonlat = pts.joinToString(";") { "${it!![0]},${it[1]}" }
            csvList.add(when (type) {
                FeatureType.Marker -> MarkerBean(name, cell(descI), type, dir, true, iconPath, "", textSize, "", textColor, guid,
                    "$lonlat,${pts[0]!![2]}", pts[0]!![2].toString(), 0f, false, "")
                FeatureType.Polygon -> PolygonBean(name, cell(descI), type, dir, true, textSize, "", textColor, outerColor, innerColor,
                    lineWidth, "", guid, lonlat, "", false, "")
                else -> PolylineBean(name, cell(descI), type, dir, true, textSize, "", textColor, outerColor, lineWidth, "", guid,
                    lonlat, "", false, "")
            })
            // Line and polygon vertices, with altitude, are also saved as separate point records
            // keyed by the feature guid.
            if (type != FeatureType.Marker) pts.forEach { points.add(GuiPointBean(guid, it!![0], it[1], it[2], 0f, 0f, 0)) }
            // Writes this row's unmapped cells under their A_ column names, keyed by the same guid
            // as the feature.
            TableAndColumnHelper.setColumnInfoBatch(activity, index.customInfoName,
                HashMap<String, Any>(attrColumns.indices.associate { attrColumns[it] to cell(attrs[it]) }), guid, db)
        }
        // Every bean in csvList was built in the branch for this same type, so each cast matches.
        when (type) {
            FeatureType.Marker -> db.insertMarkers(csvList.map { it as MarkerBean })
            FeatureType.Polygon -> db.insertPolygons(csvList.map { it as PolygonBean })
            else -> db.insertPolylines(csvList.map { it as PolylineBean }, true)
        }
        db.saveGuiPointInfoTransaction(points)
        // A non-empty message still follows the insertion of the valid rows, so the host gets
        // importError even though some features were saved.
        return if (bad > 0) "${bad}行坐标无效，未导入" else ""
    }

    /** 整张表登记为文件夹的台账（替换该文件夹原有的台账） */
    private suspend fun importStandBook(activity: Activity, standDao: StandBookIndexDao, analysis: String, dir: String, type: FeatureType): String {
        // The builder is made on the main thread. deleteStandDir shows it while it removes this
        // folder's previous ledger, then the new index is saved with the folder name, the
        // database's parent directory name, the type name and analysis.
        deleteStandDir(activity, dir, withContext(Dispatchers.Main) { AlertDialog.Builder(activity).setMessage("正在替换台账") })
        val parentName = File(DataBasesTools.getCurrentDbPath()).parentFile!!.name
        standDao.saveStandBookIndex(StandBookIndexBean(dir, parentName, type.name, analysis))
        return ""
    }

    /** 通知导入结果 */
    private suspend fun ImportCsvInfo() = withContext(Dispatchers.Main) {
        EventBus.getDefault().post(postImportCsv(csvList))
    }

    /**
     * 显示弹窗，删除当前 csv 对应的标准本库索引和目录，完成后关闭弹窗。
     */
    private suspend fun deleteStandDir(activity: Activity, csvPath: String, builder: AlertDialog.Builder) {
        // Shows the dialog on main, deletes on IO, then dismisses on main. Only the first matching
        // index has its result table removed.
        var standDirDialog: AlertDialog? = null
        withContext(Dispatchers.Main) {
            standDirDialog = builder.create()
            standDirDialog?.show()
        }
        withContext(Dispatchers.IO) {
            standBookList.clear()
            standBookIndexList.clear()
            // The ledger scope is the name of the directory that holds the map source file.
            val dbFile = java.io.File(DataBasesTools.instance.getMapSourcePath())
            val file = java.io.File(dbFile.parentFile.path)
            val dirName = file.name
            val standBookDao = StandBookIndexDao(activity, DataBasesTools.instance.getDbPath())
            val standIndex = standBookDao.queryStandBookIndex(csvPath, dirName, false)
            if (standIndex.isNotEmpty()) {
                val standIndexBean = standIndex[0]
                standBookDao.deleteStandBookIndex(standIndexBean.resultName)
                standBookDao.deleteStandBookDir(csvPath, dirName)
            }
            withContext(Dispatchers.Main) {
                standDirDialog?.apply { if (isShowing) dismiss() }
            }
        }
    }

    /** 设置各下拉框和按钮是否可点击 */
    private suspend fun disableClick(enabled: Boolean) = withContext(Dispatchers.Main) {
        nameSpinner?.isEnabled = enabled
        typeSpinner?.isEnabled = enabled
        descSpinner?.isEnabled = enabled
        lonSpinner?.isEnabled = enabled
        latSpinner?.isEnabled = enabled
        altSpinner?.isEnabled = enabled
        dirSpinner?.isEnabled = enabled
        csvRadioButton?.isEnabled = enabled
        bookRadioButton?.isEnabled = enabled
        cancelTextView?.isEnabled = enabled
        saveTextView?.isEnabled = enabled
        addDirTextView?.isEnabled = enabled
    }

    /** 结束进度显示并隐藏进度布局 */
    private suspend fun dissExport() = withContext(Dispatchers.Main) {
        setPress(true)
        progressBar?.isIndeterminate = true
        progressBar?.max = 100
        progressBar?.progress = 100
        exportLayout?.visibility = View.GONE
    }

    /** 结束进度显示，关闭弹窗并重置导出状态 */
    private suspend fun dissExportBar() = withContext(Dispatchers.Main) {
        setPress(true)
        progressBar?.isIndeterminate = true
        progressBar?.max = 100
        progressBar?.progress = 100
        exportLayout?.visibility = View.GONE
        dialog?.dismiss()
        DataBasesTools.instance.setExporting(false)
        resetDialogState()
    }

    /**
     * 导入弹窗中类型下拉框的选择监听：按所选类型刷新目录下拉框及经纬度布局。
     */
    internal class ImportCsvDialogItemListener(
        private val activity: Activity,
        private val dataBasesTools: DataBasesTools,
        private val standDao: StandBookIndexDao,
        private val flag: Ref.BooleanRef,
        private val latLayout: LinearLayout,
        private val altLayout: LinearLayout
    ) : AdapterView.OnItemSelectedListener {
        /**
         * Also called by hand with a null parent and view. It relies on CsvImport.addDirTextView
         * and lonTextView being set, which holds only while the dialog is open.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val typeName = CsvImport.typeList[position]
            val rowType = CsvImport.callParseFeatureType(typeName)
            val tvAddDir = CsvImport.addDirTextView!!
            CsvImport.callInitDirSpinner(activity, rowType, CsvImport.dirSpinner, dataBasesTools, standDao, tvAddDir, flag.element)
            if (flag.element) {
                val tvLon = CsvImport.lonTextView!!
                CsvImport.callUpdateCsvLayState(rowType, tvLon, latLayout, altLayout)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
