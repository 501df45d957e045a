/*
 * Opens its own DataBasesTools on dbPath and ensures Value_Index exists before any other call.
 * Index rows link a folder and a project to a feature type and a result table name.
 * queryStandBookIndex and deleteStandBookDir work on those rows, while deleteStandBookIndex and
 * queryRows work on the tables named by resultName.
 */
package com.ralravo.outerhelper.outerhelper.databases

import android.content.ContentValues
import android.content.Context
import com.ralravo.outerhelper.outerhelper.beans.StandBookIndexBean
import databases.DataBasesTools

/**
 * 台账库（csv 导入库）：C_x_Analysis / C_x_TabName 两张表与索引表 Value_Index
 * （文件夹、所在工程、要素类型 -> 台账数据表）。
 */
class StandBookIndexDao(context: Context, dbPath: String) {
    val dataBasesTools = DataBasesTools(context, dbPath)
    /**
     * A getter, so each use reads dataBasesTools.db afresh.
     */
    private val db get() = dataBasesTools.db

    init {
        db.execSQL("CREATE TABLE IF NOT EXISTS Value_Index (dir_name TEXT, parent_name TEXT, feature_type TEXT, result_name TEXT)")
    }

    /** 工程 parentName 下文件夹 dirName 的台账；isAll 时取该工程全部 */
    fun queryStandBookIndex(dirName: String, parentName: String, isAll: Boolean): ArrayList<StandBookIndexBean> {
        val list = ArrayList<StandBookIndexBean>()
        val where = if (isAll) "parent_name = ?" else "parent_name = ? AND dir_name = ?"
        // Columns come back in table order, which StandBookIndexBean takes positionally: dir_name,
        // parent_name, feature_type, result_name. Rows are ordered by rowid, that is, by
        // insertion.
        db.query("Value_Index", null, where, if (isAll) arrayOf(parentName) else arrayOf(parentName, dirName), null, null, "rowid").use {
            while (it.moveToNext()) list.add(StandBookIndexBean(it.getString(0), it.getString(1), it.getString(2), it.getString(3)))
        }
        return list
    }

    fun saveStandBookIndex(bean: StandBookIndexBean) = db.insert("Value_Index", null, ContentValues().apply {
        put("dir_name", bean.dirName); put("parent_name", bean.parentName)
        put("feature_type", bean.featureType); put("result_name", bean.resultName)
    })

    /** 删除台账数据表及其表头表 */
    fun deleteStandBookIndex(resultName: String) {
        // Names are quoted because they come from resultName. For example, "C_1_Analysis" also
        // drops "C_1_TabName"; a name without the _Analysis suffix gets _TabName appended to the
        // whole name.
        db.execSQL("DROP TABLE IF EXISTS \"$resultName\"")
        db.execSQL("DROP TABLE IF EXISTS \"${resultName.removeSuffix("_Analysis")}_TabName\"")
    }

    /**
     * Removes only the index row; the data tables stay until deleteStandBookIndex drops them.
     */
    fun deleteStandBookDir(dirName: String, parentName: String) =
        db.delete("Value_Index", "dir_name = ? AND parent_name = ?", arrayOf(dirName, parentName))

    /** 台账数据表的各行（A_0..A_n 按列序） */
    fun queryRows(resultName: String): ArrayList<List<String>> {
        val rows = ArrayList<List<String>>()
        db.rawQuery("SELECT * FROM \"$resultName\"", null).use {
            // NULL cells become empty strings, so every row has columnCount entries.
            while (it.moveToNext()) rows.add((0 until it.columnCount).map { i -> it.getString(i) ?: "" })
        }
        return rows
    }
}
