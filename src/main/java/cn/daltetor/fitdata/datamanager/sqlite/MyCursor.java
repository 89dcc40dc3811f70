/*
 * Wraps one SQLiteDatabase for table-oriented reads and single-row updates. Query methods build
 * SQL and replace the current cursor, accessors read columns by name from it, and the setters
 * write back to the row the cursor is on. The first column of every result is treated as the row
 * id, and the table named by the last table query is the one that gets updated.
 */
package cn.daltetor.fitdata.datamanager.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds only the cursor of the most recent query; each query closes the one before. A query method
 * must be called before any row accessor or setter.
 */
public class MyCursor {

    private  SQLiteDatabase db;
    private  Cursor cursor;
    private String tableName;
    public MyCursor(SQLiteDatabase db){
        this.db = db;
    }

    private void closeCursor() {
        if(cursor!=null){
            cursor.close();
        }
    }

    /**
     * Records tableName so the setters know which table to update.
     */
    public void rawQureyTableName(String tableName) {
        this.tableName=tableName;
        closeCursor();
        this.cursor = db.rawQuery("SELECT * FROM "+tableName, null);
    }
    /**
     * time is a column name, and the range covers the whole calendar day of date: a date at
     * 14:30:05 gives start D 00:00:00 and end D 23:59:59. Comparing these as text matches time
     * order only because this fixed-width format puts larger units first.
     */
    public void rawQureyTableName(String tableName, String time, Date date) {
        this.tableName=tableName;
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        // These setters change the caller's Date object, which is left at 23:59:59 afterwards.
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        String startTime = formatter.format(date);
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
        String endTime = formatter.format(date);
        closeCursor();
        this.cursor = db.rawQuery("SELECT * FROM "+tableName+" where "+time +" BETWEEN '"+startTime +"' and '"+endTime +"'", null);
    }
    public void rawQureyTableName(String tableName,String expand) {
        this.tableName=tableName;
        closeCursor();
        // expand is appended after a space, so for example "where sid = 3 order by time" completes
        // the statement.
        this.cursor = db.rawQuery("SELECT * FROM "+tableName+" "+expand, null);
    }
    public void rawQureyTableName(String tableName, String idTitle, String id) {
        this.tableName=tableName;
        closeCursor();
        // The value is bound as a query argument rather than written into the SQL.
        this.cursor = db.rawQuery("SELECT * FROM "+tableName+" where "+idTitle +" = ?", new String[]{String.valueOf(id)});
    }
    public void rawQureyTableName(String tableName, String idTitle, int id) {
        this.tableName=tableName;
        closeCursor();
        this.cursor = db.rawQuery("SELECT * FROM "+tableName+" where "+idTitle +" = "+id, null);
    }

    /**
     * tableName is not updated here, so a later setter still targets the table of the earlier
     * table query.
     */
    public void rawQuery(String sql) {
        closeCursor();
        this.cursor = db.rawQuery(sql, null);
    }

    /**
     * A fresh cursor sits before the first row, so moveToNext or moveToFirst must succeed before
     * any column read.
     */
    public boolean moveToNext(){
        return cursor.moveToNext();
    }

    public boolean moveToFirst() {
        return cursor.moveToFirst();
    }

    public boolean moveToLast(){
        return cursor.moveToLast();
    }

    public int getColumnCount(){
        return cursor.getColumnCount();
    }
    public String getColumnName(int i){
        return cursor.getColumnName(i);
    }



    public int getMyCusorCount(){
        return cursor.getCount();
    }

    public String getColumnStringValue(String columnName){
        return cursor.getString(cursor.getColumnIndex(columnName));
    }
    public int getColumnIntValue(String columnName){
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }


    public String getStringValue(int pos,String columnName){
        // Saves and restores the position so a caller's loop is unaffected: at row 2,
        // getStringValue(0, "time") returns row 0's value and leaves the cursor on row 2.
        int posNow = cursor.getPosition();
        cursor.moveToPosition(pos);
        String value = cursor.getString(cursor.getColumnIndex(columnName));
        cursor.moveToPosition(posNow);
        return value;
    }

    public int getIntValue(int pos,String columnName){
        int posNow = cursor.getPosition();
        cursor.moveToPosition(pos);
        int value = cursor.getInt(cursor.getColumnIndex(columnName));
        cursor.moveToPosition(posNow);
        return value;
    }


    public String getTableName(){
        return tableName;
    }
    public String getTableIdName(){
        return cursor.getColumnName(0);
    }

    /**
     * Reads column 0 of the current row as the id that both setters use.
     */
    public int getIdValue(){
        return cursor.getInt(0);
    }

    public void setStringValue(String columnName,String value){
        String id = cursor.getColumnName(0);
        int idValue = getIdValue();

        Log.d("wei", "update ["+getTableName()+"] set "+columnName+" = '"+value+"' where "+id+" ="+idValue);
        // The row is found by the first column's value on the current row; the new value is bound
        // as an argument, while the table, column and id are written into the SQL.
        db.execSQL("update ["+getTableName()+"] set "+columnName+" = ? where "+id+" ="+idValue, new Object[]{String.valueOf(value)});

    }
    public void setIntValue(String columnName,int value){
        String id = cursor.getColumnName(0);
        int idValue = getIdValue();

        // Unlike setStringValue, this writes the value into the SQL as a quoted literal.
        db.execSQL("update ["+getTableName()+"] set "+columnName+" = '"+value+"' where "+id+" ="+idValue);

    }

}
