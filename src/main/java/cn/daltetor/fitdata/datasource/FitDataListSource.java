/*
 * Presents an in-memory list of key-value rows through the FitDataSource cursor interface. A row
 * index is set by moveToFirst, moveToNext or move, and the keyless getters read from that current
 * row; the positional getters read any row without moving it.
 */
package cn.daltetor.fitdata.datasource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class FitDataListSource extends FitDataSource {

	/**
	 * Starting at -1 lets a loop that only calls moveToNext visit row 0 first.
	 */
	protected int mRow = -1;
	public ArrayList<HashMap<String,Object>> mData = null;
		
	public FitDataListSource( 
			Date date, int dateType, int dataType,
			ArrayList<HashMap<String,Object>> data ) {
		super( date, dateType, dataType );
		mData = data;
	}

	@Override
	public String getRowTitle() {
		return getStringValue( "title" );
	}
	
    @Override
    public int getIntValue( String key ) {
        return getIntValue( mRow, key );
    }
	
	@Override
    public int getIntValue( int position, String key ) {
		HashMap<String,Object> data = mData.get( position );
		return  (Integer)data.get( key );
    }
	
	@Override
	public String getStringValue( String key ) {
		return getStringValue( mRow, key );
	}

	@Override
	public String getStringValue( int position, String key ) {
		HashMap<String,Object> data = mData.get( position );
		return  (String)data.get( key );
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean moveToFirst() {
		mRow = 0;
		return true;
	}
	
	@Override
	public boolean moveToNext() {
		mRow += 1;
		// The index is advanced before the check. With 3 rows and a start of -1, the third call
		// gives 2 and true, and the fourth gives 3 and false.
		return mRow < mData.size();
	}
	
	@Override
    public boolean move( int position ) {
		mRow = position;
		return true;
	}

	@Override
	public void release() {
		// Removes every entry through the iterator. This empties the same list object the
		// constructor received, so the caller's list ends up empty too.
		for (Iterator<HashMap<String,Object>> it = mData.iterator(); it.hasNext(); ) {
		    it.next();
		    it.remove();
		}
	}
}
