package com.ralravo.outerhelper.outerhelper.databases

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.ralravo.outerhelper.outerhelper.beans.StandBookIndexBean
import java.io.File

/**
 * 台账索引库：导入的台账表（resultName）与工程（parentName）下文件夹（dirName）的对应
 */
class StandBookIndexDao(context: Context, dbPath: String) {
    private val db: SQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(File(dbPath).apply { parentFile?.mkdirs() }, null).apply {
        execSQL("CREATE TABLE IF NOT EXISTS $TABLE (dir_name TEXT, parent_name TEXT, feature_type TEXT, result_name TEXT)")
    }

    /** isAll 时取工程下全部索引，否则只取该文件夹的 */
    fun queryStandBookIndex(dirName: String, parentName: String, isAll: Boolean): ArrayList<StandBookIndexBean> {
        val (where, args) = if (isAll) "parent_name = ?" to arrayOf(parentName)
        else "dir_name = ? AND parent_name = ?" to arrayOf(dirName, parentName)
        val list = ArrayList<StandBookIndexBean>()
        db.query(TABLE, arrayOf("dir_name", "parent_name", "feature_type", "result_name"), where, args, null, null, null).use {
            while (it.moveToNext()) list.add(StandBookIndexBean(it.getString(0), it.getString(1), it.getString(2), it.getString(3)))
        }
        return list
    }

    fun saveStandBookIndex(bean: StandBookIndexBean) {
        db.execSQL("INSERT INTO $TABLE VALUES (?, ?, ?, ?)", arrayOf(bean.dirName, bean.parentName, bean.featureType, bean.resultName))
    }

    /** 台账表的各行：列名 -> 值 */
    fun queryRows(resultName: String): List<LinkedHashMap<String, String>> =
        db.query("\"" + resultName.replace("\"", "\"\"") + "\"", null, null, null, null, null, null).use { c ->
            generateSequence { if (c.moveToNext()) LinkedHashMap(c.columnNames.indices.associate { c.getColumnName(it) to (c.getString(it) ?: "") }) else null }.toList()
        }

    companion object {
        private const val TABLE = "stand_book_index"
    }
}
