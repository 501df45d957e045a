/*
 * Creates the schema of a small index database: a tile table of x, y and z integer coordinates,
 * and an mbt_name table that holds names as text.
 */
package com.ralravo.outerhelper.outerhelper.utils.widget.tileindex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class TileIndexHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public TileIndexHelper(@Nullable Context context, @Nullable String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or unique constraint is declared, so the same x, y, z triple can be inserted more
        // than once.
        String sql = "CREATE TABLE IF NOT EXISTS tile(" +
                "x INTEGER," +
                "y INTEGER," +
                "z INTEGER) ";
        db.execSQL(sql);
        String sql2 = "CREATE TABLE IF NOT EXISTS mbt_name(" +
                "name VARCHAR) ";
        db.execSQL(sql2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
