/*
 * Imports a shapefile into the local database as one new folder of markers, polylines or polygons.
 * Callers first run initAnalysis (or setDbHelper), which stores the context and database and picks
 * a fresh guid that names the data table and its _index table; they then set a callback and call
 * loadShpFile. loadShpFile reads and checks the features on the IO dispatcher, asks for a folder
 * name in a dialog, and converts every feature into featureList. The shared isDataReadFinished and
 * currentDir gate insertFeaturesToDb, which is called both when reading ends and when the folder
 * is confirmed, so it writes only once both are done. UI callbacks are posted to the main thread.
 */
package com.ralravo.outerhelper.outerhelper.pathplan

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.SolneVia.Globe.EnumGeometryType
import com.SolneVia.Globe.LSJDataStorageUtility
import com.SolneVia.Globe.LSJFeatures
import com.ralravo.outerhelper.outerhelper.beans.ColumnAddBean
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.databases.TableAndColumnHelper
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.ralravo.outerhelper.outerhelper.utils.widget.SingleInputDialog
import com.ralravo.project.tx_common_util.utils.TextInputFilters
import com.ralravo.outerhelper.outerhelper.beans.RefreshDataSource
import databases.DataBasesTools
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All import state lives in this singleton, so a second loadShpFile started before the first
 * finishes shares featureList, guid and currentDir with it; appContext sits in a static field,
 * which the lint suppression covers.
 */
@SuppressLint("StaticFieldLeak")
object ShpImporter {

    // ==================== 成员变量 ====================
    var appContext: Context? = null
    /**
     * Opened by initAnalysis; while it is null, loadShpFile reports an error instead of showing
     * the folder dialog.
     */
    var dbHelper: DataBasesTools? = null
    /**
     * Every call on the callback is null-safe, so an import without one still runs and only the
     * toasts and dialog are shown.
     */
    var callback: ImportCallback? = null

    // 数据缓存
    var isDataReadFinished = false
    /**
     * Out-of-range coordinates found by the last check; reset to zero on the main thread after the
     * warning toast.
     */
    private var errorCount = 0
    /**
     * Converted features waiting for insertFeaturesToDb; filled by loadShpFile, cleared by
     * initAnalysis and by each insertion that passes the gate, whether it succeeds or fails.
     */
    val featureList = ArrayList<FeatureConverter.FeatureItem>()
    /**
     * Name of this import's data table, W_ followed by 32 hex characters; the column table is the
     * same name plus _index.
     */
    var guid = ""

    /**
     * Folder name chosen in the dialog; empty until confirmed, and insertFeaturesToDb does nothing
     * while it is empty.
     */
    var currentDir: String = ""

    /** 导入过程的回调 */
    interface ImportCallback {
        fun onError(message: String)
        fun onTypeDetected(type: FeatureType)
        fun onStart()
        /**
         * Called once per converted feature while reading; count is featureList.size at the moment
         * the main-thread post runs.
         */
        fun onCount(count: Int, total: Int)
        fun onTotal(total: Int)
        /**
         * Called once per feature while records are written, with a 1-based position.
         */
        fun onProgress(now: Int, total: Int)
        fun onImportDone(type: FeatureType)
        fun onDirCreated(name: String)
    }

    /** 数据管理页的调用形式：以页面初始化导入 */
    fun setDbHelper(context: Context) = initAnalysis(context)

    /** 数据管理页的调用形式：进度文字与是否结束；导入完成后地图刷新要素 */
    fun setImportListener(listener: (String, Boolean) -> Unit) = initCallback(object : ImportCallback {
        // Errors and completion pass true as the finished flag; all other stages pass false.
        override fun onError(message: String) = listener("导入失败：$message", true)
        override fun onTypeDetected(type: FeatureType) {}
        override fun onStart() = listener("正在读取", false)
        override fun onCount(count: Int, total: Int) = listener("正在读取 $count/$total", false)
        override fun onTotal(total: Int) {}
        override fun onProgress(now: Int, total: Int) = listener("正在保存 $now/$total", false)
        override fun onImportDone(type: FeatureType) {
            listener("导入完成", true)
            // Posted as sticky, so a subscriber that registers later still receives the refresh
            // request.
            EventBus.getDefault().postSticky(RefreshDataSource(2))
        }
        override fun onDirCreated(name: String) {}
    })

    // ==================== 核心方法 ====================
    /**
     * 初始化上下文、数据库及本次导入的表名
     */
    fun initAnalysis(context: Context) {
        appContext = context
        dbHelper = DataBasesTools.openDataBase(appContext!!)
        // Dashes are removed so the UUID fits a table name. A new guid per call keeps imports in
        // separate tables; without calling this again, a second import reuses the previous names.
        guid = "W_" + UUID.randomUUID().toString().replace("-", "")
        featureList.clear()
    }

    /**
     * 设置导入回调
     */
    fun initCallback(callback: ImportCallback) {
        this.callback = callback
    }

    /**
     * 加载并解析SHP文件
     * 作为入口方法，负责文件解析、类型识别、数据转换
     *
     * @param path shp文件路径
     */
    suspend fun loadShpFile(path: String) {
        // Clears the gate left by a previous import, so insertion waits for this file's data and
        // folder name.
        resetState()
        val file = File(path)
        if (!file.exists()) {
            callback?.onError("File Not Found")
            return
        }
        withContext(Dispatchers.IO) {
            val features: LSJFeatures? = LSJDataStorageUtility.loadFeatures(path)
            // 校验数据有效性
            if (features == null || features.GetCount() <= 0) {
                callback?.onError("Can not Find Features")
                return@withContext
            }

            // 提取几何类型
            val geometry = features.GetAt(0).geometry
            // Only the first feature's geometry picks the type; the rest are cast to the same bean
            // class later.
            val rawType = geometry?.type
            if (rawType == null) {
                callback?.onError("read data failured")
                return@withContext
            }
            // 异常数据校验
            when (rawType) {
                // Each branch converts every feature just to read its coordinates and drops the
                // result. Marker lonlat is a "lon,lat" string, e.g. "200,30" gives lon 200 > 180
                // and counts one error.
                EnumGeometryType.GeoMarker -> {
                    features.forEach { f ->
                        val featureItem = FeatureConverter.convert(f, true)
                        val markerBean = featureItem.bean as MarkerBean
                        val lonlatVals = markerBean.lonlat.split(",")
                        val lon = lonlatVals[0].toDouble()
                        val lat = lonlatVals[1].toDouble()
                        if(lon > 180 || lon < -180 || lat > 90 || lat < -90){
                            errorCount++
                        }
                    }
                }
                EnumGeometryType.GeoPolyline3D -> {
                    features.forEach { f ->
                        val featureItem = FeatureConverter.convert(f, true)
                        val polylineBean = featureItem.bean as PolylineBean
                        // Only the first point of the ";"-separated list is checked, e.g.
                        // "116.3,39.9;117,40" checks 116.3 and 39.9.
                        val lonlat = polylineBean.lonlat.split(";")[0]
                        val lonlatVals = lonlat.split(",")
                        // Written as negated bounds, so a NaN coordinate also counts as out of
                        // range.
                        if(!(lonlatVals[0].toDouble()>=-180.0) || !(lonlatVals[0].toDouble()<=180.0)
                            || !(lonlatVals[1].toDouble()>=-90.0) || !(lonlatVals[1].toDouble()<=90.0)){
                            errorCount++
                        }
                    }
                }
                EnumGeometryType.GeoPolygon3D -> {
                    features.forEach { f ->
                        val featureItem = FeatureConverter.convert(f, true)
                        val polygonBean = featureItem.bean as PolygonBean
                        val lonlat = polygonBean.lonlat.split(";")[0]
                        val lonlatVals = lonlat.split(",")
                        if(!(lonlatVals[0].toDouble()>=-180.0) || !(lonlatVals[0].toDouble()<=180.0)
                            || !(lonlatVals[1].toDouble()>=-90.0) || !(lonlatVals[1].toDouble()<=90.0)){
                            errorCount++
                        }
                    }
                }
                else->{

                }
            }
            // Any bad feature stops the import before the folder dialog appears; only the toast
            // reports it, and callback.onError is not called.
            if(errorCount != 0){
                withContext(Dispatchers.Main){
                    Toast.makeText(appContext!!, "异常数据有"+errorCount+"个,请检查数据", Toast.LENGTH_LONG).show()
                    errorCount=0
                }

                return@withContext
            }
            // 解析数据类型
            val type = when (rawType) {
                EnumGeometryType.GeoMarker -> { FeatureType.Marker }
                EnumGeometryType.GeoPolyline3D -> { FeatureType.Polyline }
                EnumGeometryType.GeoPolygon3D -> { FeatureType.Polygon }
                else -> {
                    // 当类型不支持时，尝试取第二条记录获取类型
                    val type2 = if (features.GetCount() > 1) { features.GetAt(1).geometry?.type } else { null }
                    // Used when the first feature's type is unsupported: a file with one feature,
                    // or whose second feature is also unsupported, is rejected. Such files skip
                    // the coordinate check above, which also keys on the first feature.
                    if (type2 == null || type2 != EnumGeometryType.GeoMarker && type2 != EnumGeometryType.GeoPolyline3D && type2 != EnumGeometryType.GeoPolygon3D) {
                        callback?.onError("geometry not supported")
                        return@withContext
                    } else {
                        when (type2) {
                            EnumGeometryType.GeoMarker -> { FeatureType.Marker }
                            EnumGeometryType.GeoPolyline3D -> { FeatureType.Polyline }
                            EnumGeometryType.GeoPolygon3D -> { FeatureType.Polygon }
                            else -> {
                                callback?.onError("geometry not supported")
                                return@withContext
                            }
                        }
                    }
                }
            }
            // 回调识别到的类型
            callback?.onTypeDetected(type)
            // 弹出建文件夹的提示
            withContext(Dispatchers.Main) {
                // E.g. "roads" for roads.shp; used as the hint and as the default folder name.
                val oldName = file.nameWithoutExtension
                if (dbHelper == null) {
                    callback?.onError("Get DB Failured")
                } else {
                    // Reading goes on below while the dialog is open, so the user may confirm
                    // before or after the conversion loop ends.
                    showCreateDirDialog(oldName, dbHelper!!, type)
                }
            }

            withContext(Dispatchers.Main) {
                callback?.onStart()  // 回调开始导入
            }
            val total = features.GetCount()
            // 遍历要素并转换，回调给UI总量和已处理量
            features.forEach { f -> val item = FeatureConverter.convert(f, true)
                featureList.add(item)
                // Posted as children of the enclosing withContext block, which waits for them
                // before returning; featureList.size is read when each post runs, so reported
                // counts can skip values.
                launch(Dispatchers.Main){
                    callback?.onCount(featureList.size,total)
                }
                 }
            withContext(Dispatchers.Main) {
                callback?.onTotal(featureList.size) // 回调总记录数
            }
            // Opens the gate only once featureList is complete; if the folder is already
            // confirmed, the call below inserts now, otherwise the dialog's OK handler will.
            isDataReadFinished = true
            insertFeaturesToDb(type)
        }
    }

    /**
     * 显示创建文件夹对话框
     */
    suspend fun showCreateDirDialog(oldName: String, dbHelper: DataBasesTools, type: FeatureType) {
        val dialog = SingleInputDialog.createWithDismissFlag(appContext, false)
        dialog.setEditTitle("新建文件夹名称:")
            .setEditHint(oldName)
            .setTitleText("新建文件夹")
            .setOkButton("确定"){ di, i ->
                onCreateDirConfirm(dialog,oldName,dbHelper,type,di,i)
            }
            .setCancelButton("取消") { di, i ->
                onCreateDirCancel(di,i)
            }
        dialog.show()
    }

    // 导入流程中一些状态重置
    private fun resetState(){
        isDataReadFinished = false
        currentDir = ""
    }

    /**
     * 创建对应文件表，将数据转换成对象列表后，批量保存到数据库
     * @param type 数据类型
     */
    @Synchronized
    fun insertFeaturesToDb(type: FeatureType){
        try{
            // Both loadShpFile and the folder confirmation call this; @Synchronized and clearing
            // the flag at once make the later or repeated caller return here, so rows are written
            // only once.
            if (!isDataReadFinished || currentDir.isEmpty()) {
                return
            }
            isDataReadFinished = false
            val columns = LinkedHashMap<String,String>()
            val indexColumns = LinkedHashMap<String, String>()
            // The data table starts with only a guid key column; attribute columns are added for
            // the first feature below.
            columns["guid"] = "TEXT"
            // Columns of the _index table, which addNewColumnTransaction receives together with
            // the headers.
            indexColumns["name"] = "TEXT"
            indexColumns["custom_name"] = "TEXT"
            indexColumns["type"] = "TEXT"
            indexColumns["default_value"] = "TEXT"
            indexColumns["data_index"] = "INTEGER"
            indexColumns["be_selected"] = "INTEGER"
            // 创建对应表结构
            TableAndColumnHelper.createNewTable(appContext!!, guid, columns,dbHelper)
            TableAndColumnHelper.createNewTable(appContext!!, "${guid}_index", indexColumns,dbHelper)
            //数字统计
            var count = 1
            // 存放要素对象
            val objStr = ArrayList<Any>()
            // 要素数量程度统计
            val total = featureList.size
            //插入表头
            val headers = ArrayList<ColumnAddBean>()
            // 保存要素和属性键值对数据到数据库，并转换成需要的数据放到列表中
            featureList.forEach { item ->
                val now = count
                // Posted without waiting, so the loop keeps running on the calling thread; now is
                // copied so each post keeps its own number.
                GlobalScope.launch(Dispatchers.Main) {
                    callback?.onProgress(now,total)}
                val columnMap = item.columnMap
                val attrNames = columnMap.keys.toList()
                // A fresh UUID per feature keys both its record and its attribute row.
                val newGuid = UUID.randomUUID().toString()
                val dirIndexName = "${guid}_index"
                //记录对象
                when (type) {
                    FeatureType.Polyline -> {
                        val p = item.bean as PolylineBean
                        p.parentDir = currentDir
                        p.guid = newGuid
                        objStr.add(p)
                    }

                    FeatureType.Polygon -> {
                        val p = item.bean as PolygonBean
                        p.parentDir = currentDir
                        p.guid = newGuid
                        objStr.add(p)
                    }

                    else -> {
                        val p = item.bean as MarkerBean
                        p.parentDir = currentDir
                        p.guid = newGuid
                        objStr.add(p)
                    }
                }
                // 属性列信息
                val m = HashMap<String, Any>()
                // Source attribute names become positional columns, e.g. fields NAME and CODE
                // become A_0 and A_1. Headers come from the first feature only, so later features
                // are mapped by their own key order, and a null value is stored as an empty
                // string.
                for (index in 0 until columnMap.size) {
                    // 首个要素时记录表头
                    val attrName = attrNames[index]
                    val attrNameIndex = "A_$index"
                    if (count == 1) {
                        headers.add(ColumnAddBean(attrNameIndex, attrName, "TEXT", "", 0))
                    }
                    val value = columnMap[attrName] ?: ""
                    m[attrNameIndex] = value
                }
                try {
                    if (count == 1) {
                        // Adds all A_n columns before the first row is written, so
                        // setColumnInfoBatch finds them.
                        TableAndColumnHelper.addNewColumnTransaction(appContext!!,guid,dirIndexName,headers,dbHelper)
                    }
                    // item.bean.guid is the newGuid assigned above, so the attribute row and the
                    // feature record share one key.
                    TableAndColumnHelper.setColumnInfoBatch(appContext!!,guid,m,item.bean.guid,dbHelper)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Rethrown so the outer catch clears featureList and reports the error;
                    // nothing here removes rows already written.
                    throw e
                }
                count += 1
            }
            val gmis: ArrayList<GuiPointBean> = ArrayList<GuiPointBean>()
            when(type){
                // Feature records are inserted in one batch after all attribute rows, so a failure
                // in the loop above leaves no feature records.
                FeatureType.Polyline->{dbHelper?.insertPolylines(objStr as ArrayList<PolylineBean>, true)
                    objStr.forEach {
                        val recordBean = (it as PolylineBean)
                        val data = recordBean.lonlat
                        // Collects point entries derived from each record's lonlat string into
                        // gmis, saved in one transaction below.
                        FeatureConverter.addGuiPoint(recordBean.guid,data,gmis)
                    }
                }
                FeatureType.Polygon->{dbHelper?.insertPolygons(objStr as ArrayList<PolygonBean>)
                    objStr.forEach {
                        val recordBean = (it as PolygonBean)
                        val data = recordBean.lonlat
                        FeatureConverter.addGuiPoint(recordBean.guid,data,gmis)
                    }
                }
                else->{dbHelper?.insertMarkers(objStr as ArrayList<MarkerBean>)
                    objStr.forEach {
                        val recordBean = (it as MarkerBean)
                        val data = recordBean.lonlat
                        FeatureConverter.addGuiPoint(recordBean.guid,data,gmis)
                    }
                }
            }
            featureList.clear()
            //保存数据
            dbHelper?.saveGuiPointInfoTransaction(gmis)
            GlobalScope.launch (Dispatchers.Main){ callback?.onImportDone(type)}
        }catch (ex: Exception){
            // Cleared on failure too, so a later import does not pick up these features.
            featureList.clear()
            GlobalScope.launch (Dispatchers.Main){callback?.onError(ex.toString())}
        }
    }

    /**
     * 确认新建文件夹
     */
    private fun onCreateDirConfirm(dialog: SingleInputDialog, oldName: String, dbHelper: DataBasesTools, type: FeatureType, di: DialogInterface, i: Int){
        var inputText = dialog.editText.text.toString()
        if (inputText.isEmpty()) {
             // An empty field falls back to the file name, so the empty check below only fires
             // when that name is empty too.
             inputText = oldName
        }
        val nameChars = inputText.toCharArray()
        if (inputText.isEmpty()) {
            Toast.makeText(appContext!!, "文件夹名称不能为空", Toast.LENGTH_LONG).show()
            return
        } else {
            var findItem: DirInfoBean? = null
            // A name counts as taken only within the same feature type; the same name under
            // another type is allowed.
            val dirs = dbHelper.queryAllDirInfo()
            dirs.forEach { dirI->
                if(dirI.name == inputText && dirI.type == type){
                    findItem = dirI
                }
            }
            if (findItem != null) {
                Toast.makeText(appContext!!, "已存在同名文件夹", Toast.LENGTH_LONG).show()
                return
            } else if (TextInputFilters.isAllValid(nameChars) || TextInputFilters.containsSpecialChar(nameChars)) {
                Toast.makeText(appContext!!, "不支持特殊字符及第三方表情", Toast.LENGTH_LONG).show()
                return
            } else {
                // Folder records are saved before currentDir is set, and currentDir is set before
                // insertion is launched, so that insertion sees a non-empty folder.
                insertDirRecords(dbHelper, inputText, type)
                currentDir = inputText
                callback?.onDirCreated(inputText)
                // Moved to IO because this handler runs on the main thread; if reading has not
                // finished, the call returns at the gate and loadShpFile inserts later.
                GlobalScope.launch (Dispatchers.IO){
                    insertFeaturesToDb(type)
                }
                di.dismiss()
            }
        }
    }

    /**
     * 取消新建
     */
    private fun onCreateDirCancel(di: DialogInterface, i: Int){
        di.dismiss()
    }

    /**
     * 保存目录相关数据
     */
    private fun insertDirRecords(dbHelper: DataBasesTools, name: String, type: FeatureType) {
        // Links the folder name and type to this import's data table and its _index table.
        dbHelper.saveDirIndex(
            DirIndexBean(
                name, "存放shp文件", type,
                guid, "${guid}_index"
            )
        )
        // Folder display record using the default icon path and text size.
        dbHelper.saveDirInfo(
            DirInfoBean(
                name, "", name, true,
                type, DataBasesTools.getDefaultIconPath(), DataBasesTools.getDefaultTextSize(),
                "", "", "", "", 1,
                "", false
            )
        )
    }
}
