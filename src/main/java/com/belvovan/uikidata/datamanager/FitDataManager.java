/*
 * Reads upcoming events from the Android calendar provider and appends or clears debug rows in the
 * local SQLite User table. The constructor opens one writable database through DataBaseHelper and
 * passes that same handle to a MyCursor, so later calls rely on that open having succeeded.
 */
package com.belvovan.uikidata.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.belvovan.uikidata.datamanager.sqlite.DataBaseHelper;
import com.belvovan.uikidata.util.MyCursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *  数据管理器
 *
 */
public class FitDataManager {
    private static String calendarEventURL = "content://com.android.calendar/events";
    Context context;
    public DataBaseHelper helper;
    public SQLiteDatabase db;
    MyCursor myCursor;

    public FitDataManager(Context context) {
        this.context = context;
        helper = new DataBaseHelper(context);
        db = helper.getWritableDatabase();
        myCursor = new MyCursor(db);
    }

    public List<HashMap<String,Object>> getCalendarEvent(){
        List<HashMap<String,Object>> mData = new ArrayList<HashMap<String,Object>>();
        // A null projection returns every column, and sorting by dtstart keeps the list in start
        // order because the later filters never reorder rows.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarEventURL), null,
                null, null, "dtstart");
        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()){
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", userCursor.getString(userCursor.getColumnIndex("title")));
            String type = userCursor.getString(userCursor.getColumnIndex("calendar_displayName"));
            // dtstart is read as text and parsed as epoch milliseconds, so a row with no start
            // value makes parseLong throw.
            long datetime = Long.parseLong(userCursor.getString(userCursor.getColumnIndex("dtstart")));
            Date date = new Date(datetime);
            Date currentDate = new Date();
            // Only events that start strictly after now are kept, and of those, events from
            // calendars whose display name begins with Holidays are dropped.
            if(date.getTime()>currentDate.getTime()){
                map.put("datetime", date);
                if(!type.startsWith("Holidays")){
                    mData.add(map);
                }
            }
            userCursor.moveToNext();
        }
        userCursor.close();
        Log.d("wei","event size:"+mData.size());
        return mData;
    }

    /**
     * 更新手环调试数据
     * @param pos
     * @param debugStr
     */
    public void updateDebugData(int pos ,String debugStr){
        // Passing null for sid lets SQLite assign the next integer key, so every call appends a
        // row and never replaces one.
        db.execSQL("INSERT INTO User VALUES(null,?,?)",
                new Object[]{pos,debugStr});
    }

    /**
     * 清空手环调试数据
     */
    public void resetDataBase(){
        db.execSQL("DELETE FROM User");
    }
}
