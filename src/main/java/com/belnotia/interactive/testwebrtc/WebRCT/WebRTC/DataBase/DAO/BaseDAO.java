package com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belnotia.interactive.testwebrtc.WebRCT.WebRTC.DataBase.DataBaseHandler;

/**
 * Opens and closes the app's database for the DAOs; each method of a DAO opens it before it uses
 * mDb and closes it after.
 */
public abstract class BaseDAO {

    private static final String DATABASE_NAME = "testwebrtc.db";
    private static final int DATABASE_VERSION = 1;

    protected SQLiteDatabase mDb;
    private DataBaseHandler mHandler;

    public BaseDAO(Context pContext) {
        mHandler = new DataBaseHandler(pContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public SQLiteDatabase open() {
        mDb = mHandler.getWritableDatabase();
        return mDb;
    }

    public void close() {
        mDb.close();
    }
}
