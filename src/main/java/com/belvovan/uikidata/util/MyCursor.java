/*
 * Wraps an SQLiteDatabase so callers can browse a table and update the row they are on. The cursor
 * starts null, so any accessor called before a query throws. After a query the cursor sits before
 * the first row, so callers must move it first. Setters update the current row, matched by its
 * first column.
 */
package com.belvovan.uikidata.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one database and one current cursor. Every query method closes and replaces the cursor,
 * and the table-name variants also replace tableName, which the setters use to address rows.
 */
public class MyCursor {
    private SQLiteDatabase db;
    private Cursor cursor;
    private String tableName;

    public MyCursor(SQLiteDatabase db) {
        this.db = db;

    }

    /**
     * Closes the old cursor but keeps the reference; each query method overwrites it right after.
     */
    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

    public void rawQureyTableName(String tableName) {
        this.tableName = tableName;
        closeCursor();
        cursor = db.rawQuery("SELECT * FROM " + tableName, null);
    }

    /**
     * Changes the caller's Date in place. A time of 14:30 becomes a text range from 00:00:00 to
     * 23:59:59 of that day, and the Date keeps 23:59:59 afterwards. BETWEEN compares strings, so
     * timeTitle must hold the same yyyy-MM-dd HH:mm:ss format.
     */
    public void rawQureyTableName(String tableName, String timeTitle, Date date) {
        this.tableName = tableName;
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        String dateStart = dtFormat.format(date);
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
        String dateEnd = dtFormat.format(date);
        closeCursor();
        cursor = db.rawQuery("SELECT * FROM " + tableName + " where " + timeTitle + " BETWEEN '"
                + dateStart + "' and '" + dateEnd + "'", null);
    }

    /**
     * expand is appended as written, for example "where pos = 3 order by sid".
     */
    public void rawQureyTableName(String tableName, String expand) {
        this.tableName = tableName;
        closeCursor();
        cursor = db.rawQuery("SELECT * FROM " + tableName + " " + expand, null);
    }

    /**
     * The value is bound as a parameter, and a null dataString becomes the text "null".
     */
    public void rawQureyTableName(String tableName, String columnName, String dataString) {
        this.tableName = tableName;
        closeCursor();
        cursor = db.rawQuery("SELECT * FROM " + tableName + " where " + columnName + " = ?",
                new String[]{String.valueOf(dataString)});
    }

    public void rawQureyTableName(String tableName, String columnName, int value) {
        this.tableName = tableName;
        closeCursor();
        cursor = db.rawQuery("SELECT * FROM " + tableName + " where " + columnName + " = "
                + value, null);
    }

    /**
     * tableName keeps its old value, so setters called afterwards still target the previous table.
     */
    public void rawQuery(String str) {
        closeCursor();
        cursor = db.rawQuery(str, null);
    }

    public boolean moveToNext() {

        return cursor.moveToNext();
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToLast() {
        return cursor.moveToLast();
    }

    public int getColumnCount() {
        return cursor.getColumnCount();
    }

    public String getColumnName(int column) {
        return cursor.getColumnName(column);
    }

    public int getMyCusorCount() {
        return cursor.getCount();
    }

    public String getColumnStringValue(String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public int getColumnIntValue(String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    /**
     * Reads another row without losing the current position: it saves the position, jumps to pos,
     * reads, then moves back, so a moveToNext loop continues where it was.
     */
    public String getStringValue(int pos, String columnName) {
        int curPos = cursor.getPosition();
        cursor.moveToPosition(pos);
        String value = cursor.getString(cursor.getColumnIndex(columnName));
        cursor.moveToPosition(curPos);
        return value;
    }

    public int getIntValue(int pos, String columnName) {
        int curPos = cursor.getPosition();
        cursor.moveToPosition(pos);
        int value = cursor.getInt(cursor.getColumnIndex(columnName));
        cursor.moveToPosition(curPos);
        return value;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The first column is taken as the row key; for the User table that column is sid.
     */
    public String getTableIdName() {
        return cursor.getColumnName(0);
    }

    public int getIdValue() {
        return cursor.getInt(0);
    }

    /**
     * Updates only the current row, matched by its first column. The log shows the value inlined,
     * but the statement binds it, and a null value is stored as the text "null".
     */
    public void setStringValue(String columnName, String value) {
        String idName = cursor.getColumnName(0);
        int id = getIdValue();
        Log.d("wei", "update [" + getTableName()
                + "] set " + columnName + " = '" + value
                + "' where " + idName + " =" + id);
        db.execSQL("update [" + getTableName()
                + "] set " + columnName + " = ?"
                + " where " + idName + " =" + id, new Object[]{String.valueOf(value)});
    }

    /**
     * The int is inlined as a quoted literal, and SQLite converts it by column affinity, so '5' in
     * an INTEGER column is stored as 5.
     */
    public void setIntValue(String columnName, int value) {
        String idName = cursor.getColumnName(0);
        int id = getIdValue();
        db.execSQL("update [" + getTableName()
                + "] set " + columnName + " = '" + value
                + "' where " + idName + " =" + id);
    }

}
