/*
 * Base data source that defines the cursor-style interface and its defaults: lookups return -1, an
 * empty string or a count of 0, moves return false, and release does nothing. getSteps,
 * getHeartbeat and getSleepStatus read the current row through getIntValue(String), so a subclass
 * that overrides that one lookup serves all three.
 */
package cn.daltetor.fitdata.datasource;

import java.util.Date;

public class FitDataSource {

    public int mDataType;
    public int mDateType;
    public Date mDate;
    
    public int mMaxValue;
    public int mTargetValue;

    public FitDataSource( Date date, int dateType, int dataType ) {
    	mDataType = dataType;
    	mDateType = dateType;
        mDate = date;
        // The default scale is 10000 and the goal is 8000; callers can change them through the
        // public fields.
        mMaxValue = 10000;
        mTargetValue = 8000;
    }
    
    public String getRowTitle() {
        return "";
    }

    public int getPos( int index ) {
    	return index;
    }
    
    public int getSteps() {
        return getIntValue( "steps" );
    }

    public int getHeartbeat() {
        return getIntValue( "heartbeat" );
    }

    public int getSleepStatus() {
        return getIntValue( "sleepstatus" );
    }

    public int getIntValue( String key ) {
        return -1;
    }
    
    public int getIntValue( int position, String key ) {
    	return -1;
    }
    
    public String getStringValue( int position, String key ) {
    	return "";
    }
    
    public String getStringValue( String key ) {
    	return "";
    }
    
    public int getCount() {
        return 0;
    }
    
    public Date getCurrentDate() {
        return mDate;
    }
    
    public int getMaxValue() {
        return mMaxValue;
    }
    
    public int getTargetValue() {
        return mTargetValue;
    }
    


    public boolean moveToFirst() {
        return false;
    }
    
    public boolean moveToNext() {
        return false;
    }

    public boolean move( int offset ) {
        return false;
    }

    public void release() {
    }
}
