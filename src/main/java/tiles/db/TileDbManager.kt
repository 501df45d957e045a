/*
 * Stores map tile coordinates (x, y, z) and a name string in SQLite tables opened through
 * TileIndexHelper, and reads them back. Batch writes and deletes run inside one transaction with a
 * reused compiled statement, binding and clearing it per coordinate. Reads rebuild tiles into
 * per-zoom lists keyed by z in a SparseArray. Every writing or deleting method closes the shared
 * connection when it finishes, so openDataBase must run before the next operation on the same
 * instance.
 */
package tiles.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray
import com.ralravo.outerhelper.outerhelper.utils.widget.tileindex.TileIndexHelper
import map.tiles.download.CustomMapSelectOverlayer

class TileDbManager(context: Context, name: String) {

    private val tilesDBHelper: TileIndexHelper = TileIndexHelper(context, name)
    /**
     * Shared connection used by every method, replaced by openDataBase after a close.
     */
    private var sqLiteDatabase: SQLiteDatabase = tilesDBHelper.writableDatabase


    /**
     * Inserts every coordinate from every list, ignoring the SparseArray keys, and commits the
     * whole batch as one transaction. It returns true once the loop completes and leaves the
     * connection closed.
     */
    fun saveAllTiles(xyzMap: SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>): Boolean {
        sqLiteDatabase.beginTransaction()
        val sql = "insert into tile  (x,y,z) values(?,?,?)"

        val statement = sqLiteDatabase.compileStatement(sql)
        val size = xyzMap.size()
        for (i in 0 until size) {
            xyzMap.keyAt(i) // get the key
            val xyList = xyzMap.valueAt(i)
            for (x in xyList) {
                statement.bindDouble(1, x.x.toDouble())
                statement.bindDouble(2, x.y.toDouble())
                statement.bindDouble(3, x.z.toDouble())
                statement.executeInsert()
                statement.clearBindings()
            }
        }
        statement.close()
        sqLiteDatabase.setTransactionSuccessful()
        sqLiteDatabase.endTransaction()

        sqLiteDatabase.close()
        return true
    }

    /**
     * Groups all tile rows by z: rows (1,2,3), (4,5,3) and (0,0,1) give key 3 with two coordinates
     * and key 1 with one. If the query throws, the error is printed and an empty array is
     * returned.
     */
    fun queryTiles(): SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>> {
        val result = SparseArray<List<CustomMapSelectOverlayer.TileCoordinate>>()
        var cursor: Cursor? = null
        try {
            cursor = sqLiteDatabase.rawQuery("select * from tile ", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (cursor == null) {
            return result
        }
        while (cursor.moveToNext()) {
            val z = cursor.getInt(cursor.getColumnIndex("z"))
            val coordinate = CustomMapSelectOverlayer.TileCoordinate(
                cursor.getInt(cursor.getColumnIndex("x")),
                cursor.getInt(cursor.getColumnIndex("y")),
                z
            )
            // 每个层级一个列表
            (result.get(z) as ArrayList? ?: arrayListOf<CustomMapSelectOverlayer.TileCoordinate>().also { result.put(z, it) }).add(coordinate)
        }
        cursor.close()
        return result
    }

    /**
     * Returns each stored name in cursor order, or an empty list if the query throws.
     */
    fun queryMbtName(): ArrayList<String> {
        val list: ArrayList<String> = arrayListOf()
        var cursor: Cursor? = null
        try {
            cursor = sqLiteDatabase.rawQuery("select * from mbt_name ", null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (cursor == null) {
            return list
        }
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("name")))
        }
        cursor.close()
        return list
    }

    /**
     * Removes rows matching the first stored name, then inserts the new name, so a table holding
     * one name ends up holding only the new one. It closes the connection afterwards, and any
     * exception is printed and swallowed.
     */
    fun saveMbtName(name: String) {
        try {
            val list = queryMbtName()
            if (!list.isEmpty()) {
                sqLiteDatabase.execSQL("DELETE FROM mbt_name WHERE name = ? ;", arrayOf<Any?>(list[0]))
            }
            sqLiteDatabase.beginTransaction()
            val sql = "insert into mbt_name (name) values(?)"

            val statement = sqLiteDatabase.compileStatement(sql)
            statement.bindString(1, name)
            statement.executeInsert()
            statement.clearBindings()
            statement.close()
            sqLiteDatabase.setTransactionSuccessful()
            sqLiteDatabase.endTransaction()
            sqLiteDatabase.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reopens the shared connection after one of the closing methods has run.
     */
    fun openDataBase() {
        if (tilesDBHelper != null) {
            sqLiteDatabase = tilesDBHelper.writableDatabase
        }
    }

    /**
     * Deletes rows matching one coordinate, with its values written into the SQL as quoted text,
     * and then closes the connection.
     */
    fun deleteTile(xyzBean: CustomMapSelectOverlayer.TileCoordinate) {
        sqLiteDatabase.execSQL(
            "DELETE FROM tile WHERE " +
                    "x = '" + xyzBean.x + "'" +
                    "and y = '" + xyzBean.y + "'" +
                    "and z = '" + xyzBean.z + "' ;"
        )
        sqLiteDatabase.close()
    }

    /**
     * Uses the same single-transaction pattern as saveAllTiles but binds the values as longs. A
     * coordinate with no matching row deletes nothing, and the method still returns true.
     */
    fun deleteTiles(xyzList: ArrayList<CustomMapSelectOverlayer.TileCoordinate>): Boolean {
        sqLiteDatabase.beginTransaction()
        val sql = "DELETE FROM tile WHERE x=? and y=? and z=? "

        val statement = sqLiteDatabase.compileStatement(sql)

        for (i in xyzList) {
            statement.bindLong(1, i.x.toLong())
            statement.bindLong(2, i.y.toLong())
            statement.bindLong(3, i.z.toLong())
            statement.executeUpdateDelete()
            statement.clearBindings()
        }
        statement.close()
        sqLiteDatabase.setTransactionSuccessful()
        sqLiteDatabase.endTransaction()

        sqLiteDatabase.close()
        return true
    }

}
