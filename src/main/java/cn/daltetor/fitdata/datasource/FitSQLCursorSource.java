/*
 * Adapts an Android database Cursor to the FitDataSource interface, reading columns by name from
 * whatever row the cursor is on. The positional getters move the cursor first, so they also change
 * the row that later keyless reads use.
 */
package cn.daltetor.fitdata.datasource;

import android.database.Cursor;

import java.util.Date;

public class FitSQLCursorSource extends FitDataSource {

    Cursor cursor;
    
    public FitSQLCursorSource( Date date, int dateType, int dataType, Cursor cursor ) {
        super( date, dateType, dataType);
        this.cursor = cursor;
    }
    
    @Override
    public String getRowTitle() {
    	return null;
    }
    
    @Override
    public int getIntValue( String key ) {
        // getColumnIndex returns -1 for a column name the query lacks.
        return cursor.getInt( cursor.getColumnIndex( key ) );
    }

    @Override
    public int getIntValue( int position, String key ) {
    	cursor.moveToPosition( position );
    	return getIntValue( key );
    }
    
    @Override
    public String  getStringValue( String key ) {
        return cursor.getString( cursor.getColumnIndex( key ) );
    }
    
    @Override
    public String getStringValue( int position, String key ) {
    	cursor.moveToPosition( position );
    	return getStringValue( key ); 
    }

    @Override
    public boolean moveToFirst() {
    	// Returns false for a missing or empty cursor instead of moving it, so callers can skip
    	// their read loop.
    	if ( null == cursor || 0 == cursor.getCount() ) {
    		return false;
    	}
        cursor.moveToFirst();
        return true;
    }
    
    @Override
    public boolean moveToNext() {
        return cursor.moveToNext();
    }
    
    @Override
    public boolean move( int offset ) {
    	// Moves relative to the current row, e.g. 1 from row 2 reaches row 3. The list source's
    	// move sets an absolute row instead.
    	return cursor.move( offset );
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public void release() {
        cursor.close();
    }
}
