/*
 * Wraps DataBasesTools calls for attribute tables, their column-definition (index) tables and
 * directory index records, reads one feature's attribute row into a name-to-value map, and exports
 * a directory or a single feature to a UTF-8 CSV file with optional attachment copies. Most
 * methods take an optional DataBasesTools and fall back to DataBasesTools.getDataBase(context).
 * Some call closeCurrentDataBases() before returning and some leave the handle open, so a caller
 * sharing one handle must watch which kind it calls. An export first resolves the directory's
 * index record and loads the column definitions, then builds a header list and one row per
 * feature, and finally hands both to appendCsvFromMap. The bind-name methods copy one selected
 * attribute column into each feature's bindName and save the features per geometry type.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import android.database.CursorWindow
import android.database.sqlite.SQLiteCursor
import android.os.Build
import com.google.gson.Gson
import com.ralravo.outerhelper.outerhelper.beans.ColumnAddBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnEnumBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnIndexBean
import com.ralravo.outerhelper.outerhelper.beans.ColumnTagBean
import com.ralravo.outerhelper.outerhelper.beans.DirIndexBean
import com.ralravo.outerhelper.outerhelper.beans.DirInfoBean
import com.ralravo.outerhelper.outerhelper.beans.ProjectInfoBean
import com.ralravo.outerhelper.outerhelper.enums.FeatureType
import databases.DataBasesTools
import com.ralravo.outerhelper.outerhelper.utils.GeoFileUtils
import com.ralravo.project.tx_common_util.utils.FileUtil2
import com.ralravo.project.tx_common_util.widget.WebViewUtils
import java.io.File
import java.io.FileOutputStream
import java.util.LinkedList

/**
 * A stateless singleton: it has no fields, and every method works only through its parameters and
 * the DataBasesTools handles it obtains.
 */
object TableAndColumnHelper {

    /**
     * Reports whether the named table exists. It does not close the database afterwards, and
     * deleteColumnInfo relies on that by checking first and then deleting on the same handle.
     */
    fun isTableExist(context: Context, tableName: String, dataBase: DataBasesTools?): Boolean {
        // The `?:` fallback is the pattern used by most methods below: a handle passed in by the
        // caller wins, and otherwise the shared instance from getDataBase(context) is used.
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        return dataBasesTools.isTableExist(tableName)
    }

    /**
     * Creates a table from newColumnNames, whose LinkedHashMap keeps its entries in the order they
     * were put. Afterwards it closes the current database, even when the caller passed in its own
     * handle.
     */
    fun createNewTable(
        context: Context,
        name: String,
        newColumnNames: LinkedHashMap<String, String>,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.createNewTable(name, newColumnNames)
        dataBasesTools.closeCurrentDataBases()
    }

    /**
     * Returns the directory records that match both the name and the feature type. The handle
     * stays open.
     */
    fun getDirInfo(
        context: Context,
        dirName: String,
        dirType: FeatureType,
        dataBase: DataBasesTools?
    ): ArrayList<DirInfoBean> {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        return dataBasesTools.queryDirInfoByNameType(dirName, dirType)
    }

    /**
     * Returns the list produced by queryAllDirInfo with no filter. The handle stays open.
     */
    fun getAllDirInfo(
        context: Context,
        dataBase: DataBasesTools?
    ): ArrayList<DirInfoBean> {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        return dataBasesTools.queryAllDirInfo()
    }

    /**
     * Looks up one project record by name. A null result comes straight from queryProject when
     * nothing matches.
     */
    fun getProjectInfo(
        context: Context,
        name: String,
        dataBase: DataBasesTools?
    ): ProjectInfoBean? {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        return dataBasesTools.queryProject(name)
    }

    /**
     * Reads the directory index records for a name and feature type, then closes the database
     * before returning. The exports and getCustomColumnInfoUrl call this first and use only
     * element 0. From it, customInfoName supplies the attribute table and customColumn is passed
     * on as the table name for the column definitions.
     */
    fun getDirIndexInfo(
        context: Context,
        dirName: String,
        featureType: FeatureType,
        dataBase: DataBasesTools?
    ): ArrayList<DirIndexBean> {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        val dirIndexBeans = dataBasesTools.queryDirIndexByTypeName(featureType, dirName)
        dataBasesTools.closeCurrentDataBases()
        return dirIndexBeans
    }

    /**
     * 查询所有的目录关键元数据
     * */
    fun getAllDirIndex(context: Context, dataBase: DataBasesTools?): ArrayList<DirIndexBean> {
        // Calls queryDirIndexByName with an empty name and the flag true, and closes the database
        // before the list is returned.
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        val dirIndexBeans = dataBasesTools.queryDirIndexByName("", true)
        dataBasesTools.closeCurrentDataBases()
        return dirIndexBeans
    }

    /**
     * Returns the same kind of list as getAllDirIndex but through queryDirIndex, which takes no
     * filter arguments. It also closes the database before returning.
     */
    fun getAllDirIndexInfo(context: Context, dataBase: DataBasesTools?): ArrayList<DirIndexBean> {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        val dirIndexBeans = dataBasesTools.queryDirIndex()
        dataBasesTools.closeCurrentDataBases()
        return dirIndexBeans
    }

    /**
     * Adds a column through DataBasesTools.addNewColumn, which receives the data table, its index
     * table, the index name, the SQL type, the default value and the dataIndex position. The
     * success flag from that call is returned after the database is closed.
     */
    fun addNewColumn(
        context: Context,
        columnName: String,
        indexName: String,
        tableName: String,
        indexTableName: String,
        columnType: String,
        defaultValue: Any?,
        dataIndex: Int,
        dataBase: DataBasesTools?
    ): Boolean {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        val addNewColumn =
            dataBasesTools.addNewColumn(
                columnName,
                indexName,
                tableName,
                indexTableName,
                columnType,
                defaultValue,
                dataIndex
            )
        dataBasesTools.closeCurrentDataBases()
        return addNewColumn
    }

    /**
     * Adds a plain column to one table with no index-table entry, and returns the success flag
     * after closing the database. The arguments are handed on as (columnName, tableName, type,
     * defaultValue), which differs from this method's own parameter order.
     */
    fun addColumn(context: Context, tableName: String, columnName: String, type: String, dataBase: DataBasesTools?, defaultValue: Any?): Boolean {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        val addNewColumn =
            dataBasesTools.addColumn(columnName, tableName, type, defaultValue)
        dataBasesTools.closeCurrentDataBases()
        return addNewColumn
    }

    /**
     * Adds every column described in columnBeanList to the data table and its index table in a
     * single addNewColumnTransaction call. The database is closed afterwards.
     */
    fun addNewColumnTransaction(
        context: Context,
        tableName: String,
        indexTableName: String,
        columnBeanList: List<ColumnAddBean>,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.addNewColumnTransaction(tableName, indexTableName, columnBeanList)
        dataBasesTools.closeCurrentDataBases()
    }

    /**
     * Removes one column by name from the table. The database stays open.
     */
    fun deleteColumn(
        context: Context,
        columnName: String,
        tableName: String,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.deleteColumn(columnName, tableName)
    }

    /**
     * Passes the name array and the type array, in that order, to the array overload of
     * DataBasesTools.deleteColumn together with the table name. No close follows.
     */
    fun deleteColumnDrop(
        context: Context,
        saveColumnName: Array<String>,
        saveColumnType: Array<String>,
        tableName: String,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.deleteColumn(saveColumnName, saveColumnType, tableName)
    }

    /**
     * Removes a column's entry from an index table. The arguments are handed on as (tableName,
     * columnName), the reverse of this method's parameter order.
     */
    fun deleteColumnIndex(
        context: Context,
        columnName: String,
        tableName: String,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.deleteColumnIndex(tableName, columnName)
    }

    /**
     * Checks whether the column exists in the table. The handle stays open, so the check can be
     * followed by further calls on the same handle.
     */
    fun isColumnExists(
        context: Context,
        tableName: String,
        columnName: String,
        dataBase: DataBasesTools?
    ): Boolean {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        return dataBasesTools.isColumnExist(tableName, columnName)
    }

    /**
     * Checks whether an index table already holds the given index name. Nothing is closed.
     */
    fun isColumnIndexNameExist(
        context: Context,
        tableName: String,
        indexName: String,
        dataBase: DataBasesTools?
    ): Boolean {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        return dataBasesTools.isColumIndexNameExist(tableName, indexName)
    }

    /**
     * Renames an index entry in the given index table from indexName to customName, then closes
     * the database.
     */
    fun renameColumnIndexName(
        context: Context,
        tableName: String,
        indexName: String,
        customName: String,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.renameColumnIndex(tableName, indexName, customName)
        dataBasesTools.closeCurrentDataBases()
    }

    /**
     * Returns the column definitions from tableName, filtered by columnName. The exports pass a
     * directory's customColumn as the table and "" as the column name. It closes the database
     * before returning, and the exports obtain their own handle from getDataBase(context) only
     * after this call.
     */
    fun getColumnIndexInfo(
        context: Context,
        tableName: String,
        columnName: String,
        dataBase: DataBasesTools?
    ): ArrayList<ColumnIndexBean> {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        val columnIndex = dataBasesTools.queryColumnIndex(tableName, columnName)
        dataBasesTools.closeCurrentDataBases()
        return columnIndex
    }

    /**
     * Returns the table's column info as the ordered map produced by getAllColumnInfo, then closes
     * the database.
     */
    fun getColumnInfo(
        context: Context,
        tableName: String,
        dataBase: DataBasesTools?
    ): LinkedHashMap<String, String> {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        val allColumnInfo = dataBasesTools.getAllColumnInfo(tableName)
        dataBasesTools.closeCurrentDataBases()
        return allColumnInfo
    }

    /**
     * Writes one ColumnIndexBean back to the given index table. No close follows.
     */
    fun updateColumnIndex(
        context: Context,
        tableName: String,
        columnIndexBean: ColumnIndexBean,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.updateColumnIndex(tableName, columnIndexBean)
    }

    /**
     * Sets columnName to columnValue on the rows where whereName equals whereValue, passing all
     * five values straight to updateColumnByWhere. The database stays open.
     */
    fun updateColumnIndexByWhere(
        context: Context,
        tableName: String,
        columnName: String,
        columnValue: String,
        whereName: String,
        whereValue: String,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.updateColumnByWhere(tableName, columnName, columnValue, whereName, whereValue)
    }

    /**
     * Inserts a directory index record, then closes the database.
     */
    fun saveDirIndexInfo(context: Context, dirIndexBean: DirIndexBean, dataBase: DataBasesTools?) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.saveDirIndex(dirIndexBean)
        dataBasesTools.closeCurrentDataBases()
    }

    /**
     * Updates an existing directory index record from the bean, then closes the database.
     */
    fun updateDirIndexInfo(context: Context, dirIndexBean: DirIndexBean, dataBase: DataBasesTools?) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        dataBasesTools.updateDirIndex(dirIndexBean)
        dataBasesTools.closeCurrentDataBases()
    }

    /**
     * Creates a row keyed by guid and then fills all map entries with a single UPDATE. Column
     * names go through quoteIdentifier. Values go through toString() and quoteLiteral, so each
     * value is written as an SQL text literal whatever its Kotlin type.
     */
    fun setColumnInfoBatch(
        context: Context,
        tableName: String,
        columnValueMap: HashMap<String, Any>,
        guid: String,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        // The insert sets only guid. The UPDATE below fills the other columns and matches on this
        // same guid.
        dataBasesTools.execSQL("insert into ${quoteIdentifier(tableName)} (guid) values (${quoteLiteral(guid)});")
        val builder = StringBuilder()
        if (columnValueMap.size > 0) {
            for (indexBean in columnValueMap) {
                val enName = indexBean.key
                val enValue = indexBean.value
                // 检查字段数值
                val valueString = enValue.toString()
                // Each entry adds a fragment such as "depth" = '3' followed by a space, a comma
                // and a space. Since a HashMap has no fixed order, the order of the fragments
                // varies, which is harmless inside SET.
                val appendValue = quoteIdentifier(enName) + " = " + quoteLiteral(valueString) + " , "
                builder.append(appendValue)
            }
            // When the map is empty, only the insert runs.
            if (builder.isNotEmpty()) {
                // Removes the last two characters of the final separator. Example: for two entries
                // the text ends with '3' , (quote, space, comma, space). After delete(length - 2,
                // length) it ends with '3' and one space, which SQL ignores.
                val deleteAtLast = builder.delete(builder.length - 2, builder.length)
                "尾部字符处理成功，开始执行更新： $deleteAtLast"
                // The WHERE clause targets the row just inserted. Any older rows with the same
                // guid are updated as well.
                val update = "UPDATE ${quoteIdentifier(tableName)} SET $deleteAtLast WHERE guid = ${quoteLiteral(guid)}"
                dataBasesTools.execSQL(update)
            }
        }

    }

    /**
     * Has the same effect as setColumnInfoBatch, but issues one update per entry through
     * updateColumnInfo. So n entries cost one INSERT plus n updates, and each value is passed on
     * as Any rather than turned into a literal here.
     */
    fun setColumnInfo(
        context: Context,
        tableName: String,
        columnValueMap: HashMap<String, Any>,
        guid: String,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        // Inserts the guid-only row first, because every per-column update that follows matches on
        // guid.
        dataBasesTools.execSQL("insert into ${quoteIdentifier(tableName)} (guid) values(${quoteLiteral(guid)});")
        for (indexBean in columnValueMap) {
            val columnName = indexBean.key
            val columnValue = indexBean.value
            updateColumnInfo(context, tableName, columnName, columnValue, guid, dataBase)
        }
    }

    /**
     * Updates one column of the row whose guid matches. A value whose toString() is empty is
     * replaced by a single space, so "" is stored as " ". Any other value is passed through
     * unchanged as Any.
     */
    fun updateColumnInfo(
        context: Context,
        tableName: String,
        columnName: String,
        columnValue: Any,
        guid: String,
        dataBase: DataBasesTools?
    ) {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        if (columnValue.toString().isNotEmpty())
            dataBasesTools.updateColumnByWhere(tableName, columnName, columnValue, "guid", guid)
        else
            dataBasesTools.updateColumnByWhere(tableName, columnName, " ", "guid", guid)
    }

    /**
     * Asks whether tableName already has a row for guid. The database is left open.
     */
    fun isColumnInfoExist(
        context: Context,
        tableName: String,
        guid: String,
        dataBase: DataBasesTools?
    ): Boolean {
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        return dataBasesTools.isColumnInfoExist(tableName, guid)
    }


    /**
     * Reads the attribute row for guid and returns a map from each definition's name to its value,
     * in columnList order, skipping empty values. ENUM and TAG fall back to JSON defaults, DOUBLE
     * is read as a number, and "true" and "false" become 是 and 否. The database is closed at the
     * end. An empty tableName gives an empty map without any query.
     */
    fun getColumnDataInfo(
        context: Context,
        tableName: String,
        guid: String,
        columnList: ArrayList<ColumnIndexBean>,
        dataBase: DataBasesTools?
    ): LinkedHashMap<String, String> {
        val linkedHashMap = LinkedHashMap<String, String>()
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        // The cursor is opened only for a non-empty table name. The final close still runs either
        // way.
        if (tableName.isNotEmpty()) {
            val cursor = dataBasesTools.queryColumnInfo(tableName, guid)
            try {
                if (cursor != null) {
                    // From API 28 on, the cursor gets a window of 1024 * 1024 * 20 = 20,971,520
                    // bytes through the CursorWindow(String, long) constructor, which earlier API
                    // levels do not offer. A row with large text values then still fits into one
                    // window.
                    if (cursor is SQLiteCursor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        cursor.window = CursorWindow(null, 1024 * 1024 * 20L)
                    }
                    // Every row returned for the guid is visited. A later row overwrites the
                    // earlier row's values under the same keys.
                    while (cursor.moveToNext()) {
                        try {
                            // Each value is read from the cursor column named customName and
                            // stored in the map under name.
                            for (columnBean in columnList) {
                                val columnIndexBean: ColumnIndexBean = columnBean
                                var value: String?
                                if (columnIndexBean.type == "ENUM") {
                                    var enumValue: String =
                                        cursor.getString(cursor.getColumnIndex(columnIndexBean.customName))
                                    // An empty ENUM cell takes the selected field of the
                                    // ColumnEnumBean that Gson parses from defaultValue.
                                    if (enumValue.isEmpty()) {
                                        val defaultValue = columnIndexBean.defaultValue
                                        enumValue =
                                            Gson().fromJson(defaultValue, ColumnEnumBean::class.java).selected
                                    }
                                    value = enumValue
                                } else if (columnIndexBean.type == "TAG") {
                                    var tagValue: String =
                                        cursor.getString(cursor.getColumnIndex(columnIndexBean.customName))
                                    // An empty TAG cell takes the default's selected list joined
                                    // with "/". Example: ["a", "b", "c"] gives "a/b/c", and an
                                    // empty list gives "".
                                    if (tagValue.isEmpty()) {
                                        val defaultValue = columnIndexBean.defaultValue
                                        val bean = Gson().fromJson(
                                            defaultValue,
                                            ColumnTagBean::class.java
                                        )
                                        val builder = StringBuilder()
                                        // A "/" goes after every element except the one at the
                                        // last index, so no separator trails the text.
                                        for (selectIndex in bean.selected.indices) {
                                            builder.append(bean.selected[selectIndex])
                                            if (selectIndex != bean.selected.size - 1) {
                                                builder.append("/")
                                            }
                                        }
                                        tagValue = builder.toString()
                                    }
                                    value = tagValue
                                } else if (columnIndexBean.type == "DOUBLE") {
                                    // DOUBLE cells are read with getDouble and shown through
                                    // Double.toString, so a stored 3 appears as "3.0".
                                    value =
                                        cursor.getDouble(cursor.getColumnIndex(columnIndexBean.customName))
                                            .toString()
                                } else {
                                    // Other types use getString, whose result may be null. A null
                                    // value is then left out of the map by the emptiness check
                                    // below.
                                    value =
                                        cursor.getString(cursor.getColumnIndex(columnIndexBean.customName))
                                }

                                // Boolean text is shown in Chinese: "true" becomes 是 and "false"
                                // becomes 否. Every other string passes unchanged.
                                if (value == "true") {
                                    value = "是"
                                } else if (value == "false") {
                                    value = "否"
                                }
                                // Only non-empty values are kept. A column with no stored value
                                // and no usable default is therefore absent from the result rather
                                // than mapped to "".
                                if (!value.isNullOrEmpty())
                                    linkedHashMap[columnIndexBean.name] = value
                            }
                        } catch (e: Exception) {
                            // 读取失败时跳过该行剩余字段
                        }
                    }

                }
                // The cursor is closed on the normal path here.
                cursor?.close()
            } catch (e: Exception) {
                // A failure outside the per-row catch, for example from moveToNext, also ends up
                // here. The cursor is closed, and the partially filled map is still returned.
                cursor?.close()
            }

        }
        // Closes the database whichever handle was used, including one passed in by the caller.
        dataBasesTools.closeCurrentDataBases()
        return linkedHashMap
    }

    /**
     * 获取Feature元数据，如果该字段值为空，则使用默认值。不为空可以不使用默认值
     * */
    fun getColumnDataInfoEnableNull(
        context: Context,
        tableName: String,
        guid: String,
        columnList: ArrayList<ColumnIndexBean>,
        dataBase: DataBasesTools?
    ): LinkedHashMap<String, String> {
        // Unlike getColumnDataInfo, this keeps an entry for every column in columnList when a row
        // exists: a failed read stores "" for that column, and commas in values become spaces. It
        // neither enlarges the cursor window nor closes the database. The CSV exports call it once
        // per feature, in between their own queries on the handle they keep using.
        val linkedHashMap = LinkedHashMap<String, String>()
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        if (tableName.isNotEmpty()) {
            // queryColumnInfo returns a cursor over the rows for guid. When it returns null,
            // nothing is read and the map stays empty.
            val cursor = dataBasesTools.queryColumnInfo(tableName, guid)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The try sits inside the column loop, so a failing column costs only that
                    // column and the remaining columns are still read.
                    for (columnBean in columnList) {
                        try {
                            val columnIndexBean: ColumnIndexBean = columnBean
                            var value: String = ""
                            if (columnIndexBean.type == "ENUM") {
                                // Assigning getString's result to the non-null value throws when
                                // the cell is NULL, and the catch then stores "" for the column. A
                                // missing column ends the same way, because getColumnIndex returns
                                // -1 and reading index -1 throws.
                                value =
                                    cursor.getString(cursor.getColumnIndex(columnIndexBean.customName))
                                if (value.isEmpty()) {
                                    val defaultValue = columnIndexBean.defaultValue
                                    value = Gson().fromJson(
                                        defaultValue,
                                        ColumnEnumBean::class.java
                                    ).selected
                                }
                            } else if (columnIndexBean.type == "TAG") {
                                value =
                                    cursor.getString(cursor.getColumnIndex(columnIndexBean.customName))
                                // An empty TAG cell uses the default's selected entries joined by
                                // "/", exactly as getColumnDataInfo does.
                                if (value.isEmpty()) {
                                    val defaultValue = columnIndexBean.defaultValue
                                    val bean = Gson().fromJson(
                                        defaultValue,
                                        ColumnTagBean::class.java
                                    )
                                    val builder = StringBuilder()
                                    for (selectIndex in bean.selected.indices) {
                                        builder.append(bean.selected[selectIndex])
                                        if (selectIndex != bean.selected.size - 1) {
                                            builder.append("/")
                                        }
                                    }
                                    value = builder.toString()
                                }
                            } else if (columnIndexBean.type == "DOUBLE") {
                                // DOUBLE cells go through getDouble, so the text always carries a
                                // decimal part, such as "2.5" or "3.0".
                                value =
                                    cursor.getDouble(cursor.getColumnIndex(columnIndexBean.customName))
                                        .toString()
                            } else {
                                value =
                                    cursor.getString(cursor.getColumnIndex(columnIndexBean.customName))
                            }

                            if (value == "true") {
                                value = "是"
                            } else if (value == "false") {
                                value = "否"
                            } else if (value.contains(",")) {
                                value = value.replace(",", " ")
                            }
                            // The key is the definition's name, so two definitions with the same
                            // name share one entry, and the later value wins.
                            linkedHashMap[columnIndexBean.name] = value
                        } catch (e: Exception) {
                            // Keeps the column in the map with an empty value, so an exported row
                            // still has one cell per column.
                            linkedHashMap[columnBean.name] = ""
                        }
                    }
                }
                // Only the cursor is closed here. The database stays open for the caller.
                cursor.close()
            }
        }
        // An empty tableName, a null cursor or no matching row all give an empty map.
        return linkedHashMap
    }

    /**
     * Produces the same values as getColumnDataInfoEnableNull, including the replacement of
     * commas, but queries each column separately through queryColumnValueCursor with its own
     * cursor. The database is closed at the end.
     */
    fun getColumnDataInfoPage(
        context: Context,
        tableName: String,
        guid: String,
        columnList: ArrayList<ColumnIndexBean>,
        dataBase: DataBasesTools?
    ):
            LinkedHashMap<String, String> {

        val linkedHashMap = LinkedHashMap<String, String>()
        val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
        if (tableName.isNotEmpty()) {
            for (columnBean in columnList) {
                // Each query fetches one column for guid, so n definitions mean n queries instead
                // of one.
                val cursor = dataBasesTools.queryColumnValueCursor(tableName, columnBean.customName, guid)
                // A column whose query yields no cursor is skipped and gets no entry.
                if (cursor == null)
                    continue
                while (cursor.moveToNext()) {
                    try {
                        var value: String = ""
                        // The when covers the same four cases as the other readers: ENUM and TAG
                        // fall back to JSON defaults when empty, DOUBLE is read as a number, and
                        // everything else is read as text.
                        when (columnBean.type) {
                            "ENUM" -> {
                                value =
                                    cursor.getString(cursor.getColumnIndex(columnBean.customName))
                                if (value.isEmpty()) {
                                    val defaultValue = columnBean.defaultValue
                                    value = Gson().fromJson(defaultValue, ColumnEnumBean::class.java).selected
                                }
                            }
                            "TAG" -> {
                                value =
                                    cursor.getString(cursor.getColumnIndex(columnBean.customName))
                                if (value.isEmpty()) {
                                    val defaultValue = columnBean.defaultValue
                                    val bean = Gson().fromJson(
                                        defaultValue,
                                        ColumnTagBean::class.java
                                    )
                                    val builder = StringBuilder()
                                    for (selectIndex in bean.selected.indices) {
                                        builder.append(bean.selected[selectIndex])
                                        if (selectIndex != bean.selected.size - 1) {
                                            builder.append("/")
                                        }
                                    }
                                    value = builder.toString()
                                }
                            }
                            "DOUBLE" -> {
                                value =
                                    cursor.getDouble(cursor.getColumnIndex(columnBean.customName))
                                        .toString()
                            }
                            else -> {
                                value =
                                    cursor.getString(cursor.getColumnIndex(columnBean.customName))
                            }
                        }

                        // The same rules apply as in getColumnDataInfoEnableNull: 是 and 否 for the
                        // boolean strings, and spaces in place of commas.
                        if (value == "true") {
                            value = "是"
                        } else if (value == "false") {
                            value = "否"
                        } else if (value.contains(",")) {
                            value = value.replace(",", " ")
                        }
                        // Stored under the definition's name, overwriting a value from any earlier
                        // row of the same cursor.
                        linkedHashMap[columnBean.name] = value
                    } catch (e: Exception) {
                        // A failed read abandons the rest of this column's cursor. The entry keeps
                        // the value from an earlier row, or stays absent, and the loop moves on to
                        // the next column.
                        break
                    }
                }
                // Closed inside the column loop, so at most one cursor is open at a time.
                cursor.close()
            }

        }
        // Closes the database after all columns have been read, whichever handle was used.
        dataBasesTools.closeCurrentDataBases()

        return linkedHashMap
    }

    /**
     * Builds the JSON for one feature's attribute values. The first directory index record for
     * parentName and dirType supplies the attribute table and the definition table, and the row
     * for guid is read with getColumnDataInfo. The single resulting map is wrapped in a list and
     * passed to WebViewUtils.toJson. Returns null when no index record exists.
     */
    fun getCustomColumnInfoUrl(
        context: Context,
        parentName: String,
        dirType: FeatureType,
        guid: String,
        dataBase: DataBasesTools?
    ): String? {
        val dirIndexBeans = getDirIndexInfo(context, parentName, dirType, dataBase)
        if (dirIndexBeans.size > 0) {
            val customInfoName = dirIndexBeans[0].customInfoName
            val columnName = dirIndexBeans[0].customColumn
            // customColumn goes in as the table name and "" as the column name, the same lookup
            // the CSV exports use.
            val columnIndexInfo = getColumnIndexInfo(context, columnName, "", dataBase)
            val columnList: ArrayList<HashMap<String, String>> = arrayListOf()
            val columnDataInfo =
                getColumnDataInfo(context, customInfoName, guid, columnIndexInfo, dataBase)
            // The list always holds exactly one map, which may be empty.
            columnList.add(columnDataInfo)
            return WebViewUtils.toJson(columnList)
        }
        return null
    }

    /**
     * Deletes the attribute row for guid from the table named parentName + "_custom", so "roads"
     * gives roads_custom. The delete runs only after isTableExist confirms that the table exists.
     */
    fun deleteColumnInfo(context: Context, parentName: String, guid: String, dataBase: DataBasesTools?) {
        val isTableExist = isTableExist(context, parentName + "_custom", dataBase)
        if (isTableExist) {
            val dataBasesTools = dataBase ?: DataBasesTools.getDataBase(context)
            dataBasesTools.deleteCustomInfo(parentName + "_custom", guid)
        }
    }

    /**
     * Exports every feature of one directory and type to a CSV file and returns the path from
     * appendCsvFromMap, or "" when the directory has no index record. A row holds the base fields,
     * a cell of relative attachment paths, the coordinates and, with isContainColumn, the
     * attribute values. isContainAssest copies the attachment files beside the CSV, and
     * isContainClassify gives each feature's attachments a subfolder named after the feature.
     */
    fun exportDirColumnToCsv(
        context: Context,
        dirName: String,
        featureType: FeatureType,
        dataBase: DataBasesTools?,
        lonlatFormat: String,
        isContainAssest: Boolean,
        isContainColumn: Boolean,
        isContainClassify: Boolean,
        isShare: Boolean,
        isAlone: Boolean,
        fromLonlatFormat: Boolean
    ): String {
        val dirIndexBeans = getDirIndexInfo(context, dirName, featureType, dataBase)
        if (dirIndexBeans.size > 0) {
            val separator = File.separator
            // The target folder is the base path, then the project file name without extension
            // plus _CSV, plus dirName_CSV when sharing alone. Example: if getBasePath() returned
            // /base and the current project were /p/demo.db, directory roads gives
            // /base/demo_CSV/roads_CSV/ for share-alone and /base/demo_CSV/ otherwise.
            val basePath = if (isShare) {
                if (isAlone) {
                    DataBasesTools.getBasePath() + separator + File(DataBasesTools.getProjectManager().currentProject).nameWithoutExtension + "_CSV" + separator + dirName + "_CSV" + separator
                } else {
                    DataBasesTools.getBasePath() + separator + File(DataBasesTools.getProjectManager().currentProject).nameWithoutExtension + "_CSV" + separator
                }
            } else {
                DataBasesTools.getBasePath() + separator + File(DataBasesTools.getProjectManager().currentProject).nameWithoutExtension + "_CSV" + separator
            }

            // The type label becomes part of the file and attachment names. Polyline in directory
            // roads gives roads_线.csv and attachments under roads_线_附件/. A type outside these four
            // gets an empty label, which gives roads_.csv.
            val uriTypeName = when (featureType) {
                FeatureType.Marker -> {
                    "点"
                }

                FeatureType.Polyline -> {
                    "线"
                }

                FeatureType.Polygon -> {
                    "面"
                }

                FeatureType.GeoGui -> {
                    "轨迹"
                }

                else -> {
                    ""
                }
            }

            // exportName also prefixes the attachment folder, so the CSV file and its attachments
            // sit side by side in basePath.
            val exportName = dirName + "_" + uriTypeName
            val csvFileName = "$exportName.csv"
            val customInfoName = dirIndexBeans[0].customInfoName
            val columnName = dirIndexBeans[0].customColumn
            // The column definitions are loaded once for the whole export. Each row's attribute
            // values later follow this list's order.
            val columnIndexInfo = getColumnIndexInfo(context, columnName, "", dataBase)
            ///内容的列表
            val contentLists = LinkedList<LinkedList<String>>()

            ///第一行数据:行头; 文件字段名称
            val headerList = LinkedList<String>()
            // The feature queries use a handle from getDataBase(context), even when dataBase was
            // given. By this point getDirIndexInfo and getColumnIndexInfo have each called
            // closeCurrentDataBases.
            val dataBasesTools = DataBasesTools.getDataBase(context)
            when (featureType) {
                FeatureType.Marker -> {
                    //筛选出该目录下的所有点
                    val signPoints = dataBasesTools.queryMarker(dirName, "", featureType, false)
                    // Nine fixed headers. A marker row also has nine base cells, so attribute
                    // headers appended later line up with the attribute values.
                    headerList.addAll(
                        arrayOf(
                            "名称",
                            "备注信息",
                            "类型",
                            "文件夹",
                            "可见性",
                            "附件路径",
                            "经度",
                            "纬度",
                            "海拔",
                        )
                    )
                    signPoints.forEach { feature ->
                        val assestPaths = feature.assest_path
                        var assestRange = ""
                        // Several attachments are kept in one string separated by ";". Only files
                        // that still exist are listed, each rewritten as exportName_附件/, then the
                        // feature name and a slash when classifying, then the file name. Example:
                        // "/a/p1.jpg;/a/p2.jpg;" in roads_点 without classify gives
                        // roads_点_附件/p1.jpg;roads_点_附件/p2.jpg.
                        if (assestPaths.contains(";")) {
                            //如果是空字符串，滤过
                            val assestPathList = assestPaths.split(";").filter { it.isNotEmpty() }
                            assestPathList.forEach { assestPath ->
                                val assestFile = File(assestPath)
                                if (assestFile.exists()) {
                                    // No ";" follows the entry that equals the filtered list's
                                    // last element. Every other listed entry gets one.
                                    if (assestPath == assestPathList.last()) {
                                        if (isContainClassify)
                                            assestRange += (exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                        else
                                            assestRange += (exportName + "_" + "附件/" + assestFile.name)
                                    } else {
                                        if (isContainClassify)
                                            assestRange += (exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name + ";")
                                        else
                                            assestRange += (exportName + "_" + "附件/" + assestFile.name + ";")
                                    }
                                    // The relative path is recorded whether or not a copy is
                                    // attempted or succeeds. Copying happens only with
                                    // isContainAssest.
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            // Free space is checked for each file against that
                                            // file's size. When space is short, the exception is
                                            // caught just below and printed, and the export
                                            // continues without that copy.
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else {
                            // A single path with no ";" is handled the same way, except that
                            // assestRange is replaced rather than appended to.
                            if (assestPaths.isNotEmpty()) {
                                val assestFile = File(assestPaths)
                                if (assestFile.exists()) {
                                    if (isContainClassify)
                                        assestRange =
                                            exportName + "_" + "附件/${feature.name}/" + File(assestPaths).name
                                    else
                                        assestRange =
                                            exportName + "_" + "附件/" + File(assestPaths).name
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            // Same space check as for the list of attachments. The
                                            // destination mirrors the relative path written into
                                            // the cell, prefixed by basePath.
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        File(assestPaths),
                                                        File(basePath + exportName + "_" + "附件/" + "${feature.name}/" + File(
                                                            assestPaths
                                                        ).name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        File(assestPaths),
                                                        File(basePath + exportName + "_" + "附件/" + File(
                                                            assestPaths
                                                        ).name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }

                        //每一行真正的内容
                        val contentList = LinkedList<String>()  //一行数据
                        // lonlat must hold "lon,lat". Without a comma, split[1] throws and the
                        // whole export stops with that exception, since nothing here catches it.
                        val split = feature.lonlat.split(",")
                        val lontitude = split[0]
                        val latitude = split[1]
                        // The coordinates are joined with " , " and split at the comma when the
                        // row is built. With the other seven items this row holds 9 fields,
                        // matching the 9 marker headers, where 经度 and 纬度 each get one.
                        // Example: "120.1,30.2" becomes "120.1 , 30.2", which is written as the
                        // fields "120.1 " and " 30.2".
                        var lonlatStr = "$lontitude , $latitude"

                        // With fromLonlatFormat, 度格式 keeps the stored text, while 度分格式 and 度分秒格式
                        // call GeoFileUtils.formatDms with true and false respectively. Any other
                        // format text leaves the stored pair unchanged.
                        if (fromLonlatFormat) {
                            //需要根据用户选择的经纬度格式导出
                            when (lonlatFormat) {
                                "度格式" -> {
                                    lonlatStr = "$lontitude , $latitude"
                                }

                                "度分格式" -> {
                                    lonlatStr = GeoFileUtils.formatDms(lontitude.toDouble(), true) + " , " + GeoFileUtils.formatDms(latitude.toDouble(), true)
                                }

                                "度分秒格式" -> {
                                    lonlatStr = GeoFileUtils.formatDms(lontitude.toDouble(), false) + " , " + GeoFileUtils.formatDms(latitude.toDouble(), false)
                                }
                            }
                        }
                        // The type cell is always 标注 for markers, and the visibility flag becomes
                        // 可见 or 不可见.
                        contentList.addAll(
                            arrayOf(
                                feature.name,
                                feature.description,
                                "标注",
                                feature.parentDir,
                                if (feature.visible) "可见" else "不可见",
                                assestRange,
                                *lonlatStr.split(",").toTypedArray(),
                                feature.altitude
                            )
                        )
                        if (isContainColumn) {  //用户选择需要导出metaData
                            val columnDataInfo =
                                getColumnDataInfoEnableNull(context, customInfoName, feature.guid, columnIndexInfo, dataBase)
                            // Attribute headers are added only while the header list is shorter
                            // than nine plus this feature's attribute count. Example: with three
                            // attribute columns, the first feature that has an attribute row makes
                            // 9 < 12 true and the list grows to 12; later features find 12 < 12
                            // false. A feature with an empty map adds neither headers nor cells.
                            if (headerList.size < (columnDataInfo.size + 9)) {
                                for (header in columnDataInfo.keys) {
                                    headerList.add(header)
                                }
                            }

                            //除了基本的信息之外的其他字段信息
                            for (value in columnDataInfo.values) {
                                contentList.add(value)
                            }
                        }
                        //向总内容列表中添加一行数据
                        contentLists.add(contentList)
                    }
                }

                FeatureType.Polyline,
                FeatureType.GeoGui -> {
                    // Polylines and tracks share this branch. featureType is passed through to the
                    // query, and uriType makes the type cell 标线 or 轨迹.
                    val signLines = dataBasesTools.queryPolyline(dirName, "", featureType, false)
                    var uriType = ""
                    when (featureType) {
                        FeatureType.Polyline -> {
                            uriType = "标线"
                        }

                        FeatureType.GeoGui -> {
                            uriType = "轨迹"
                        }

                        else -> Unit
                    }
                    // Seven fixed headers, matching the seven base cells built below. 坐标 holds the
                    // whole vertex list in one cell.
                    headerList.addAll(
                        arrayOf(
                            "名称",
                            "备注信息",
                            "类型",
                            "文件夹",
                            "可见性",
                            "附件路径",
                            "坐标",
                        )
                    )
                    //行数据
                    signLines.forEach { feature ->
                        val assestPaths = feature.assest_path
                        var assestRange = ""
                        // Attachment handling is the same as in the marker branch: existing files
                        // only, ";" between entries, and copies only when isContainAssest is set
                        // and space allows.
                        if (assestPaths.contains(";")) {
                            //如果是空字符串，滤过
                            val assestPathList = assestPaths.split(";").filter { it.isNotEmpty() }
                            assestPathList.forEach { assestPath ->
                                val assestFile = File(assestPath)
                                if (assestFile.exists()) {
                                    if (assestPath == assestPathList.last()) {
                                        if (isContainClassify)
                                            assestRange += (exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                        else
                                            assestRange += (exportName + "_" + "附件/" + assestFile.name)
                                    } else {
                                        if (isContainClassify)
                                            assestRange += (exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name + ";")
                                        else
                                            assestRange += (exportName + "_" + "附件/" + assestFile.name + ";")
                                    }
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            // If free space is short, the exception is raised and
                                            // caught right away. The cell still lists the file,
                                            // but no copy is made.
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else {
                            // A single attachment path without ";" replaces assestRange outright,
                            // provided the file exists.
                            if (assestPaths.isNotEmpty()) {
                                val assestFile = File(assestPaths)
                                if (assestFile.exists()) {
                                    if (isContainClassify)
                                        assestRange =
                                            exportName + "_" + "附件/${feature.name}/" + File(assestPaths).name
                                    else
                                        assestRange =
                                            exportName + "_" + "附件/" + File(assestPaths).name
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                        // Vertices come from queryGuiPoint for the feature's guid and are written
                        // into one cell as "lon lat altitude;" per point. Example: two points give
                        // "120.1 30.2 h1;120.3 30.4 h2;", with a trailing ";".
                        val queryGuiPoint = dataBasesTools.queryGuiPoint(feature.guid)  //一条线
                        val lineStrings = StringBuilder()
                        queryGuiPoint.forEach { point ->
                            var lonStr = point.lontitude.toString()
                            var latStr = point.latitude.toString()
                            // getLonlatFormat returns "" for format text it does not know. So
                            // here, unlike the marker branch, an unrecognised choice empties the
                            // coordinates instead of keeping the stored numbers.
                            if (fromLonlatFormat) {
                                //按照用户选择的经纬度格式导出
                                lonStr = getLonlatFormat(lonlatFormat, point.lontitude)
                                latStr = getLonlatFormat(lonlatFormat, point.latitude)
                            }
                            lineStrings.append(
                                "$lonStr $latStr ${point.altitude};"
                            )
                        }
                        //每一行真正的内容
                        val contentList = LinkedList<String>()
                        contentList.addAll(
                            arrayOf(
                                feature.name,
                                feature.description,
                                uriType,
                                feature.parentDir,
                                if (feature.visible) "可见" else "不可见",
                                assestRange,
                                lineStrings.toString()
                            )
                        )
                        if (isContainColumn) {  //用户选择需要导出metaData
                            val columnDataInfo =
                                getColumnDataInfoEnableNull(context, customInfoName, feature.guid, columnIndexInfo, dataBase)
                            // The same header rule as for markers, but with seven base headers.
                            // Three attribute columns make 7 < 10 true on the first feature that
                            // has attributes.
                            if (headerList.size < (columnDataInfo.size + 7)) {
                                for (header in columnDataInfo.keys) {
                                    headerList.add(header)
                                }
                            }
                            //除了基本信息之外的其他字段信息
                            for (value in columnDataInfo.values) {
                                contentList.add(value)
                            }
                        }
                        //向总内容列表中添加一行数据
                        contentLists.add(contentList)
                    }
                }

                FeatureType.Polygon -> {
                    // Polygons follow the same path as lines, with the type cell fixed to 标面.
                    val signPolygons = dataBasesTools.queryPolygon(dirName, "", featureType, false)
                    headerList.addAll(
                        arrayOf(
                            "名称",
                            "备注信息",
                            "类型",
                            "文件夹",
                            "可见性",
                            "附件路径",
                            "坐标",
                        )
                    )
                    //行数据
                    signPolygons.forEach { feature ->
                        val assestPaths = feature.assest_path
                        var assestRange = ""
                        // The attachment cell is filled from existing files whether or not
                        // isContainAssest is set. That flag only controls copying.
                        if (assestPaths.contains(";")) {
                            //如果是空字符串，滤过
                            val assestPathList = assestPaths.split(";").filter { it.isNotEmpty() }
                            assestPathList.forEach { assestPath ->
                                val assestFile = File(assestPath)
                                if (assestFile.exists()) {
                                    if (assestPath == assestPathList.last()) {
                                        if (isContainClassify)
                                            assestRange += (exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                        else
                                            assestRange += (exportName + "_" + "附件/" + assestFile.name)
                                    } else {
                                        if (isContainClassify)
                                            assestRange += (exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name + ";")
                                        else
                                            assestRange += (exportName + "_" + "附件/" + assestFile.name + ";")
                                    }
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else {
                            if (assestPaths.isNotEmpty()) {
                                val assestFile = File(assestPaths)
                                if (assestFile.exists()) {
                                    if (isContainClassify)
                                        assestRange =
                                            exportName + "_" + "附件/${feature.name}/" + File(assestPaths).name
                                    else
                                        assestRange =
                                            exportName + "_" + "附件/" + File(assestPaths).name
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            // The copy goes to basePath plus the same relative
                                            // path written into the cell, so the CSV's links
                                            // resolve next to the file.
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + exportName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                        // Polygon vertices are read with queryGuiPoint by guid, the same call used
                        // for lines, and written in the same "lon lat altitude;" form.
                        val queryGuiPoint = dataBasesTools.queryGuiPoint(feature.guid)
                        val lineStrings = StringBuilder()
                        queryGuiPoint.forEach { point ->
                            var lonStr = point.lontitude.toString()
                            var latStr = point.latitude.toString()
                            if (fromLonlatFormat) {
                                //按照用户选择的经纬度格式导出
                                lonStr = getLonlatFormat(lonlatFormat, point.lontitude)
                                latStr = getLonlatFormat(lonlatFormat, point.latitude)
                            }
                            lineStrings.append(
                                "$lonStr $latStr ${point.altitude};"
                            )
                        }
                        //每一行真正的内容
                        val contentList = LinkedList<String>()
                        contentList.addAll(
                            arrayOf(
                                feature.name,
                                feature.description,
                                "标面",
                                feature.parentDir,
                                if (feature.visible) "可见" else "不可见",
                                assestRange,
                                lineStrings.toString()
                            )
                        )
                        if (isContainColumn) {  //用户选择需要导出metaData
                            val columnDataInfo =
                                getColumnDataInfoEnableNull(context, customInfoName, feature.guid, columnIndexInfo, dataBase)
                            // Seven base cells, so attribute headers join only while fewer than 7
                            // + the attribute count are present.
                            if (headerList.size < (columnDataInfo.size + 7)) {
                                for (header in columnDataInfo.keys) {
                                    headerList.add(header)
                                }
                            }
                            //除了基本信息之外的其他字段信息
                            for (value in columnDataInfo.values) {
                                contentList.add(value)
                            }
                        }
                        //向总内容列表中添加一行数据
                        contentLists.add(contentList)
                    }
                }

                else -> Unit
            }
            // For a feature type outside the branches above, both lists stay empty and the file
            // holds only the byte order mark.
            val result = appendCsvFromMap(
                basePath,
                csvFileName,
                headerList,
                contentLists,
                isShare,
                isAlone
            )
            return result
        }
        return ""
    }

    /**
     * Writes the header and the rows as comma-joined lines, each ending in CRLF. A field
     * containing a comma is wrapped in double quotes, with inner quotes doubled; a field
     * containing a line break splits its row. Callers always
     * pass an exportPath ending in a separator, so exportPath + exportName is the full file path.
     * Returns the directory when isShare and isAlone are both set, the file path otherwise, and ""
     * if any write step throws.
     */
    private fun appendCsvFromMap(
        exportPath: String,
        exportName: String,
        titleList: LinkedList<String>,
        linkedList: LinkedList<LinkedList<String>>,
        isShare: Boolean,
        isAlone: Boolean
    ): String {
        // The whole CSV text is built in memory first. Nothing touches the disk until every row
        // has been formatted.
        val sb = StringBuffer()
        for (headIndex in titleList.indices) {
            val headerData = csvField(titleList[headIndex])
            // The last header ends the line with CRLF and every other header takes a comma, so no
            // comma trails the line.
            if (headIndex == titleList.size - 1) {
                sb.append(headerData + "\r\n")
            } else {
                sb.append(headerData + ",")
            }
        }
        // A row's length may differ from the header's, for example for a feature without an
        // attribute row. Each row is written with exactly its own number of cells.
        for (content in linkedList) {
            for (itemIndex in content.indices) {
                val item = csvField(content[itemIndex])
                if (itemIndex == content.size - 1) {
                    sb.append(item + "\r\n") //末尾不要逗号
                } else {
                    sb.append(item + ",")
                }

            }
        }

        try {
            val data = sb.toString()
            // File(exportPath, exportName) and the returned exportPath + exportName name the same
            // file, because the folder path already ends in a separator.
            val file = File(exportPath, exportName)
            val dirFile = File(exportPath)
            // mkdirs creates the whole _CSV chain, including the per-directory or per-feature
            // subfolder of share-alone exports.
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }
            // createNewFile is needed only for a missing file. An existing file is overwritten,
            // because FileOutputStream(file) truncates it.
            if (!file.exists()) {
                file.createNewFile()
            }
            FileOutputStream(file).use { fout ->
                //写入UTF-8的BOM
                val bom = byteArrayOf(0xEF.toByte(), 0xBB.toByte(), 0xBF.toByte())
                fout.write(bom)
                // Kotlin's toByteArray() encodes in UTF-8 by default, which matches the mark
                // written just before.
                val bytes: ByteArray = data.toByteArray()
                fout.write(bytes)
                fout.flush()
            }
            // 分享且单独导出时返回目录，否则返回文件路径
            if (isShare) {
                if (isAlone) {
                    return exportPath
                } else {
                    return exportPath + exportName
                }
            } else {
                return exportPath + exportName
            }
        } catch (e: Exception) {
            // Any failure while creating the folders, creating the file or writing returns "". The
            // exporter passes that on as its own result.
            return ""
        }

    }

    /**
     * Exports a single feature, found by guid, to featureName.csv. It mirrors
     * exportDirColumnToCsv, but names the file and the attachment folder after featureName instead
     * of the directory plus a type label. It also uses featureName for the share-alone subfolder,
     * and it gives Polyline and GeoGui separate branches.
     */
    fun exportFeatureColumnToCsv(
        context: Context,
        dirName: String,
        featureType: FeatureType,
        dataBase: DataBasesTools?,
        isContainAssest: Boolean,
        isContainColumn: Boolean,
        isContainClassify: Boolean,
        isShare: Boolean,
        isAlone: Boolean,
        fromLonlatFormat: Boolean,
        lonlatFormat: String,
        featureName: String,
        guid: String
    ): String {
        // The directory's index record is still needed for the attribute and definition tables.
        // Without one, the method returns "" without querying the feature.
        val dirIndexBeans = getDirIndexInfo(context, dirName, featureType, dataBase)
        if (dirIndexBeans.size > 0) {
            val separator = File.separator
            // Same folder rule as the directory export, with featureName in place of dirName for
            // the share-alone subfolder.
            val basePath = if (isShare) {
                if (isAlone) {
                    DataBasesTools.getBasePath() + separator + File(DataBasesTools.getProjectManager().currentProject).nameWithoutExtension + "_CSV" + separator + featureName + "_CSV" + separator
                } else {
                    DataBasesTools.getBasePath() + separator + File(DataBasesTools.getProjectManager().currentProject).nameWithoutExtension + "_CSV" + separator
                }
            } else {
                DataBasesTools.getBasePath() + separator + File(DataBasesTools.getProjectManager().currentProject).nameWithoutExtension + "_CSV" + separator
            }


            // Example: featureName well1 gives well1.csv, with attachments under well1_附件/, or
            // under well1_附件/ plus the feature name when isContainClassify is set.
            val csvFileName = "$featureName.csv"
            val customInfoName = dirIndexBeans[0].customInfoName
            val columnName = dirIndexBeans[0].customColumn
            // Definitions come from the directory's customColumn table, looked up with an empty
            // column name as in the directory export.
            val columnIndexInfo = getColumnIndexInfo(context, columnName, "", dataBase)
            ///内容的列表
            val contentLists = LinkedList<LinkedList<String>>()
            ///第一行数据:行头; 文件字段名称
            val headerList = LinkedList<String>()
            // As in the directory export, the feature queries use a handle from
            // getDataBase(context), obtained after the two lookups above have closed theirs.
            val dataBasesTools = DataBasesTools.getDataBase(context)
            when (featureType) {
                FeatureType.Marker -> {
                    // An empty dirName with the guid selects this marker. The rest of the branch
                    // follows the directory export.
                    val signPoints = dataBasesTools.queryMarker("", guid, featureType, false)
                    headerList.addAll(
                        arrayOf(
                            "名称",
                            "备注信息",
                            "类型",
                            "文件夹",
                            "可见性",
                            "附件路径",
                            "经度",
                            "纬度",
                            "海拔",
                        )
                    )
                    // Every marker the query returns becomes its own row under the same nine
                    // headers.
                    signPoints.forEach { feature ->
                        val assestPaths = feature.assest_path
                        var assestRange = ""
                        if (assestPaths.contains(";")) {
                            //如果是空字符串，滤过
                            val assestPathList = assestPaths.split(";").filter { it.isNotEmpty() }
                            assestPathList.forEach { assestPath ->
                                val assestFile = File(assestPath)
                                if (assestFile.exists()) {
                                    // Relative attachment paths here start with featureName_附件/,
                                    // not with the directory export's type-labelled name.
                                    if (assestPath == assestPathList.last()) {
                                        if (isContainClassify)
                                            assestRange += (featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                        else
                                            assestRange += (featureName + "_" + "附件/" + assestFile.name)
                                    } else {
                                        if (isContainClassify)
                                            assestRange += (featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name + ";")
                                        else
                                            assestRange += (featureName + "_" + "附件/" + assestFile.name + ";")
                                    }
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + assestFile.name)
                                                    )

                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else {
                            // A single attachment replaces assestRange when the file exists. With
                            // isContainAssest it is copied after the same free-space check.
                            if (assestPaths.isNotEmpty()) {
                                val assestFile = File(assestPaths)
                                if (assestFile.exists()) {
                                    if (isContainClassify)
                                        assestRange = featureName + "_" + "附件/" + "${feature.name}/" + File(assestPaths).name
                                    else
                                        assestRange = featureName + "_" + "附件/" + File(assestPaths).name
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }

                                }
                            }
                        }
                        //每一行真正的内容
                        val contentList = LinkedList<String>()  //一行数据
                        // Same "lon,lat" precondition as the directory export: a value without a
                        // comma makes split[1] throw.
                        val split = feature.lonlat.split(",")
                        val lontitude = split[0]
                        val latitude = split[1]
                        // The " , " joiner is split again below, putting longitude and latitude in
                        // separate CSV fields. That fills the nine marker headers.
                        var lonlatStr = "$lontitude , $latitude"

                        if (fromLonlatFormat) {
                            //需要根据用户选择的经纬度格式导出
                            when (lonlatFormat) {
                                "度格式" -> {
                                    lonlatStr = "$lontitude , $latitude"
                                }

                                "度分格式" -> {
                                    lonlatStr = GeoFileUtils.formatDms(lontitude.toDouble(), true) + " , " + GeoFileUtils.formatDms(latitude.toDouble(), true)
                                }

                                "度分秒格式" -> {
                                    lonlatStr = GeoFileUtils.formatDms(lontitude.toDouble(), false) + " , " + GeoFileUtils.formatDms(latitude.toDouble(), false)
                                }
                            }
                        }
                        // The same nine base cells as in the directory export, with the type cell
                        // 标注. The coordinate pair is split into separate longitude and latitude
                        // cells.
                        contentList.addAll(
                            arrayOf(
                                feature.name,
                                feature.description,
                                "标注",
                                feature.parentDir,
                                if (feature.visible) "可见" else "不可见",
                                assestRange,
                                *lonlatStr.split(",").toTypedArray(),
                                feature.altitude
                            )
                        )
                        if (isContainColumn) {  //用户选择需要导出metaData
                            val columnDataInfo =
                                getColumnDataInfoEnableNull(context, customInfoName, feature.guid, columnIndexInfo, dataBase)
                            // Nine base cells again, so attribute headers join only while fewer
                            // than 9 + the attribute count are present.
                            if (headerList.size < (columnDataInfo.size + 9)) {
                                for (header in columnDataInfo.keys) {
                                    headerList.add(header)
                                }
                            }
                            for (value in columnDataInfo.values) {
                                contentList.add(value)
                            }
                        }
                        //向总内容列表中添加一行数据
                        contentLists.add(contentList)
                    }
                }

                FeatureType.Polyline -> {
                    // Only this Polyline branch wraps the attachment handling in isContainAssest.
                    // Without that flag the attachment cell stays empty, whereas the Polygon and
                    // GeoGui branches still list the relative paths.
                    val signLines = dataBasesTools.queryPolyline("", guid, featureType, false)
                    headerList.addAll(
                        arrayOf(
                            "名称",
                            "备注信息",
                            "类型",
                            "文件夹",
                            "可见性",
                            "附件路径",
                            "坐标",
                        )
                    )
                    //行数据
                    signLines.forEach { feature ->
                        val assestPaths = feature.assest_path
                        var assestRange = ""
                        // When this block is skipped, assestRange keeps its initial empty value,
                        // so the else below only assigns it again.
                        if (isContainAssest) {
                            if (assestPaths.contains(";")) {
                                //如果是空字符串，滤过
                                val assestPathList = assestPaths.split(";").filter { it.isNotEmpty() }
                                assestPathList.forEach { assestPath ->
                                    val assestFile = File(assestPath)
                                    if (assestFile.exists()) {
                                        if (assestPath == assestPathList.last()) {
                                            if (isContainClassify)
                                                assestRange += (featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                            else
                                                assestRange += (featureName + "_" + "附件/" + assestFile.name)
                                        } else {
                                            if (isContainClassify)
                                                assestRange += (featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name + ";")
                                            else
                                                assestRange += (featureName + "_" + "附件/" + assestFile.name + ";")
                                        }
                                        if (isContainAssest) {
                                            try {
                                                val availableSize = FileUtil2.getAvailableStorageSize()
                                                val size = FileUtil2.getFileSize(assestFile)
                                                if (availableSize > size) {
                                                    if (isContainClassify)
                                                        FileUtil2.copyRecursively(
                                                            assestFile,
                                                            File(basePath + featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                        )
                                                    else
                                                        FileUtil2.copyRecursively(
                                                            assestFile,
                                                            File(basePath + featureName + "_" + "附件/" + assestFile.name)
                                                        )

                                                } else {
                                                    throw IllegalStateException("there is no enough space for export csv")
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (assestPaths.isNotEmpty()) {
                                    val assestFile = File(assestPaths)
                                    if (assestFile.exists()) {
                                        if (isContainClassify)
                                            assestRange =
                                                featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name
                                        else
                                            assestRange =
                                                featureName + "_" + "附件/" + assestFile.name
                                        if (isContainAssest) {
                                            try {
                                                val availableSize = FileUtil2.getAvailableStorageSize()
                                                val size = FileUtil2.getFileSize(assestFile)
                                                if (availableSize > size) {
                                                    if (isContainClassify)
                                                        FileUtil2.copyRecursively(
                                                            assestFile,
                                                            File(basePath + featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                        )
                                                    else
                                                        FileUtil2.copyRecursively(
                                                            assestFile,
                                                            File(basePath + featureName + "_" + "附件/" + assestFile.name)
                                                        )
                                                } else {
                                                    throw IllegalStateException("there is no enough space for export csv")
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }

                                    }
                                }
                            }
                        } else
                            assestRange = ""
                        // Line vertices come from queryGuiPoint. 度格式 keeps Double.toString, so
                        // 120.1 stays 120.1.
                        val queryGuiPoint = dataBasesTools.queryGuiPoint(feature.guid)  //一条线
                        val lineStrings = StringBuilder()
                        queryGuiPoint.forEach { point ->
                            var lonStr = point.lontitude.toString()
                            var latStr = point.latitude.toString()
                            if (fromLonlatFormat) {
                                //按照用户选择的经纬度格式导出
                                lonStr = getLonlatFormat(lonlatFormat, point.lontitude)
                                latStr = getLonlatFormat(lonlatFormat, point.latitude)
                            }
                            lineStrings.append(
                                "$lonStr $latStr ${point.altitude};"
                            )
                        }
                        //每一行真正的内容
                        val contentList = LinkedList<String>()
                        // The type cell is fixed to 标线 here, because GeoGui has its own branch
                        // below.
                        contentList.addAll(
                            arrayOf(
                                feature.name,
                                feature.description,
                                "标线",
                                feature.parentDir,
                                if (feature.visible) "可见" else "不可见",
                                assestRange,
                                lineStrings.toString()
                            )
                        )
                        if (isContainColumn) {  //用户选择需要导出metaData
                            val columnDataInfo =
                                getColumnDataInfoEnableNull(context, customInfoName, feature.guid, columnIndexInfo, dataBase)
                            // Seven base cells, so three attribute columns make 7 < 10 true on the
                            // first feature that has attributes.
                            if (headerList.size < (columnDataInfo.size + 7)) {
                                for (header in columnDataInfo.keys) {
                                    headerList.add(header)
                                }
                            }
                            for (value in columnDataInfo.values) {
                                contentList.add(value)
                            }
                        }
                        //向总内容列表中添加一行数据
                        contentLists.add(contentList)
                    }
                }

                FeatureType.Polygon -> {
                    // The polygon for the guid is selected with an empty dirName, as in the other
                    // single-feature branches.
                    val signPolygons = dataBasesTools.queryPolygon("", guid, featureType, false)
                    headerList.addAll(
                        arrayOf(
                            "名称",
                            "备注信息",
                            "类型",
                            "文件夹",
                            "可见性",
                            "附件路径",
                            "坐标",
                        )
                    )
                    //行数据
                    signPolygons.forEach { feature ->
                        val assestPaths = feature.assest_path
                        var assestRange = ""
                        // Here the attachment paths are listed whether or not isContainAssest is
                        // set. Only the copy depends on it.
                        if (assestPaths.contains(";")) {
                            //如果是空字符串，滤过
                            val assestPathList = assestPaths.split(";").filter { it.isNotEmpty() }
                            assestPathList.forEach { assestPath ->
                                val assestFile = File(assestPath)
                                if (assestFile.exists()) {
                                    if (assestPath == assestPathList.last()) {
                                        if (isContainClassify)
                                            assestRange += (featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                        else
                                            assestRange += (featureName + "_" + "附件/" + assestFile.name)
                                    } else {
                                        if (isContainClassify)
                                            assestRange += (featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name + ";")
                                        else
                                            assestRange += (featureName + "_" + "附件/" + assestFile.name + ";")
                                    }
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else {
                            if (assestPaths.isNotEmpty()) {
                                val assestFile = File(assestPaths)
                                if (assestFile.exists()) {
                                    if (isContainClassify)
                                        assestRange =
                                            featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name
                                    else
                                        assestRange =
                                            featureName + "_" + "附件/" + assestFile.name
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                        // Polygon vertices are read with queryGuiPoint and written as "lon lat
                        // altitude;" per point, like lines.
                        val queryGuiPoint = dataBasesTools.queryGuiPoint(feature.guid)
                        val lineStrings = StringBuilder()
                        queryGuiPoint.forEach { point ->
                            var lonStr = point.lontitude.toString()
                            var latStr = point.latitude.toString()
                            if (fromLonlatFormat) {
                                //按照用户选择的经纬度格式导出
                                lonStr = getLonlatFormat(lonlatFormat, point.lontitude)
                                latStr = getLonlatFormat(lonlatFormat, point.latitude)
                            }
                            lineStrings.append(
                                "$lonStr $latStr ${point.altitude};"
                            )
                        }
                        //每一行真正的内容
                        val contentList = LinkedList<String>()
                        // Seven base cells with the type cell 标面, then the attribute values when
                        // isContainColumn is set.
                        contentList.addAll(
                            arrayOf(
                                feature.name,
                                feature.description,
                                "标面",
                                feature.parentDir,
                                if (feature.visible) "可见" else "不可见",
                                assestRange,
                                lineStrings.toString()
                            )
                        )
                        if (isContainColumn) {  //用户选择需要导出metaData
                            val columnDataInfo =
                                getColumnDataInfoEnableNull(context, customInfoName, feature.guid, columnIndexInfo, dataBase)
                            if (headerList.size < (columnDataInfo.size + 7)) {
                                for (header in columnDataInfo.keys) {
                                    headerList.add(header)
                                }
                            }
                            for (value in columnDataInfo.values) {
                                contentList.add(value)
                            }
                        }
                        //向总内容列表中添加一行数据
                        contentLists.add(contentList)
                    }
                }

                FeatureType.GeoGui -> {
                    // Tracks are queried with queryPolyline and FeatureType.GeoGui, and the type
                    // cell reads 轨迹.
                    val signLines = dataBasesTools.queryPolyline("", guid, featureType, false)
                    headerList.addAll(
                        arrayOf(
                            "名称",
                            "备注信息",
                            "类型",
                            "文件夹",
                            "可见性",
                            "附件路径",
                            "坐标",
                        )
                    )
                    //行数据
                    signLines.forEach { feature ->
                        val assestPaths = feature.assest_path
                        var assestRange = ""
                        // Same attachment rules as the polygon branch: paths are listed for
                        // existing files, and copies are made only with isContainAssest.
                        if (assestPaths.contains(";")) {
                            //如果是空字符串，滤过
                            val assestPathList = assestPaths.split(";").filter { it.isNotEmpty() }
                            assestPathList.forEach { assestPath ->
                                val assestFile = File(assestPath)
                                if (assestFile.exists()) {
                                    if (assestPath == assestPathList.last()) {
                                        if (isContainClassify)
                                            assestRange += (featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                        else
                                            assestRange += (featureName + "_" + "附件/" + assestFile.name)
                                    } else {
                                        if (isContainClassify)
                                            assestRange += (featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name + ";")
                                        else
                                            assestRange += (featureName + "_" + "附件/" + assestFile.name + ";")
                                    }
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        } else {
                            if (assestPaths.isNotEmpty()) {
                                val assestFile = File(assestPaths)
                                if (assestFile.exists()) {
                                    if (isContainClassify)
                                        assestRange =
                                            featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name
                                    else
                                        assestRange =
                                            featureName + "_" + "附件/" + assestFile.name
                                    if (isContainAssest) {
                                        try {
                                            val availableSize = FileUtil2.getAvailableStorageSize()
                                            val size = FileUtil2.getFileSize(assestFile)
                                            if (availableSize > size) {
                                                if (isContainClassify)
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + "${feature.name}/" + assestFile.name)
                                                    )
                                                else
                                                    FileUtil2.copyRecursively(
                                                        assestFile,
                                                        File(basePath + featureName + "_" + "附件/" + assestFile.name)
                                                    )
                                            } else {
                                                throw IllegalStateException("there is no enough space for export csv")
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                            }
                        }
                        // The track points become one cell, using the same per-point format and
                        // formatting rules as lines.
                        val queryGuiPoint = dataBasesTools.queryGuiPoint(feature.guid)  //一条线
                        val lineStrings = StringBuilder()
                        queryGuiPoint.forEach { point ->
                            var lonStr = point.lontitude.toString()
                            var latStr = point.latitude.toString()
                            if (fromLonlatFormat) {
                                //按照用户选择的经纬度格式导出
                                lonStr = getLonlatFormat(lonlatFormat, point.lontitude)
                                latStr = getLonlatFormat(lonlatFormat, point.latitude)
                            }
                            lineStrings.append(
                                "$lonStr $latStr ${point.altitude};"
                            )
                        }
                        //每一行真正的内容
                        val contentList = LinkedList<String>()
                        contentList.addAll(
                            arrayOf(
                                feature.name,
                                feature.description,
                                "轨迹",
                                feature.parentDir,
                                if (feature.visible) "可见" else "不可见",
                                assestRange,
                                lineStrings.toString()
                            )
                        )
                        if (isContainColumn) {  //用户选择需要导出metaData
                            val columnDataInfo =
                                getColumnDataInfoEnableNull(context, customInfoName, feature.guid, columnIndexInfo, dataBase)
                            // The same seven-base-cell header rule as for the other line-like
                            // branches.
                            if (headerList.size < (columnDataInfo.size + 7)) {
                                for (header in columnDataInfo.keys) {
                                    headerList.add(header)
                                }
                            }
                            for (value in columnDataInfo.values) {
                                contentList.add(value)
                            }
                        }
                        //向总内容列表中添加一行数据
                        contentLists.add(contentList)
                    }
                }

                else -> Unit
            }
            // Writes the collected header and rows. The returned path, or "", becomes this
            // method's result.
            val result = appendCsvFromMap(
                basePath,
                csvFileName,
                headerList,
                contentLists,
                isShare,
                isAlone
            )
            return result
        }
        return ""
    }

    /**
     * Copies one attribute per feature into its bindName. The bound column is the last definition
     * in indexTableName with isSelected == 1, and the method returns at once when none is
     * selected. Each feature of dirName and featureType then gets that column's text from
     * infoTableName for its guid, and the list is saved in one update call per type.
     */
    fun updateFeatureBindName(context: Context,
                              indexTableName: String,
                              infoTableName: String,
                              dirName: String,
                              featureType: FeatureType) {
        val dataBasesTools = DataBasesTools.getDataBase(context)
        val queryColummnIndex =
            dataBasesTools.queryColumnIndex(indexTableName, "")
        // 取最后一个被选中的字段作为绑定字段，没有则不处理
        val bindColumnBean = queryColummnIndex.lastOrNull { it.isSelected == 1 } ?: return
        // customName is the column read from infoTableName, the same name the readers above use
        // for cursor columns.
        val bindColumnName = bindColumnBean.customName

        var bindName = ""
        when (featureType) {
            FeatureType.Marker -> {
                val queryMarker =
                    dataBasesTools.queryMarker(dirName, "", FeatureType.Marker, false)
                queryMarker.forEach {
                    val guid = it.guid
                    // One lookup per feature. The feature's bindName gets whatever
                    // getColumnInfoString returns for that guid.
                    bindName = dataBasesTools.getColumnInfoString(infoTableName, bindColumnName, guid)
                    it.bindName = bindName
                }
                // Markers are saved through their own bulk update, separate from lines and
                // polygons.
                dataBasesTools.updateMarkerBindNameTransaction(queryMarker)
            }

            FeatureType.Polyline -> {
                val queryMarker =
                    dataBasesTools.queryPolyline(dirName, "", FeatureType.Polyline, false)
                queryMarker.forEach {
                    val guid = it.guid
                    bindName = dataBasesTools.getColumnInfoString(infoTableName, bindColumnName, guid)
                    it.bindName = bindName
                }
                // The Polyline branch passes true to updateLineBindNameTransaction and the GeoGui
                // branch passes false. That flag is the only difference between the two saves.
                dataBasesTools.updateLineBindNameTransaction(queryMarker, true)
            }

            FeatureType.Polygon -> {
                val queryMarker =
                    dataBasesTools.queryPolygon(dirName, "", FeatureType.Polygon, false)
                queryMarker.forEach {
                    val guid = it.guid
                    bindName = dataBasesTools.getColumnInfoString(infoTableName, bindColumnName, guid)
                    it.bindName = bindName
                }
                // Polygons use updatePolygonBindNameTransaction, after the same per-guid lookup.
                dataBasesTools.updatePolygonBindNameTransaction(queryMarker)
            }

            FeatureType.GeoGui -> {
                val queryMarker =
                    dataBasesTools.queryPolyline(dirName, "", FeatureType.GeoGui, false)
                queryMarker.forEach {
                    val guid = it.guid
                    bindName = dataBasesTools.getColumnInfoString(infoTableName, bindColumnName, guid)
                    it.bindName = bindName
                }
                dataBasesTools.updateLineBindNameTransaction(queryMarker, false)
            }

            else -> Unit
        }

    }

    /**
     * Clears bindName to "" for every feature of the directory and type, saving through the same
     * per-type update calls as updateFeatureBindName. Other feature types are left untouched.
     */
    fun cancelFeatureBindName(context: Context,
                              dirName: String,
                              featureType: FeatureType) {
        val dataBasesTools = DataBasesTools.getDataBase(context)
        // The single empty string is assigned to each feature, which removes any bound text.
        val bindName = ""
        when (featureType) {
            FeatureType.Marker -> {
                val queryMarker =
                    dataBasesTools.queryMarker(dirName, "", FeatureType.Marker, false)
                queryMarker.forEach {
                    it.bindName = bindName
                }
                dataBasesTools.updateMarkerBindNameTransaction(queryMarker)
            }

            FeatureType.Polyline -> {
                val queryMarker =
                    dataBasesTools.queryPolyline(dirName, "", FeatureType.Polyline, false)
                queryMarker.forEach {
                    it.bindName = bindName
                }
                // The true and false flags match the ones updateFeatureBindName passes for
                // Polyline and GeoGui.
                dataBasesTools.updateLineBindNameTransaction(queryMarker, true)
            }

            FeatureType.Polygon -> {
                val queryMarker =
                    dataBasesTools.queryPolygon(dirName, "", FeatureType.Polygon, false)
                queryMarker.forEach {
                    it.bindName = bindName
                }
                dataBasesTools.updatePolygonBindNameTransaction(queryMarker)
            }

            FeatureType.GeoGui -> {
                val queryMarker =
                    dataBasesTools.queryPolyline(dirName, "", FeatureType.GeoGui, false)
                queryMarker.forEach {
                    it.bindName = bindName
                }
                dataBasesTools.updateLineBindNameTransaction(queryMarker, false)
            }

            else -> Unit
        }

    }

    /**
     * Maps a stored SQL type name to its Chinese label. An unknown type, including one that
     * differs only in case such as "text", falls back to 文本.
     */
    fun changeSqlTypeToText(sqlType: String): String {
        val text: String = when (sqlType) {
            "TEXT" -> {
                "文本"
            }

            "DOUBLE" -> {
                "数字"
            }

            "BOOLEAN" -> {
                "是否"
            }

            "AUTO" -> {
                "传感器/参数"
            }

            "ENUM" -> {
                "列表"
            }

            "TAG" -> {
                "多选"
            }

            "DATETIME" -> {
                "日期"
            }

            else -> {
                "文本"
            }
        }
        return text
    }

    /**
     * The inverse of changeSqlTypeToText: each of the seven labels maps back, so "DOUBLE" goes to
     * 数字 and back to "DOUBLE". An unknown type such as "INTEGER" becomes 文本 and then "TEXT".
     */
    fun changeTextToSqlType(typeText: String): String {
        val text: String = when (typeText) {
            "文本" -> {
                "TEXT"
            }

            "数字" -> {
                "DOUBLE"
            }

            "是否" -> {
                "BOOLEAN"
            }

            "传感器/参数" -> {
                "AUTO"
            }

            "列表" -> {
                "ENUM"
            }

            "多选" -> {
                "TAG"
            }

            "日期" -> {
                "DATETIME"
            }

            else -> {
                "TEXT"
            }
        }
        return text
    }

    /**
     * Wraps a name in double quotes for SQL and doubles any inner double quote, so a"b becomes
     * "a""b" and the name stays a single identifier.
     */
    private fun quoteIdentifier(name: String): String {
        return "\"" + name.replace("\"", "\"\"") + "\""
    }

    /**
     * Wraps text in single quotes as an SQL literal and doubles any inner single quote, so it's
     * becomes 'it''s'.
     */
    private fun quoteLiteral(value: String): String {
        return "'" + value.replace("'", "''") + "'"
    }

    /**
     * Wraps a CSV field in double quotes when it contains a comma, doubling any embedded double
     * quote. Other fields are written as they are.
     */
    private fun csvField(value: String): String {
        // Example: the field a,"b" becomes "a,""b"", one quoted cell.
        return if (value.contains(","))
            "\"" + value.replace("\"", "\"\"") + "\""
        else
            value
    }

    /**
     * Formats one coordinate for the line, polygon and track exports. 度格式 gives Double.toString,
     * and 度分格式 and 度分秒格式 call GeoFileUtils.formatDms with true and false respectively. Any other
     * text gives "".
     */
    private fun getLonlatFormat(lonlatFormat: String, lonlat: Double): String {
        return when (lonlatFormat) {
            "度格式" ->
                lonlat.toString()
            "度分格式" ->
                GeoFileUtils.formatDms(lonlat, true)
            "度分秒格式" ->
                GeoFileUtils.formatDms(lonlat, false)

            else -> ""
        }
    }

}
