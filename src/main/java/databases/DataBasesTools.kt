/*
 * Wraps one SQLite file per project. The db getter opens the file lazily and re-creates the fixed
 * tables on every open, and every reader maps Cursor columns to beans through short extension
 * helpers. Lines and GeoGui share one table told apart by type, while vertices sit in a separate
 * table keyed by feature guid. Per-folder custom attributes live in tables created at run time,
 * and their names are always quoted with q. The companion holds process-wide state: the
 * application context, the instance for the current project named in project.xml, and the app's
 * directory layout.
 */
package databases

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable
import com.SolneVia.Globe.LSJPoint3d
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralravo.outerhelper.outerhelper.beans.ColumnAddBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.CsvMapBean
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.GuiPointBean
import com.ralravo.outerhelper.outerhelper.beans.LayerItemBean
import com.ralravo.outerhelper.outerhelper.beans.MarkerBean
import com.ralravo.outerhelper.outerhelper.beans.PolygonBean
import com.ralravo.outerhelper.outerhelper.beans.PolylineBean
import com.ralravo.outerhelper.outerhelper.beans.ProjectBean
import com.ralravo.outerhelper.outerhelper.beans.ProjectInfoBean
import com.ralravo.outerhelper.outerhelper.beans.ProjectItemBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import com.thoughtworks.xstream.XStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 工程数据库：一个工程一个 .db 文件，保存文件夹、点、线（含轨迹）、面、节点、自定义字段与工程信息。
 * 连接关闭后再次使用时自动重新打开。
 */
class DataBasesTools(val context: Context, val path: String) {

    /**
     * Null before first use and after closing. The db getter replaces it whenever it is null or
     * closed.
     */
    private var handle: SQLiteDatabase? = null

    val db: SQLiteDatabase
        /**
         * Synchronized so two threads cannot open two connections at once. Every fresh open runs
         * createTables, which changes nothing on an existing file because each statement is IF NOT
         * EXISTS and the project row is seeded only into an empty table.
         */
        @Synchronized get() = handle?.takeIf { it.isOpen } ?: SQLiteDatabase.openOrCreateDatabase(path, null).also {
            handle = it
            createTables(it)
        }

    private fun createTables(d: SQLiteDatabase) {
        // Columns are declared without types, so each value keeps the SQLite type of what was put.
        // assest_path here and lontitude below are the exact names the mappers read, so renaming
        // one means changing both sides.
        val feature = "name, description, type, parent_dir, visible, guid, lonlat, assest_path, has_upload, bind_name, description_tx"
        d.execSQL("CREATE TABLE IF NOT EXISTS $MARKER($feature, icon_path, text_size, text_style, text_color, altitude, rotation)")
        d.execSQL("CREATE TABLE IF NOT EXISTS $POLYLINE($feature, text_size, text_style, text_color, outer_color, line_width, line_style)")
        d.execSQL("CREATE TABLE IF NOT EXISTS $POLYGON($feature, text_size, text_style, text_color, outer_color, inner_color, line_width, line_style)")
        // Has no key or unique constraint: one guid has one row per vertex, read back in rowid
        // order.
        d.execSQL("CREATE TABLE IF NOT EXISTS $POINT(guid, lontitude, latitude, altitude, speed, accuracy, time)")
        d.execSQL("CREATE TABLE IF NOT EXISTS $DIR_INDEX(name, description, type, custom_info_name, custom_column)")
        d.execSQL("CREATE TABLE IF NOT EXISTS $DIR_INFO(name, description, parent_dir, visible, type, icon_path, text_size, text_style, text_color, outer_color, inner_color, line_width, line_style, is_lock, remark)")
        d.execSQL("CREATE TABLE IF NOT EXISTS $PROJECT(name, description, worker, time)")
        // Counts on the connection handed in. The seed row's name is the database path, which
        // queryProject later matches against.
        if (count(d, PROJECT, null) == 0)
            d.insert(PROJECT, null, cv("name" to path, "description" to "", "worker" to "", "time" to now()))
    }

    /**
     * The next db access reopens the file and runs createTables again.
     */
    fun closeCurrentDataBases() { handle?.close(); handle = null }
    fun closeDataBase() = closeCurrentDataBases()

    // ---------- 通用读写 ----------
    private fun <T> query(table: String, where: String?, args: Array<String>?, order: String? = "rowid", limit: String? = null, map: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        // use closes the cursor even if map throws. The default rowid order follows insertion
        // order for these keyless tables.
        db.query(table, null, where, args, null, null, order, limit).use { while (it.moveToNext()) list.add(map(it)) }
        return list
    }

    /**
     * Example: count(d, MARKER, "parent_dir = ?", "A") runs SELECT count(*) FROM dir_marker_info
     * WHERE parent_dir = ? with ["A"], and a null where counts every row. The table name is
     * inserted as given, so callers pass custom names through q.
     */
    private fun count(d: SQLiteDatabase, table: String, where: String?, vararg args: String): Int =
        d.rawQuery("SELECT count(*) FROM $table" + (where?.let { " WHERE $it" } ?: ""), args).use { it.moveToFirst(); it.getInt(0) }

    /** 开始、提交与结束都用同一个连接 */
    private fun transaction(block: () -> Unit) {
        val d = db
        d.beginTransaction()
        // Any exception skips setTransactionSuccessful, so endTransaction rolls back and the
        // exception still reaches the caller.
        try { block(); d.setTransactionSuccessful() } finally { d.endTransaction() }
    }

    /** 按文件夹、guid、类型组成条件；空值不参与筛选，isAll 时不筛选文件夹与 guid */
    private fun filter(dir: String, guid: String, type: FeatureType?, isAll: Boolean = false): Pair<String?, Array<String>> {
        // Example: filter("A", "", Polyline) gives ("parent_dir = ? AND type = ?", ["A",
        // "Polyline"]), and filter("", "", null) gives (null, []), which matches every row.
        val w = ArrayList<String>(); val a = ArrayList<String>()
        if (!isAll && dir.isNotEmpty()) { w.add("parent_dir = ?"); a.add(dir) }
        if (!isAll && guid.isNotEmpty()) { w.add("guid = ?"); a.add(guid) }
        if (type != null) { w.add("type = ?"); a.add(type.name) }
        return Pair(w.joinToString(" AND ").ifEmpty { null }, a.toTypedArray())
    }

    /**
     * order is placed directly into ORDER BY, so it must be a column name of the table. Example:
     * sort("name", false) gives "name DESC".
     */
    private fun sort(order: String, isAsc: Boolean) = order + if (isAsc) " ASC" else " DESC"

    /**
     * false means GeoGui, which keeps GeoGui and Polyline rows apart in the shared line table.
     */
    private fun lineType(isPolyline: Boolean) = if (isPolyline) FeatureType.Polyline else FeatureType.GeoGui

    // ---------- 点 ----------
    fun queryMarker(jsonName: String, guid: String, type: FeatureType, isAll: Boolean): ArrayList<MarkerBean> =
        filter(jsonName, guid, null, isAll).let { (w, a) -> query(MARKER, w, a) { it.marker() } }

    /** 分页读取文件夹内的点，按 order 列升序（isAsc）或降序 */
    fun queryMarkersByPage(dir: String, isAsc: Boolean, order: String, offset: Int, limit: Int): ArrayList<MarkerBean> =
        filter(dir, "", null).let { (w, a) -> query(MARKER, w, a, sort(order, isAsc), "$offset,$limit") { it.marker() } }

    /**
     * Inserts without checking for an existing guid. Because nothing enforces unique guids, saving
     * twice leaves two rows that updateMarker and deleteMarker then both affect.
     */
    fun saveMarker(bean: MarkerBean) = db.insert(MARKER, null, bean.values())
    fun updateMarker(bean: MarkerBean) = db.update(MARKER, bean.values(), "guid = ?", arrayOf(bean.guid))
    fun deleteMarker(guid: String) = db.delete(MARKER, "guid = ?", arrayOf(guid))
    /**
     * One transaction commits the whole batch at once. insert reports a failed row as -1 instead
     * of throwing, so the other rows are still committed.
     */
    fun insertMarkers(list: List<MarkerBean>) = transaction { list.forEach { saveMarker(it) } }
    fun clearDirMarkers(dir: String) = db.delete(MARKER, "parent_dir = ?", arrayOf(dir))
    fun updateMarkerBindNameTransaction(list: List<MarkerBean>) = transaction { list.forEach { updateMarker(it) } }

    // ---------- 线与轨迹（同一张表，按 type 区分） ----------
    fun queryPolyline(dir: String, guid: String, type: FeatureType, isAll: Boolean): ArrayList<PolylineBean> =
        filter(dir, guid, type, isAll).let { (w, a) -> query(POLYLINE, w, a) { it.polyline() } }

    /**
     * The limit string uses SQLite's "offset,count" form: offset 20 with limit 10 returns rows 21
     * to 30 of the sorted folder.
     */
    fun queryLineLimit(dir: String, isAsc: Boolean, isPolyline: Boolean, order: String, offset: Int, limit: Int): ArrayList<PolylineBean> =
        filter(dir, "", lineType(isPolyline)).let { (w, a) -> query(POLYLINE, w, a, sort(order, isAsc), "$offset,$limit") { it.polyline() } }

    /**
     * The stored type comes from bean.type through values(), so the bean must already carry
     * Polyline or GeoGui for the type-filtered readers to find it.
     */
    fun insertPolyline(bean: PolylineBean, isPolyline: Boolean) = db.insert(POLYLINE, null, bean.values())
    fun updatePolyline(bean: PolylineBean, isPolyline: Boolean) = db.update(POLYLINE, bean.values(), "guid = ?", arrayOf(bean.guid))
    /**
     * Delete matches both guid and type, while update matches guid alone.
     */
    fun deletePolyline(guid: String, isPolyline: Boolean) = db.delete(POLYLINE, "guid = ? AND type = ?", arrayOf(guid, lineType(isPolyline).name))
    fun insertPolylines(list: List<PolylineBean>, isPolyline: Boolean) = transaction { list.forEach { insertPolyline(it, isPolyline) } }
    fun deletePolylineWithDir(dir: String, isPolyline: Boolean) = db.delete(POLYLINE, "parent_dir = ? AND type = ?", arrayOf(dir, lineType(isPolyline).name))
    fun updateLineBindNameTransaction(list: List<PolylineBean>, isPolyline: Boolean) = transaction { list.forEach { updatePolyline(it, isPolyline) } }

    // ---------- 面 ----------
    fun queryPolygon(dir: String, guid: String, type: FeatureType, isAll: Boolean): ArrayList<PolygonBean> =
        filter(dir, guid, null, isAll).let { (w, a) -> query(POLYGON, w, a) { it.polygon() } }

    /**
     * Polygons have a table of their own, so no type condition is added.
     */
    fun queryPolygonLimit(dir: String, isAsc: Boolean, order: String, offset: Int, limit: Int): ArrayList<PolygonBean> =
        filter(dir, "", null).let { (w, a) -> query(POLYGON, w, a, sort(order, isAsc), "$offset,$limit") { it.polygon() } }

    fun insertPolygon(bean: PolygonBean) = db.insert(POLYGON, null, bean.values())
    fun updatePolygon(bean: PolygonBean) = db.update(POLYGON, bean.values(), "guid = ?", arrayOf(bean.guid))
    fun deletePolygon(guid: String) = db.delete(POLYGON, "guid = ?", arrayOf(guid))
    fun insertPolygons(list: List<PolygonBean>) = transaction { list.forEach { insertPolygon(it) } }
    fun deletePolygonWithDir(dir: String) = db.delete(POLYGON, "parent_dir = ?", arrayOf(dir))
    fun updatePolygonBindNameTransaction(list: List<PolygonBean>) = transaction { list.forEach { updatePolygon(it) } }

    // ---------- 计数 ----------
    fun getFeatureCount(tableName: String) = count(db, tableName, null)
    /**
     * Example: getLineCount("A", false) counts rows with parent_dir "A" and type GeoGui. An empty
     * dir counts every row of that type.
     */
    fun getLineCount(dir: String, isPolyline: Boolean) = filter(dir, "", lineType(isPolyline)).let { (w, a) -> count(db, POLYLINE, w, *a) }
    fun getDirPolylineCount(dir: String, isPolyline: Boolean) = getLineCount(dir, isPolyline)
    /**
     * Counts markers only.
     */
    fun queryDirFeatureCount(dir: String) = count(db, MARKER, "parent_dir = ?", dir)
    fun getDirPolygonCount(dir: String) = count(db, POLYGON, "parent_dir = ?", dir)

    // ---------- 节点（多部件面的 guid 为 面guid + "_序号"） ----------
    fun queryGuiPoint(guid: String): ArrayList<GuiPointBean> = query(POINT, "guid = ?", arrayOf(guid)) {
        // speed and accuracy are read as Double and narrowed to Float; time is read as a Long.
        GuiPointBean(it.s("guid"), it.d("lontitude"), it.d("latitude"), it.d("altitude"), it.d("speed").toFloat(), it.d("accuracy").toFloat(), it.getLong(it.getColumnIndexOrThrow("time")))
    }

    fun saveGuiPointInfo(p: GuiPointBean) = db.insert(POINT, null, cv("guid" to p.guid, "lontitude" to p.lontitude, "latitude" to p.latitude,
        "altitude" to p.altitude, "speed" to p.speed, "accuracy" to p.accuracy, "time" to p.time))
    fun saveGuiPointInfoTransaction(list: List<GuiPointBean>) = transaction { list.forEach { saveGuiPointInfo(it) } }
    /**
     * Removes the exact guid and every multipart set guid_n. For "abc", substr(guid, 1, 4) =
     * "abc_" matches "abc_0" and "abc_12" but not "abcd". The exact comparison gives "_" no
     * wildcard meaning, and the length bound as text is converted to a number by substr.
     */
    fun deleteGuiPoint(guid: String) = db.delete(POINT, "guid = ? OR substr(guid, 1, ?) = ?", arrayOf(guid, "${guid.length + 1}", guid + "_"))

    // ---------- 文件夹索引 ----------
    private fun Cursor.dirIndex() = DirIndexBean(s("name"), s("description"), FeatureType.valueOf(s("type")), s("custom_info_name"), s("custom_column"))
    /**
     * customInfoName and customColumn hold the names of that folder's attribute table and its
     * column index table.
     */
    private fun DirIndexBean.values() = cv("name" to name, "description" to description, "type" to type.name, "custom_info_name" to customInfoName, "custom_column" to customColumn)

    fun queryDirIndex(): ArrayList<DirIndexBean> = query(DIR_INDEX, null, null) { it.dirIndex() }
    fun queryDirIndex(type: FeatureType, name: String) = queryDirIndexByTypeName(type, name)
    /**
     * isAll or an empty name returns every folder index row.
     */
    fun queryDirIndexByName(name: String, isAll: Boolean): ArrayList<DirIndexBean> =
        if (isAll || name.isEmpty()) queryDirIndex() else query(DIR_INDEX, "name = ?", arrayOf(name)) { it.dirIndex() }
    fun queryDirIndexByType(type: FeatureType): ArrayList<DirIndexBean> = query(DIR_INDEX, "type = ?", arrayOf(type.name)) { it.dirIndex() }
    fun queryDirIndexByTypeName(type: FeatureType, name: String): ArrayList<DirIndexBean> =
        query(DIR_INDEX, "type = ? AND name = ?", arrayOf(type.name, name)) { it.dirIndex() }
    /** 文件夹记录与其自定义字段表（数据表 W_x、索引表 W_x_index）一同建立 */
    fun saveDirIndex(bean: DirIndexBean): Long {
        // Both tables are created IF NOT EXISTS before the index row is written, so saving a
        // folder again keeps their data. The attribute table starts with only guid, and columns
        // are added later through addNewColumn.
        if (bean.customInfoName.isNotEmpty()) createNewTable(bean.customInfoName, linkedMapOf("guid" to "TEXT"))
        if (bean.customColumn.isNotEmpty()) createNewTable(bean.customColumn, linkedMapOf("name" to "TEXT", "custom_name" to "TEXT",
            "type" to "TEXT", "default_value" to "TEXT", "data_index" to "INTEGER", "be_selected" to "INTEGER"))
        // Returns the new rowid, or -1 on failure.
        return db.insert(DIR_INDEX, null, bean.values())
    }
    /** 按名称与类型更新；没有该文件夹时新增 */
    fun updateDirIndex(bean: DirIndexBean) {
        // Acts as an upsert keyed on name and type. The fallback save also creates the folder's
        // custom tables.
        if (db.update(DIR_INDEX, bean.values(), "name = ? AND type = ?", arrayOf(bean.name, bean.type.name)) == 0) saveDirIndex(bean)
    }
    fun deleteDirIndex(type: FeatureType, dir: String) = db.delete(DIR_INDEX, "type = ? AND name = ?", arrayOf(type.name, dir))

    /** 删除文件夹的要素、节点、自定义字段表与样式 */
    fun deleteDirTable(context: Context, dir: String, customInfoName: String, customColumn: String, type: FeatureType, isKeep: Boolean) = transaction {
        // Every type other than Marker and Polygon, such as Polyline or GeoGui, maps to the line
        // table, and only there is type added to the filter.
        val table = when (type) { FeatureType.Marker -> MARKER; FeatureType.Polygon -> POLYGON; else -> POLYLINE }
        val (w, a) = filter(dir, "", if (table == POLYLINE) type else null)
        // Reads the guids before deleting the feature rows, because the vertices can only be found
        // through those guids.
        query(table, w, a) { it.s("guid") }.forEach { deleteGuiPoint(it) }
        // With an empty dir the where has no folder condition, so this deletes every row of the
        // table, limited to the one type for lines.
        db.delete(table, w, a)
        // Drops the folder's custom tables. Names are quoted, and IF EXISTS tolerates a table that
        // was never created.
        listOf(customInfoName, customColumn).filter { it.isNotEmpty() }.forEach { db.execSQL("DROP TABLE IF EXISTS ${q(it)}") }
        deleteDirInfoByType(type, dir)
    }

    // ---------- 文件夹样式 ----------
    private fun Cursor.dirInfo() = DirInfoBean(s("name"), s("description"), s("parent_dir"), b("visible"), FeatureType.valueOf(s("type")),
        s("icon_path"), i("text_size"), s("text_style"), s("text_color"), s("outer_color"), s("inner_color"), i("line_width"),
        s("line_style"), b("is_lock"), s("remark"))
    private fun DirInfoBean.values() = cv("name" to name, "description" to description, "parent_dir" to parentDir, "visible" to visible,
        "type" to type.name, "icon_path" to iconPath, "text_size" to textSize, "text_style" to textStyle, "text_color" to textColor,
        "outer_color" to outerColor, "inner_color" to innerColor, "line_width" to lineWidth, "line_style" to lineStyle, "is_lock" to isLock, "remark" to remark)

    fun queryAllDirInfo(): ArrayList<DirInfoBean> = query(DIR_INFO, null, null) { it.dirInfo() }
    fun queryDirInfoByType(type: FeatureType): ArrayList<DirInfoBean> = query(DIR_INFO, "type = ?", arrayOf(type.name)) { it.dirInfo() }
    fun queryDirInfoByNameType(name: String, type: FeatureType): ArrayList<DirInfoBean> =
        query(DIR_INFO, "name = ? AND type = ?", arrayOf(name, type.name)) { it.dirInfo() }
    fun saveDirInfo(bean: DirInfoBean) = db.insert(DIR_INFO, null, bean.values())
    /**
     * Changes nothing when no row has that name and type; updateDirIndex is the one that falls
     * back to inserting.
     */
    fun updateDirInfo(bean: DirInfoBean) = db.update(DIR_INFO, bean.values(), "name = ? AND type = ?", arrayOf(bean.name, bean.type.name))
    fun deleteDirInfoByType(type: FeatureType, dir: String) = db.delete(DIR_INFO, "type = ? AND name = ?", arrayOf(type.name, dir))

    /** 保存文件夹样式，并把样式写到文件夹内的每个要素 */
    fun updateDirStyleForce(bean: DirInfoBean) = transaction {
        updateDirInfo(bean)
        // Markers take icon and text style, polygons also take inner colour, and lines take outer
        // colour, width and style. text_style is copied to markers only.
        val style = when (bean.type) {
            FeatureType.Marker -> MARKER to cv("icon_path" to bean.iconPath, "text_size" to bean.textSize, "text_style" to bean.textStyle, "text_color" to bean.textColor)
            FeatureType.Polygon -> POLYGON to cv("text_size" to bean.textSize, "text_color" to bean.textColor, "outer_color" to bean.outerColor,
                "inner_color" to bean.innerColor, "line_width" to bean.lineWidth, "line_style" to bean.lineStyle)
            else -> POLYLINE to cv("text_size" to bean.textSize, "text_color" to bean.textColor, "outer_color" to bean.outerColor,
                "line_width" to bean.lineWidth, "line_style" to bean.lineStyle)
        }
        // The line table is also filtered by type, so a Polyline folder's style does not reach
        // GeoGui rows in a folder of the same name.
        val (w, a) = filter(bean.name, "", if (style.first == POLYLINE) bean.type else null)
        db.update(style.first, style.second, w, a)
    }

    /** 重命名文件夹：索引、样式与其中要素的 parent_dir 一并更新 */
    fun renameParentDir(newName: String, oldName: String, type: FeatureType) = transaction {
        // The same old-name and type pair serves the index, the style row and the line table.
        val t = arrayOf(oldName, type.name)
        db.update(DIR_INDEX, cv("name" to newName), "name = ? AND type = ?", t)
        // The style row's parent_dir is set to the new name as well.
        db.update(DIR_INFO, cv("name" to newName, "parent_dir" to newName), "name = ? AND type = ?", t)
        when (type) {
            // Markers and polygons have their own tables, so only parent_dir is matched.
            FeatureType.Marker -> db.update(MARKER, cv("parent_dir" to newName), "parent_dir = ?", arrayOf(oldName))
            FeatureType.Polygon -> db.update(POLYGON, cv("parent_dir" to newName), "parent_dir = ?", arrayOf(oldName))
            else -> db.update(POLYLINE, cv("parent_dir" to newName), "parent_dir = ? AND type = ?", t)
        }
    }

    // ---------- 自定义字段：数据表 W_x(guid, A_0..A_n) 与索引表 W_x_index ----------
    fun execSQL(sql: String) = db.execSQL(sql)

    /**
     * The name is compared exactly against sqlite_master, so it must be spelled with the same case
     * it was created with.
     */
    fun isTableExist(name: String) = count(db, "sqlite_master", "type = 'table' AND name = ?", name) > 0

    /**
     * Example: ("W_1", {guid: TEXT}) gives CREATE TABLE IF NOT EXISTS "W_1" ("guid" TEXT). Types
     * are inserted as given, unquoted.
     */
    fun createNewTable(name: String, columns: LinkedHashMap<String, String>) =
        db.execSQL("CREATE TABLE IF NOT EXISTS ${q(name)} (" + columns.entries.joinToString(", ") { "${q(it.key)} ${it.value}" } + ")")

    fun addColumn(column: String, table: String, type: String, defaultValue: Any?): Boolean =
        if (isColumnExist(table, column)) false else {
            // Existing rows start out as ''. type goes into the statement unquoted, like in
            // createNewTable.
            db.execSQL("ALTER TABLE ${q(table)} ADD COLUMN ${q(column)} $type DEFAULT ''")
            // 已有的行取字段的默认值（与索引表记下的一致）
            if ((defaultValue ?: "").toString().isNotEmpty()) db.update(q(table), cv(column to defaultValue), null, null)
            // true only when the column was newly added; false means it already existed and
            // nothing was changed.
            true
        }

    /** 数据表加一列 customName，并在索引表记下显示名、类型、默认值与顺序 */
    fun addNewColumn(customName: String, name: String, table: String, indexTable: String, type: String, defaultValue: Any?, dataIndex: Int): Boolean {
        // The index row is written only after a real ALTER, so a duplicate customName leaves both
        // tables as they were.
        if (!addColumn(customName, table, type, defaultValue)) return false
        // be_selected starts at 0, and a null default is stored as "".
        db.insert(indexTable, null, cv("name" to name, "custom_name" to customName, "type" to type,
            "default_value" to (defaultValue ?: ""), "data_index" to dataIndex, "be_selected" to 0))
        return true
    }

    fun addNewColumnTransaction(table: String, indexTable: String, list: List<ColumnAddBean>) = transaction {
        // SQLite runs ALTER TABLE inside a transaction, so an execSQL error rolls back every
        // column added earlier in the list.
        list.forEach { addNewColumn(it.customName, it.name, table, indexTable, it.type, it.default, it.index) }
    }

    fun isColumnExist(table: String, column: String) = getAllColumnInfo(table).containsKey(column)

    /** 列名 -> 类型 */
    fun getAllColumnInfo(table: String): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        db.rawQuery("PRAGMA table_info(${q(table)})", null).use { while (it.moveToNext()) map[it.s("name")] = it.s("type") }
        return map
    }

    /** 重建数据表，只保留给出的列 */
    fun deleteColumn(keepNames: Array<String>, keepTypes: Array<String>, table: String) = transaction {
        // Copies into a new table, drops the old one and renames, all in one transaction, so a
        // failure leaves the original table in place. Only names and declared types carry over,
        // not defaults or constraints.
        val tmp = q(table + "_tmp")
        val cols = keepNames.joinToString(", ") { q(it) }
        // Names and types are paired by index, so keepTypes needs at least as many entries as
        // keepNames.
        db.execSQL("CREATE TABLE $tmp (" + keepNames.indices.joinToString(", ") { "${q(keepNames[it])} ${keepTypes[it]}" } + ")")
        db.execSQL("INSERT INTO $tmp ($cols) SELECT $cols FROM ${q(table)}")
        db.execSQL("DROP TABLE ${q(table)}")
        db.execSQL("ALTER TABLE $tmp RENAME TO ${q(table)}")
    }

    fun deleteColumn(column: String, table: String) {
        // Example: for columns guid, A_0 and A_1, deleting A_0 keeps guid and A_1 with their
        // declared types and data.
        val keep = getAllColumnInfo(table).filterKeys { it != column }
        deleteColumn(keep.keys.toTypedArray(), keep.values.toTypedArray(), table)
    }

    /**
     * The index table name is passed already quoted, and the framework places it into the SQL as
     * is.
     */
    fun deleteColumnIndex(indexTable: String, column: String) = db.delete(q(indexTable), "custom_name = ?", arrayOf(column))
    fun isColumIndexNameExist(indexTable: String, name: String) = count(db, q(indexTable), "name = ?", name) > 0
    fun renameColumnIndex(indexTable: String, name: String, customName: String) =
        db.update(q(indexTable), cv("name" to name), "custom_name = ?", arrayOf(customName))

    /**
     * An empty column returns every index row, sorted by data_index in ascending order.
     */
    fun queryColumnIndex(indexTable: String, column: String): ArrayList<ColumnIndexBean> =
        query(q(indexTable), if (column.isEmpty()) null else "custom_name = ?", if (column.isEmpty()) null else arrayOf(column), "data_index") {
            // isSelected is set after construction from the stored integer.
            ColumnIndexBean(it.s("name"), it.s("custom_name"), it.s("type"), it.s("default_value"), it.i("data_index")).apply { isSelected = it.i("be_selected") }
        }

    /**
     * Rows are matched by custom_name, which this method never changes.
     */
    fun updateColumnIndex(indexTable: String, bean: ColumnIndexBean) = db.update(q(indexTable), cv("name" to bean.name, "type" to bean.type,
        "default_value" to bean.defaultValue, "data_index" to bean.dataIndex, "be_selected" to bean.isSelected), "custom_name = ?", arrayOf(bean.customName))

    /**
     * The column names are quoted and the two values are bound, so the value may be of any type cv
     * accepts.
     */
    fun updateColumnByWhere(table: String, column: String, value: Any, whereColumn: String, whereValue: String) =
        db.update(q(table), cv(column to value), "${q(whereColumn)} = ?", arrayOf(whereValue))

    /**
     * Checks that the table exists first, so a missing table gives false or null instead of an SQL
     * error.
     */
    fun isColumnInfoExist(table: String, guid: String) = isTableExist(table) && count(db, q(table), "guid = ?", guid) > 0
    /**
     * The caller owns the returned cursor and has to close it.
     */
    fun queryColumnInfo(table: String, guid: String): Cursor? = if (isTableExist(table)) db.query(q(table), null, "guid = ?", arrayOf(guid), null, null, null) else null
    fun queryColumnValueCursor(table: String, column: String, guid: String): Cursor? =
        if (isTableExist(table)) db.query(q(table), arrayOf(q(column)), "guid = ?", arrayOf(guid), null, null, null) else null
    /**
     * Returns "" when the table or the row is missing, and also when the stored value is SQL NULL.
     */
    fun getColumnInfoString(table: String, column: String, guid: String): String =
        queryColumnValueCursor(table, column, guid)?.use { if (it.moveToFirst()) it.getString(0) ?: "" else "" } ?: ""
    fun deleteCustomInfo(table: String, guid: String) = db.delete(q(table), "guid = ?", arrayOf(guid))

    /** 删除要素的节点与各文件夹自定义字段表中的属性行 */
    fun deleteFeatureRecord(guid: String, type: FeatureType) = transaction {
        // Removes vertices first, then this guid's row in every existing attribute table of that
        // type's folders. The feature row itself is deleted by the type-specific methods.
        deleteGuiPoint(guid)
        queryDirIndexByType(type).map { it.customInfoName }.filter { it.isNotEmpty() && isTableExist(it) }.forEach { deleteCustomInfo(it, guid) }
    }

    // ---------- CSV 导入表 ----------
    fun createTable(name: String, columns: LinkedHashMap<String, String>) = createNewTable(name, columns)

    /** insertSql 为带 ? 的插入语句，每行按列顺序绑定 */
    fun insertCsvData(insertSql: String, rows: List<CsvMapBean>) = transaction {
        // Compiles the statement once and rebinds it for each row; use closes it when the loop
        // ends.
        db.compileStatement(insertSql).use { st ->
        rows.forEach { row ->
            st.clearBindings()
            // The number of parameters is the number of '?' characters in insertSql. Example: with
            // three placeholders and a row of two csvMaps entries, the third binds as "".
            for (i in 1..insertSql.count { it == '?' }) st.bindString(i, row.csvMaps.getOrNull(i - 1)?.value ?: "")
            st.executeInsert()
        }
        }
    }

    /** 表头字段存为表头表的一行 */
    fun saveTableFields(tabName: String, keys: List<String>) =
        db.insert(q(tabName), null, cv(*keys.mapIndexed { i, k -> "A_$i" to k }.toTypedArray()))

    // ---------- 工程信息（每个工程库一行） ----------
    fun queryProject(path: String): ProjectInfoBean? = getProjectInfoList().firstOrNull { it.name == path }
    fun getProjectInfoList(): ArrayList<ProjectInfoBean> =
        query(PROJECT, null, null) { ProjectInfoBean(it.s("name"), it.s("description"), it.s("worker"), it.s("time")) }
    /**
     * Deletes all rows before inserting, which keeps the table at one row. The transaction means a
     * failed insert leaves the old row in place.
     */
    fun saveProjectInfo(bean: ProjectInfoBean) = transaction {
        db.delete(PROJECT, null, null)
        db.insert(PROJECT, null, cv("name" to bean.name, "description" to bean.description, "worker" to bean.worker, "time" to bean.time))
    }
    /**
     * Matching by path means only the seed row written by createTables, or one saved with the same
     * name, is removed.
     */
    fun deleteProjectRecord(path: String) = db.delete(PROJECT, "name = ?", arrayOf(path))

    // ---------- 要素与行的对应 ----------
    private fun featureValues(b: com.ralravo.outerhelper.outerhelper.beans.FeatureBean) = cv("name" to b.name, "description" to b.description,
        "type" to b.type.name, "parent_dir" to b.parentDir, "visible" to b.visible, "guid" to b.guid, "lonlat" to b.lonlat,
        "assest_path" to b.assest_path, "has_upload" to b.hasUpload, "bind_name" to b.bindName, "description_tx" to b.descriptionTx)

    /**
     * Starts from the shared feature columns and adds the type-specific ones. None of the keys
     * overlap, so putAll replaces nothing.
     */
    private fun MarkerBean.values() = featureValues(this).apply {
        putAll(cv("icon_path" to iconPath, "text_size" to textSize, "text_style" to textStyle, "text_color" to textColor, "altitude" to altitude, "rotation" to rotation))
    }
    private fun PolylineBean.values() = featureValues(this).apply {
        putAll(cv("text_size" to textSize, "text_style" to textStyle, "text_color" to textColor, "outer_color" to outerColor, "line_width" to lineWidth, "line_style" to lineStyle))
    }
    private fun PolygonBean.values() = featureValues(this).apply {
        putAll(cv("text_size" to textSize, "text_style" to textStyle, "text_color" to textColor, "outer_color" to outerColor,
            "inner_color" to innerColor, "line_width" to lineWidth, "line_style" to lineStyle))
    }
    /**
     * altitude is read as text while rotation is read as a Double and narrowed to Float. The type
     * text must match a FeatureType name, or valueOf throws.
     */
    private fun Cursor.marker() = MarkerBean(s("name"), s("description"), FeatureType.valueOf(s("type")), s("parent_dir"), b("visible"),
        s("icon_path"), s("assest_path"), i("text_size"), s("text_style"), s("text_color"), s("guid"), s("lonlat"), s("altitude"),
        d("rotation").toFloat(), b("has_upload"), s("bind_name")).also { it.descriptionTx = s("description_tx") }
    private fun Cursor.polyline() = PolylineBean(s("name"), s("description"), FeatureType.valueOf(s("type")), s("parent_dir"), b("visible"),
        i("text_size"), s("text_style"), s("text_color"), s("outer_color"), i("line_width"), s("line_style"), s("guid"), s("lonlat"),
        s("assest_path"), b("has_upload"), s("bind_name")).also { it.descriptionTx = s("description_tx") }
    private fun Cursor.polygon() = PolygonBean(s("name"), s("description"), FeatureType.valueOf(s("type")), s("parent_dir"), b("visible"),
        i("text_size"), s("text_style"), s("text_color"), s("outer_color"), s("inner_color"), i("line_width"), s("line_style"), s("guid"),
        s("lonlat"), s("assest_path"), b("has_upload"), s("bind_name")).also { it.descriptionTx = s("description_tx") }

    /**
     * SQL NULL becomes "". getColumnIndexOrThrow throws when the query did not select that column.
     */
    private fun Cursor.s(c: String) = getString(getColumnIndexOrThrow(c)) ?: ""
    private fun Cursor.i(c: String) = getInt(getColumnIndexOrThrow(c))
    private fun Cursor.d(c: String) = getDouble(getColumnIndexOrThrow(c))
    /**
     * Only 1 counts as true, which matches cv writing Booleans as 1 or 0.
     */
    private fun Cursor.b(c: String) = i(c) == 1

    companion object {
        const val MARKER = "dir_marker_info"
        const val POLYLINE = "dir_polyline_info"
        const val POLYGON = "dir_polygon_info"
        const val POINT = "gui_point_info"
        const val DIR_INDEX = "dir_index_info"
        const val DIR_INFO = "dir_info"
        const val PROJECT = "project_info"

        /** Java 与 Kotlin 调用方通过 instance 取得静态成员 */
        @JvmField val instance = this

        /**
         * Wraps the name in double quotes and doubles any inner quote, e.g. my"tab becomes
         * "my""tab".
         */
        private fun q(name: String) = "\"" + name.replace("\"", "\"\"") + "\""
        /**
         * Formats local time as year-month-day hour:minute:second with a Chinese locale.
         */
        private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

        /**
         * Booleans become 1 or 0, the numeric types keep their own type, null becomes SQL NULL,
         * and anything else, enums included, is stored as toString().
         */
        private fun cv(vararg pairs: Pair<String, Any?>) = ContentValues().apply {
            for ((k, v) in pairs) when (v) {
                null -> putNull(k)
                is Boolean -> put(k, if (v) 1 else 0)
                is Int -> put(k, v)
                is Long -> put(k, v)
                is Float -> put(k, v)
                is Double -> put(k, v)
                else -> put(k, v.toString())
            }
        }

        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        /**
         * The instance for the current project, reused until the current path changes.
         */
        private var current: DataBasesTools? = null
        /**
         * In-memory copy of project.xml, read from disk again only after it is reset to null.
         */
        private var projectBean: ProjectBean? = null
        private var importing = false
        private var exporting = false
        private var point = LSJPoint3d()

        /** 记下应用上下文，路径与工程列表都以它为根 */
        @JvmStatic fun initDataBase(context: Context) {
            // Runs only when a different application context arrives. Clearing projectBean and
            // current makes the next call read project.xml again and open a new instance.
            if (appContext !== context.applicationContext) {
                appContext = context.applicationContext
                projectBean = null
                current = null
                copyDefaultIcons()
            }
        }

        /** 当前工程的数据库；工程切换后返回新工程的库 */
        @JvmStatic fun getDataBase(context: Context): DataBasesTools {
            initDataBase(context)
            val path = getCurrentDbPath()
            // The cached instance is reused while its path matches the current project. After a
            // switch, the old connection is closed and the new instance replaces it.
            return current?.takeIf { it.path == path } ?: DataBasesTools(appContext!!, path).also {
                current?.closeCurrentDataBases()
                current = it
            }
        }
        @JvmStatic fun getInstance(context: Context) = getDataBase(context)
        @JvmStatic fun openDataBase(context: Context) = getDataBase(context)

        // ---------- 路径 ----------
        private fun dir(name: String) = File(appContext!!.getExternalFilesDir(null) ?: appContext!!.filesDir, name).apply { mkdirs() }.path
        /**
         * Every folder getter goes through dir, which creates the folder on each call, under
         * external app files or under internal files when external storage is unavailable.
         */
        @JvmStatic fun projectRootPath() = dir("工程")
        @JvmStatic fun defaultProjectPath() = projectRootPath() + "/默认工程/默认工程.db"
        @JvmStatic fun getBasePath() = dir("导出")
        /**
         * getDataDirPath is the project root, so the template file sits next to project.xml.
         */
        @JvmStatic fun getMouldFilePath() = MarkerIconRegistry.getDataDirPath() + "/quick_mould.json"
        @JvmStatic fun getIconDirPath() = dir("图标")
        @JvmStatic fun getMapDirectory() = dir("地图")
        /** 离线瓦片下载的续传记录库（下载完成后删除） */
        @JvmStatic fun getMbtilesPath() = getMapDirectory() + "/tiles.db"
        @JvmStatic fun getWaterImageDir() = dir("水印相机")
        @JvmStatic fun getCsvFilePath() = dir("CSV")
        @JvmStatic fun getCacheDirPath() = dir("缓存")
        @JvmStatic fun getZipFilePath() = dir("压缩包")
        @JvmStatic fun getUnpackDirPath() = dir("解压")
        @JvmStatic fun getBaseDirPath() = dir("底图")
        @JvmStatic fun getHgtPath() = dir("hgt")
        @JvmStatic fun getHgtUnzipPath() = dir("hgt/unzip")
        @JvmStatic fun getHgtDownloadPath() = dir("hgt/download")
        /** 正在下载高程文件的服务 */
        @JvmStatic var hgtService: com.ralravo.outerhelper.outerhelper.services.HgtDownLoadService? = null
        /** 安装包下载目录 */
        @JvmStatic fun downloadPath() = dir("下载")
        /** 当前版本须强制更新 */
        @JvmField var forceUpdate = false
        /**
         * Returns the mutable flag above, which any caller may set.
         */
        @JvmStatic fun isForceUpdate() = forceUpdate
        /** 图源配置文件，在当前工程目录下 */
        @JvmStatic fun getMapSourcePath() = File(getCurrentDbPath()).parent + "/图源管理.json"
        /** 台账索引库 */
        @JvmStatic fun getDbPath() = dir("台账") + "/standbook.db"

        // ---------- 工程列表 project.xml ----------
        private val xStream by lazy {
            // allowTypes limits what fromXML will create to these two bean types.
            XStream().apply { processAnnotations(ProjectBean::class.java); allowTypes(arrayOf(ProjectBean::class.java, ProjectItemBean::class.java)) }
        }
        private fun projectFile() = File(dir("工程"), "project.xml")

        /** 读取工程列表；第一次使用时建立默认工程 */
        @JvmStatic fun loadCurrentProject(): ProjectBean {
            // Takes the cached bean first, then project.xml, and only without a file builds the
            // default project. Only that last branch writes the file.
            projectBean = projectBean ?: projectFile().takeIf { it.exists() }?.let { xStream.fromXML(it) as ProjectBean }
                ?: ProjectBean().apply {
                    currentProject = defaultProjectPath()
                    items = ProjectItemBean(mutableListOf(currentProject))
                    listOf("附件", "图标").forEach { File(File(currentProject).parentFile, it).mkdirs() } // as a created project
                    projectFile().writeText(xStream.toXML(this))
                }
            return projectBean!!
        }
        @JvmStatic fun getProjectManager() = loadCurrentProject()
        @JvmStatic fun setProjectBean(bean: ProjectBean) { projectBean = bean }

        /** 设置当前工程并写回工程列表 */
        @JvmStatic fun updateProject(path: String) {
            // Adds the path only if it is not already listed, creates its folder and rewrites
            // project.xml. The database file itself is opened on the next getDataBase, which sees
            // the new path.
            val bean = loadCurrentProject()
            bean.currentProject = path
            if (!bean.items.itemName.contains(path)) bean.items.itemName.add(path)
            File(path).parentFile?.mkdirs()
            projectFile().writeText(xStream.toXML(bean))
        }

        @JvmStatic fun getCurrentDbPath(): String = loadCurrentProject().currentProject
        /**
         * Example: "/p/survey.db" gives "survey".
         */
        @JvmStatic fun getProjectName(): String = File(getCurrentDbPath()).nameWithoutExtension

        // ---------- 状态 ----------
        @JvmStatic fun setImporting(value: Boolean) { importing = value }
        @JvmStatic fun isImportingCsv() = importing
        /**
         * Plain flags with no locking; set and read by callers around long import and export jobs.
         */
        @JvmStatic fun setExporting(value: Boolean) { exporting = value }
        @JvmStatic fun isExporting() = exporting
        /** 单要素导出：要素 guid、名称与是否单要素 */
        @JvmField var exportGuid = ""
        @JvmField var exportName = ""
        @JvmField var singleExport = false
        @JvmStatic fun getCurrentPoint(): LSJPoint3d = point
        @JvmStatic fun setCurrentPoint(p: LSJPoint3d) { point = p }

        // ---------- 默认样式（取自绘制图层的颜色与宽度） ----------
        @JvmStatic fun getDefaultTextSize() = 15
        @JvmStatic fun getDefaultTextColor() = "#FFFFFF"
        @JvmStatic fun getDefaultOuterColor() = "#fea208"
        @JvmStatic fun getDefaultInnerColor() = "#2033cc66"
        @JvmStatic fun getDefaultLineWidth() = 3

        // ---------- 图标 ----------
        /** 图标目录下的图片，路径 -> Drawable */
        @JvmStatic fun getIconMap(): HashMap<String, Drawable> {
            // Files are visited in path order; files that do not decode as a Drawable are skipped.
            val map = HashMap<String, Drawable>()
            File(getIconDirPath()).listFiles()?.sorted()?.forEach { f -> Drawable.createFromPath(f.path)?.let { map[f.path] = it } }
            return map
        }
        /**
         * Picks the alphabetically smallest icon path, or "" when the folder has no usable images.
         */
        @JvmStatic fun getDefaultIconPath(): String = getIconMap().keys.minOrNull() ?: ""
        /** 图标目录为空时（第一次启动）放入随安装包的标注图标 assets/icons */
        private fun copyDefaultIcons() {
            val dir = File(getIconDirPath())
            // list() is null for an unreadable folder, which also triggers the copy.
            if (!dir.list().isNullOrEmpty()) return
            val assets = appContext!!.assets
            // Each entry under assets/icons is opened as a file and copied with the same name.
            assets.list("icons")?.forEach { name -> assets.open("icons/$name").use { i -> File(dir, name).outputStream().use { i.copyTo(it) } } }
        }

        // ---------- 图层列表 ----------
        private fun layerFile() = File(MarkerIconRegistry.getDataDirPath(), "layers.json")
        @JvmStatic fun saveLayerList(list: List<LayerItemBean>) = layerFile().writeText(Gson().toJson(list))
        /**
         * A missing file gives an empty list. The TypeToken keeps the element type so Gson builds
         * LayerItemBean objects.
         */
        @JvmStatic fun queryAllLayerItems(): List<LayerItemBean> = layerFile().takeIf { it.exists() }
            ?.let { Gson().fromJson<List<LayerItemBean>>(it.readText(), object : TypeToken<List<LayerItemBean>>() {}.type) } ?: emptyList()

        // ---------- 轨迹默认样式（TraceRecorder：颜色同线，第 6 位的文字大小） ----------
        @JvmStatic fun getDefaultColor() = getDefaultOuterColor()
        /**
         * Returns the same value as getDefaultTextSize.
         */
        @JvmStatic fun getDefaultTransparency() = getDefaultTextSize()
        /** 图层不再按列标注：清空后的图层列表存下 */
        @JvmStatic fun clearLayerMarkerIcon(layers: List<LayerItemBean>) = saveLayerList(layers)
        /** 矢量图层中单独设置了样式的要素 */
        private val shpAloneFeatures = ArrayList<com.ralravo.outerhelper.outerhelper.beans.ShpAloneFeatureBean>()
        /**
         * Returns the live list, so changes by any caller are seen by every other caller.
         */
        @JvmStatic fun getShpAloneFeatureList() = shpAloneFeatures
    }

    /** 启动配置与缓存目录 */
    object MarkerIconRegistry {
        @JvmField var updateUrl = "http://appupdate.example/app/config/version.xml"
        @JvmField var isInit = false
        /**
         * Each access goes through getBaseDirPath and creates the folder if needed.
         */
        @JvmStatic val baseDirectory get() = getBaseDirPath()
        @JvmStatic val cacheDirectory get() = getCacheDirPath()
        /**
         * Qualified with Companion, because an unqualified call here would resolve to this same
         * function and recurse.
         */
        @JvmStatic fun getCacheDirPath() = Companion.getCacheDirPath()
        /**
         * Points at the project root folder, so the template and layer files share it with
         * project.xml.
         */
        @JvmStatic fun getDataDirPath() = projectRootPath()
    }
}
