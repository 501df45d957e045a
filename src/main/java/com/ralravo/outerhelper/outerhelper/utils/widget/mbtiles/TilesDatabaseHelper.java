/*
 * Defines the schema for a tile file. A metadata table holds name/value text pairs, and a tiles
 * table is keyed by zoom level, column and row, with each tile's image stored as a blob.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget.mbtiles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TilesDatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public TilesDatabaseHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file's schema version is 0, which can be true of an existing
        // file that already has these tables. IF NOT EXISTS keeps that open from failing.
        String sqlMetadata = "CREATE TABLE IF NOT EXISTS metadata(" +
                "  name VARCHAR,"+
                "value VARCHAR)";
        db.execSQL(sqlMetadata);
        String sql = "CREATE TABLE IF NOT EXISTS tiles(" +
                "  zoom_level INTEGER," +
                "tile_column INTEGER," +
                "tile_row INTEGER," +
                "tile_data BLOB)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
