/*
 * Creates the Item table with text columns device_name and device_id when the database file is
 * first opened. When the version passed to the constructor changes, it drops and rebuilds that
 * table.
 */
package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHandler extends SQLiteOpenHelper {
    private static final String ITEM_TABLE_NAME = "Item";

    private static final String ITEM_DEVICE_NAME = "device_name";
    private static final String ITEM_DEVICE_ID = "device_id";
    private static final String ITEM_TABLE_CREATE =
            "CREATE TABLE " + ITEM_TABLE_NAME + " (" +
                    ITEM_DEVICE_NAME + " TEXT," +
                    ITEM_DEVICE_ID + " TEXT" +
                    ");";

    private static final String ITEM_TABLE_DROP = "DROP TABLE IF EXISTS "
            + ITEM_TABLE_NAME + " ;";

    public DataBaseHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(ITEM_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Both version numbers are ignored, so every version change discards all stored rows
        // before the empty table is recreated.
        sqLiteDatabase.execSQL(ITEM_TABLE_DROP);
        sqLiteDatabase.execSQL(ITEM_TABLE_CREATE);
    }
}
