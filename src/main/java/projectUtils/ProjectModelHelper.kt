/*
 * Turns a project database into a zipped template and back again. exportModel copies the database
 * file to the cache directory and empties the MARKER, POLYLINE, POLYGON, POINT and PROJECT tables
 * in the copy. It then clears the optional style tables, zips the copy into the base path and
 * deletes it. Import takes two calls in order: prepareImport stores the archive path in shared
 * state, and startImport reads that path, unpacks the first .db entry into a new project folder
 * and reports through the listener.
 */
package projectUtils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import databases.DataBasesTools
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * 工程模版（.wpm）：工程库的副本，去掉要素、节点和字段值，按选项保留文件夹样式与自定义字段，压缩为 zip。
 * 导入时以模版文件名新建工程 root/<name>/<name>.db。
 */
object ProjectModelHelper {
    interface ImportProjectListener {
        fun onImportProjectSuccess(dbPath: String, modelPath: String)
        fun onImportProjectFaliure(modelPath: String)
    }

    private var modelPath = ""

    /** 返回 .wpm 路径（导出目录下）；已存在且不覆盖时返回 "" */
    fun exportModel(context: Context, dbPath: String, isDirStyle: Boolean, isCustomStyle: Boolean, isOverwrite: Boolean, db: DataBasesTools): String {
        val name = File(dbPath).nameWithoutExtension
        val wpm = File(DataBasesTools.getBasePath(), "$name.wpm")
        if (wpm.exists() && !isOverwrite) return ""
        // The open database is closed before its file is copied, so the copy is taken while db
        // holds no connection to it.
        db.closeCurrentDataBases()
        val tmp = File(context.cacheDir, "$name.db")
        File(dbPath).copyTo(tmp, true)
        val d = SQLiteDatabase.openDatabase(tmp.path, null, SQLiteDatabase.OPEN_READWRITE)
        listOf(DataBasesTools.MARKER, DataBasesTools.POLYLINE, DataBasesTools.POLYGON, DataBasesTools.POINT, DataBasesTools.PROJECT)
            .forEach { d.delete(it, null, null) }
        if (!isDirStyle) d.delete(DataBasesTools.DIR_INFO, null, null)
        val tables = ArrayList<String>()
        d.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'W%'", null).use { while (it.moveToNext()) tables.add(it.getString(0)) }
        for (t in tables) {
            // With isCustomStyle, tables ending in _index keep their rows and every other W table
            // is emptied; without it, every table whose name starts with W is emptied. The name is
            // double-quoted for the DELETE.
            if (!t.endsWith("_index") || !isCustomStyle) d.delete("\"" + t + "\"", null, null)
        }
        d.close()
        ZipOutputStream(wpm.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry(tmp.name))
            tmp.inputStream().use { it.copyTo(zip) }
            zip.closeEntry()
        }
        tmp.delete()
        return wpm.path
    }

    fun prepareImport(context: Context, path: String) {
        modelPath = path
    }

    /** 同名工程已存在或文件中没有工程库时失败 */
    fun startImport(listener: ImportProjectListener) {
        val path = modelPath
        try {
            val name = File(path).nameWithoutExtension
            val dbFile = File(DataBasesTools.projectRootPath() + "/" + name + "/" + name + ".db")
            // check throws when the project already exists, and first throws when no entry ends in
            // .db. Both end in onImportProjectFaliure with nothing written.
            check(!dbFile.exists())
            ZipFile(path).use { zip ->
                val entry = zip.entries().asSequence().first { it.name.endsWith(".db") }
                dbFile.parentFile!!.mkdirs()
                zip.getInputStream(entry).use { input -> dbFile.outputStream().use { input.copyTo(it) } }
            }
            // The two fixed subfolders are created beside the unpacked database before success is
            // reported.
            File(dbFile.parentFile, "附件").mkdirs()
            File(dbFile.parentFile, "图标").mkdirs()
            listener.onImportProjectSuccess(dbFile.path, path)
        } catch (e: Exception) {
            listener.onImportProjectFaliure(path)
        }
    }
}
