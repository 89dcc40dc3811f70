/*
 * Opens fit_debug.db at schema version 1 and creates the User debug table the first time the
 * database is opened.
 */
package com.belvovan.uikidata.datamanager.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    private Context mContext;


    String  DATABASE_PATH = null;

    private static final String DATABASE_NAME = "fit_debug.db";
    private static final int DATABASE_VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DATABASE_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        mContext = context;
    }


    /**
     * Declaring sid as INTEGER PRIMARY KEY makes it the rowid, which is why inserts can pass null
     * for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建用户表，存放调试的数据
        db.execSQL("CREATE TABLE IF NOT EXISTS User"
                + "(sid INTEGER PRIMARY KEY,pos INTEGER,dataStr VARCHAR)");
    }

    /**
     * This method is empty, so raising DATABASE_VERSION runs it and leaves the existing table as
     * it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }




}
