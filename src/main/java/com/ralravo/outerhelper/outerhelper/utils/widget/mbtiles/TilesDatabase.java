/*
 * Opens a SQLite file through TilesDatabaseHelper and gives two ways to use it. query returns
 * every result row as a map from column name to text. execute runs a statement with bound
 * arguments. The constructor opens the database writable at once, so a new file gets its tables
 * before any call. Both methods share that one connection, so close must come last.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget.mbtiles;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class TilesDatabase {
    TilesDatabaseHelper helper;
    SQLiteDatabase database;

    public TilesDatabase(Context context, String path) {
        helper = new TilesDatabaseHelper(context, path);
        database = helper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public ArrayList<HashMap<String, String>> query(String sql, String[] selectionArgs) {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
        // The cursor is closed in the finally block, so an exception while reading rows still
        // releases it.
        Cursor c = database.rawQuery(sql, selectionArgs);
        try {
        int clos_len = c.getColumnCount();
        String msg = "querySQLite()方法中获得总列数clos_len：" + clos_len;
        String msg_1 = "isfals值为：" + c.moveToNext();
        // 上面的调试信息移动了游标，重置到第一行之前
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();

            for (int i = 0; i < clos_len; i++) {
                String cols_name = c.getColumnName(i);
                // Null cells become empty strings, so callers cannot tell NULL from an empty
                // value. If two result columns share a name, the map keeps a single entry for it.
                String cols_value = c.getString(c.getColumnIndex(cols_name));
                if (cols_value == null) {
                    cols_value = "";
                }
                String msg_2 = "while循环下面的for循环拿到的数据clos_value为："
                        + c.getString(c.getColumnIndex(cols_name));
                map.put(cols_name, cols_value);
            }
            result.add(map);
        }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * A failing statement is printed and reported as false instead of being thrown.
     */
    public boolean execute(String sql, Object[] selectionArgs) {
        try {
            database.execSQL(sql, selectionArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
