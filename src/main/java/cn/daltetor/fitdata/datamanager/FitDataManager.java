/*
 * Keeps Android fitness records in SQLite: raw step samples (Steps), raw sleep segments
 * (SleepData), day rows (fit_day_data, fit_day_type_data) and alarms (Alarm). It turns them into
 * lists of HashMaps that chart sources and date pagers read. The constructor calls load, which
 * prepares the database through DataBaseHelper and wraps the writable handle in one shared
 * MyCursor that many reads requery and then walk. Raw rows arrive through uploadSteps and
 * uploadSleepData; setKey groups sleep rows under a shared key, initSleepData gives each group its
 * day, and queryData rolls finished days into fit_day_type_data, an order resetData follows. Many
 * methods read targets from the static FitUser.currentFitUser, which must be set before they run.
 */
package cn.daltetor.fitdata.datamanager;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.daltetor.comm.DateTools;
import cn.daltetor.comm.StringTools;
import cn.daltetor.fitdata.FitData;
import cn.daltetor.fitdata.R;
import cn.daltetor.fitdata.datamanager.sqlite.DataBaseHelper;
import cn.daltetor.fitdata.datamanager.sqlite.MyCursor;
import cn.daltetor.fitdata.datasource.FitDataListSource;
import cn.daltetor.fitdata.datasource.FitDataSource;
import cn.daltetor.fitdata.fituser.FitUser;

import com.belvovan.uikible.watch.UikiWatch;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sf.json.JSONArray;

public class FitDataManager {
    /**
     * DataBaseHelper created in load; db comes from its getWritableDatabase call.
     */
    public DataBaseHelper helper;
    /**
     * Writable connection: the statements built here run on it with execSQL, and querySleep and
     * queryAlarm run their raw queries on it.
     */
    public SQLiteDatabase db;
    /**
     * The one cursor wrapper that many reads share. A rawQureyTableName call loads a new result
     * that later moveToNext and get calls read, so a loop over it must not call another method
     * that requeries it. initSleepData requeries inside its loop on purpose and re-runs its outer
     * query afterwards. getLastKey uses its own MyCursor so that setKey's loop is undisturbed.
     */
    private      MyCursor   myCursor;
    private static final String TAG                 = "FitDataManager";
    /**
     * Sort direction for dateListQuery's pos argument. That method only tests for ORDER_ASC, so
     * any other value, ORDER_DESC included, yields the newest-first list.
     */
    public static        int    ORDER_DESC          = 1;
    public static        int    ORDER_ASC           = 0;
    /**
     * Table names. Several methods also spell Steps, SleepData, fit_day_type_data and Alarm as
     * string literals, so changing a constant does not change those queries.
     */
    public static        String TABLE_STEPS         = "Steps";
    public static        String TABLE_FIT_DAY_DATA  = "fit_day_data";
    public static        String TABLE_FIT_DAY_TYPE_DATA = "fit_day_type_data";

    /**
     * Receiver for query results. query calls onQueryResult on the calling thread before it
     * returns, always with isSuccess true, the built data source and the userTag passed in
     * unchanged.
     */
    public interface FitQueryCallback {

        public void onQueryResult(boolean isSuccess, FitDataSource data, Object userTag);
    }


    protected Context mContext;

    protected boolean mIsUmengInstall;

    public FitUser currentUser;
    /**
     * Seven localized day names, Monday first, loaded in load. stepsWeek gives index 0 to the
     * first day from DateTools.getFirstDayOfWeek, and createDemoData uses the same order.
     */
    private String weeks[];
    /**
     * Creates the FitUser and opens the database at once through load, so the other methods can
     * use db and myCursor right after construction.
     */
    public FitDataManager(Context context) {
        mIsUmengInstall = false;
        currentUser=new FitUser(context);
        load(context);
    }

    /**
     * Runs the helper's createDataBase and openDataBase steps through initDataBase, then makes a
     * second DataBaseHelper whose writable connection becomes db and backs the shared cursor. It
     * returns true whenever it returns; failures surface as the Error or SQLException from
     * initDataBase, or as whatever getWritableDatabase throws.
     */
    public boolean load(Context context) {
        FitDataManager.initDataBase(context);

        helper = new DataBaseHelper(context);
        weeks = new String[]{context.getResources().getString(R.string.fitdata_monday),
                context.getResources().getString(R.string.fitdata_tuesday),
                context.getResources().getString(R.string.fitdata_wednesday),
                context.getResources().getString(R.string.fitdata_thursday),
                context.getResources().getString(R.string.fitdata_friday),
                context.getResources().getString(R.string.fitdata_saturday),
                context.getResources().getString(R.string.fitdata_sunday)};
        db = helper.getWritableDatabase();
        myCursor=new MyCursor(db);
        return true;
    }

    /**
     * Uses a throwaway helper that is not stored. An IOException from createDataBase becomes a
     * java.lang.Error, which callers catching Exception will not catch; a SQLException from
     * openDataBase passes through unchanged.
     */
    public static void initDataBase(Context context) {
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            myDbHelper.openDataBase();
        }catch(SQLException sqle){
            throw sqle;
        }

    }

    /**
     * True when the unfiltered query on tableName yields at least one row; myCursor is left on
     * that result.
     */
    public boolean isTableHasValue(String tableName){
        myCursor.rawQureyTableName(tableName);
        if(myCursor.getMyCusorCount()==0){
            return false;
        }else {
            return true;
        }

    }

    /**
     * Same test, limited to rows whose columnName matches the string value; the count is also
     * logged.
     */
    public boolean isTableHasValueProvide(String tableName,String columnName,String value){
        myCursor.rawQureyTableName(tableName,columnName,value);
        Log.d("devlog","cursor size:"+myCursor.getMyCusorCount());
        if(myCursor.getMyCusorCount()==0){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Integer form of the same test; the String and int overloads reach different
     * rawQureyTableName overloads.
     */
    public boolean isTableHasValueProvide(String tableName,String columnName,int value){
        myCursor.rawQureyTableName(tableName,columnName,value);
        Log.d("devlog","cursor size:"+myCursor.getMyCusorCount());
        if(myCursor.getMyCusorCount()==0){
            return false;
        }else {
            return true;
        }
    }


    /**
     * Inserts one fit_day_data row by position: the leading null fills the first column, and the
     * eleven values must follow the table's column order. Android binds the boolean arguments as 1
     * or 0, which is what syncFitDaySteps later matches with isSync = 0.
     */
    public void setFitDaySteps(int sid,int did,int steps,String time,int distance,int calories,int target,boolean isSum,String sumContent,boolean isSync,boolean isRemote){
        db.execSQL("INSERT INTO fit_day_data VALUES(null,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{sid,did,steps,time,distance,calories,target,isSum,sumContent,isSync,isRemote});
    }

    /**
     * Inserts one fit_day_type_data row by position: sid, did, day string, type, sum, target,
     * sumContent and the two flags after the leading null. queryData writes its per-day totals
     * here with sid and did set to 0 and type "steps" or "sleep", and later readers key on the
     * time and type columns.
     */
    public void setFitDayType(int sid,int did,String time,String type,int sum,int target,String sumContent,boolean isSync,boolean isRemote){
         db.execSQL("INSERT INTO fit_day_type_data VALUES(null,?,?,?,?,?,?,?,?,?)",new Object[]{sid,did,time,type,sum,target,sumContent,isSync,isRemote});
    }


    /**
     * Merges the first row of each listed table into one flat map keyed by column name. Tables are
     * read in list order, so a column name shared by two tables keeps the later table's value; for
     * tables A then B that both have time, the result holds B's time.
     */
    public HashMap<String,Object> mapData(List<String> tableNameList){
        HashMap<String,Object> map=new HashMap<String,Object>();
        for(int i=0;i<tableNameList.size();i++){
            myCursor.rawQureyTableName(tableNameList.get(i));
            myCursor.moveToFirst();
            for(int j=0;j<myCursor.getColumnCount();j++){
                map.put(myCursor.getColumnName(j),myCursor.getColumnStringValue(myCursor.getColumnName(j)));
            }
        }
        return map;
    }

    /**
     * Uploads every fit_day_data row whose isSync is 0, one row per call. Each row becomes a map
     * with the user's objectId, steps, time, distance, calories, target, a fixed sleep of 0 and
     * the user's sleepTarget. JSONArray.fromObject wraps that map as a one-element array before it
     * is sent.
     */
    public void syncFitDaySteps(){

        myCursor.rawQureyTableName(TABLE_FIT_DAY_DATA,"isSync",0);
        while(myCursor.moveToNext()){
            HashMap<String,Object> map=new HashMap<String,Object>();
            map.put("userid",FitUser.currentFitUser.getStringPerperty("objectId"));
            map.put("steps", myCursor.getColumnIntValue("steps"));
            map.put("time",myCursor.getColumnStringValue("time"));
            map.put("distance",myCursor.getColumnStringValue("distance"));
            map.put("calories", myCursor.getColumnStringValue("calories"));
            map.put("target",myCursor.getColumnStringValue("target"));

            // isSync is set to 1 before it goes into the map, so the uploaded copy already says 1.
            myCursor.setIntValue("isSync",1);
            map.put("isSync", "1");
            map.put("sleep", 0);
            map.put("sleepTarget", FitUser.currentFitUser.getIntPerperty("sleepTarget"));
            JSONArray json = JSONArray.fromObject(map);
            FitLeanCloudManager.syncFitData(json.toString());
        }

    }




    /**
     * Lists every fit_day_type_data row newest day first, as maps of userid, type, time, sum and
     * target. queryFitDataList depends on this ordering to find all rows of one day next to each
     * other.
     */
    public ArrayList<HashMap<String,Object>> queryFitData(){
        ArrayList<HashMap<String,Object>> mData=new ArrayList<HashMap<String,Object>>();
        myCursor.rawQureyTableName(TABLE_FIT_DAY_TYPE_DATA,"order by time desc");
        String cTime="";
        String cTimeNow= DateTools.formatDateUnTime(new Date());
        while(myCursor.moveToNext()){
            cTime=myCursor.getColumnStringValue("time");
            if(cTimeNow.equals(cTime)){
            }
            HashMap<String,Object> cMap = new HashMap<String,Object>();
            cMap.put("userid",FitUser.currentFitUser.getStringPerperty("objectId"));
            cMap.put("type", myCursor.getColumnStringValue("type"));
            cMap.put("time",myCursor.getColumnStringValue("time"));
            cMap.put("sum",myCursor.getColumnIntValue("sum"));
            cMap.put("target", myCursor.getColumnIntValue("target"));
            mData.add(cMap);
        }

        return mData;
    }

    /**
     * Folds queryFitData's rows into one map per day. Because rows arrive newest first, rows with
     * equal time are adjacent: each same-day row adds steps and stepsTarget, or sleep and
     * sleepTarget, to the open map, and a new time closes it. Rows (d2 steps 5000/8000), (d2 sleep
     * 420/480), (d1 steps 3000/8000) give [{d2, steps 5000, stepsTarget 8000, sleep 420,
     * sleepTarget 480}, {d1, steps 3000, stepsTarget 8000}]. A day with no row of a type lacks
     * those keys, and no rows give an empty list.
     */
    public ArrayList<HashMap<String,Object>> queryFitDataList(){
        ArrayList<HashMap<String,Object>> mData=new ArrayList<HashMap<String,Object>>();
        ArrayList<HashMap<String,Object>> mData1=queryFitData();
        if(mData1.size()!=0){
            String time=mData1.get(0).get("time").toString();
            HashMap<String,Object> mDataSteps=new HashMap<String,Object>();
            for(int i=0;i<mData1.size();i++){
                if(time.equals(mData1.get(i).get("time").toString())){
                    mDataSteps.put("time",time);
                    if(mData1.get(i).get("type").toString().equals("steps")){
                        mDataSteps.put("steps",mData1.get(i).get("sum"));
                        mDataSteps.put("stepsTarget",mData1.get(i).get("target"));
                    }
                    if(mData1.get(i).get("type").toString().equals("sleep")){
                        mDataSteps.put("sleep",mData1.get(i).get("sum"));
                        mDataSteps.put("sleepTarget",mData1.get(i).get("target"));
                    }
                    // The last row closes the open group here and in the else branch, since no
                    // later row with a new time will trigger the add.
                    if(i==mData1.size()-1){
                        mData.add(mDataSteps);
                    }
                }else{
                    mData.add(mDataSteps);
                    mDataSteps=new HashMap<String,Object>();
                    mDataSteps.put("time",mData1.get(i).get("time").toString());
                    if(mData1.get(i).get("type").toString().equals("steps")){
                        mDataSteps.put("steps",mData1.get(i).get("sum"));
                        mDataSteps.put("stepsTarget",mData1.get(i).get("target"));
                    }
                    if(mData1.get(i).get("type").toString().equals("sleep")){
                        mDataSteps.put("sleep",mData1.get(i).get("sum"));
                        mDataSteps.put("sleepTarget",mData1.get(i).get("target"));
                    }
                    time=mData1.get(i).get("time").toString();
                    if(i==mData1.size()-1){
                        mData.add(mDataSteps);
                    }
                }
            }
        }else{
            return mData;
        }

        return mData;

    }






    /**
     * Number of SleepData rows whose sleepTime equals the given day string, which is the day label
     * initSleepData writes into each sleep group.
     */
    public int querySleepCount(String name){
        myCursor.rawQureyTableName("SleepData","sleepTime",name);
        return myCursor.getMyCusorCount();
    }

    /**
     * Summary of one day's SleepData rows. sleepDataCount counts all of them, sleepTimeCount sums
     * the sleepDuration of rows whose state is not -32, -16 or 16, and sleepTarget is the last
     * such row's target, or 0 if there is none. States 32 with 600, 16 with 300 and 64 with 900
     * give a count of 3 and a total of 1500.
     */
    public HashMap<String,Object> querySleepMap(String name){
        HashMap<String,Object> map=new HashMap<String,Object>();
        int sleepDataCount;
        int sleepTimeCount=0;
        int sleepTargetCount=0;
        myCursor.rawQureyTableName("SleepData","sleepTime",name);
        sleepDataCount=myCursor.getMyCusorCount();
        while(myCursor.moveToNext()){
            int sleepstatus=myCursor.getColumnIntValue("sleepState");
            if(sleepstatus!=-32&&sleepstatus!=-16&&sleepstatus!=16) {
                sleepTimeCount += myCursor.getColumnIntValue("sleepDuration");
                sleepTargetCount = myCursor.getColumnIntValue("sleepTarget");
            }

        }

        map.put("sleepDataCount",sleepDataCount);
        map.put("sleepTimeCount",sleepTimeCount);
        map.put("sleepTarget",sleepTargetCount);
        return map;
    }


    public HashMap<String,Object> queryStepMap(String day){
        HashMap<String,Object> map=new HashMap<String,Object>();
        int stepDataCount;
        int stepTimeCount=0;
        int stepTargetCount=0;
        // BETWEEN compares text, so day must be the date part of the stored times and
        // those times must sort as text in time order. Returns the row count, the step total and
        // the last row's target.
        myCursor.rawQureyTableName("Steps","where time BETWEEN '"+day+" 00:00:00' and '"+day+" 23:59:59'");
        // Counted before the loop, so it includes every row in the range, whatever its steps
        // value.
        stepDataCount=myCursor.getMyCusorCount();
        while(myCursor.moveToNext()){
            stepTimeCount+=myCursor.getColumnIntValue("steps");
            stepTargetCount=myCursor.getColumnIntValue("steps_target");
        }
        map.put("stepDataCount",stepDataCount);
        map.put("stepTimeCount",stepTimeCount);
        map.put("stepTarget",stepTargetCount);
        return map;
    }



    /**
     * Row count only, using the same text BETWEEN window as queryStepMap.
     */
    public int queryStepCount(String name){
        myCursor.rawQureyTableName("Steps","where time BETWEEN '"+name+" 00:00:00' and '"+name+" 23:59:59'");
        return myCursor.getMyCusorCount();
    }


    /**
     * Fills sleepTime for rows still marked "unknown", one sleepKey group at a time. For the first
     * remaining row it loads every row with the same key, takes the timeToSleep of the group's
     * last row in query order, reduces it to its day and writes that day into each row of the
     * group. Filled rows leave the "unknown" set, so the outer query shrinks on each pass.
     * resetData runs setKey just before this so that the keys are already assigned.
     */
    public void initSleepData() {
        myCursor.rawQureyTableName("SleepData","sleepTime","unknown");
        String timeKey="unknown";
        String timeKey1="unknown";
        while(myCursor.moveToNext()){

            timeKey=myCursor.getColumnStringValue("sleepKey");

            myCursor.rawQureyTableName("SleepData","sleepKey",timeKey);
            // Reads by position, count - 1, so the label comes from the group's last segment: a
            // group that crosses midnight gets the day on which its last segment starts.
            timeKey1=myCursor.getStringValue(myCursor.getMyCusorCount()-1,"timeToSleep");
            timeKey1=DateTools.formatDateUnTime(DateTools.StringToDate(timeKey1));
            while(myCursor.moveToNext()) {
                myCursor.setStringValue("sleepTime",timeKey1);
            }
            // The key query replaced the outer result, so the remaining "unknown" rows are loaded
            // again and the loop continues from their first row.
            myCursor.rawQureyTableName("SleepData","sleepTime","unknown");
        }
    }
    /**
     * Assigns a sleepKey to each row that still has key 1, walking them in query order. It starts
     * from getLastKey, and a row whose state is -32 or -16 starts a new random 9-character key
     * that it and the following rows share. With last key K and states 32, 64, -32, 16, 32, the
     * keys become K, K, R, R, R, so rows before the first such marker join the previous group.
     */
    public void setKey(){
        String timeKey="1";
        myCursor.rawQureyTableName("SleepData","sleepKey",1);
        // getLastKey runs on its own cursor, so the key-1 rows just loaded into myCursor are still
        // there for the loop.
        timeKey=getLastKey();

        while(myCursor.moveToNext()) {

            if(myCursor.getColumnIntValue("sleepState")==-32||myCursor.getColumnIntValue("sleepState")==-16){
                timeKey= StringTools.getRandomString(9);
            }
            myCursor.setStringValue("sleepKey",timeKey);
        }
    }

    /**
     * Key of the last row, in query order, whose sleepKey is not '1', so that setKey continues the
     * most recent group. With no such row, a fresh random 9-character key starts a new group.
     */
    public String getLastKey(){
        String key=StringTools.getRandomString(9);
        MyCursor myCursor1=new MyCursor(db);
        myCursor1.rawQureyTableName("SleepData","where sleepKey <> '1'");
        if(myCursor1.getMyCusorCount()>0){
            key= myCursor1.getStringValue(myCursor1.getMyCusorCount() - 1, "sleepKey");
        }else{
            key=StringTools.getRandomString(9);
        }
        Log.d("devlog","getLastKey:"+key);
        return key;
    }

    /**
     * Lists fit_day_data newest day first, as maps of userid, steps, time, distance, calories,
     * target and isSync. sleep is fixed at 0, and sleepTarget comes from the current user, not
     * from the row.
     */
    public ArrayList<HashMap<String,Object>> queryFitDayDataList(){
        ArrayList<HashMap<String,Object>> mData=new ArrayList<HashMap<String,Object>>();
        myCursor.rawQureyTableName(TABLE_FIT_DAY_DATA,"order by time desc");
        while(myCursor.moveToNext()){
            HashMap<String,Object> cMap = new HashMap<String,Object>();
            cMap.put("userid",FitUser.currentFitUser.getStringPerperty("objectId"));
            cMap.put("steps", myCursor.getColumnIntValue("steps"));
            cMap.put("time",myCursor.getColumnStringValue("time"));
            cMap.put("distance",myCursor.getColumnIntValue("distance"));
            cMap.put("calories", myCursor.getColumnIntValue("calories"));
            cMap.put("target",myCursor.getColumnIntValue("target"));
            cMap.put("isSync", myCursor.getColumnIntValue("isSync"));
            cMap.put("sleep",0);
            cMap.put("sleepTarget", FitUser.currentFitUser.getIntPerperty("sleepTarget"));
            mData.add(cMap);
        }

        return mData;
    }


    /**
     * Builds the data source synchronously with createData and hands it to callback before
     * returning. callback must not be null; the callback's isSuccess and the return value are
     * always true.
     */
    public boolean query(Object userTag,Date date,int dateType,int dataType,FitQueryCallback callback){
        FitDataSource fitData;
        Log.d("devlog","date:"+date);
        fitData=createData(date,dateType,dataType);
        callback.onQueryResult(true, fitData, userTag);
        return true;
    }



    /**
     * Aggregates raw Steps and SleepData rows into per-day totals in fit_day_type_data,
     * skipping today's date.
     */
    public void queryData(){
        // Ordered by time, so the last row of this result carries the latest day already
        // summarized; an empty table means a full rebuild from all raw rows.
        myCursor.rawQureyTableName("fit_day_type_data","order by time");
        if(myCursor.getMyCusorCount()==0){
            // Steps has no ORDER BY here, so grouping relies on the table's own order. uploadSteps
            // only inserts rows newer than the last one, which keeps that order ascending by time.
            myCursor.rawQureyTableName("Steps");
            if(myCursor.getMyCusorCount()!=0){
                myCursor.moveToFirst();
                String dateNow= DateTools.formatDateUnTime(new Date());
                String time=myCursor.getColumnStringValue("time");
                int sumSteps=myCursor.getColumnIntValue("steps");
                int sumdistance=myCursor.getColumnIntValue("distance");
                int sumcalories=myCursor.getColumnIntValue("calories");
                int stepsTarget=myCursor.getColumnIntValue("steps_target");
                time=DateTools.formatDateUnTime(DateTools.StringToDate(time));
                // Consecutive rows with the same day are summed, and a change of day flushes the
                // previous day. With rows d1 08:00 100, d1 09:00 200, d2 10:00 50 and today d3,
                // the d2 row writes (d1, 300) and restarts at 50, and the final check writes (d2,
                // 50). Only steps is written: distance and calories are summed but not stored. The
                // first row's steps_target serves as the target for every day.
                while(myCursor.moveToNext()){
                    String timeNow=myCursor.getColumnStringValue("time");

                    timeNow=DateTools.formatDateUnTime(DateTools.StringToDate(timeNow));
                    if(time.equals(timeNow)){
                        sumSteps+=myCursor.getColumnIntValue("steps");
                        sumdistance+=myCursor.getColumnIntValue("distance");
                        sumcalories+=myCursor.getColumnIntValue("calories");
                    }else{
                        // Today's total is never written, because it can still grow. A later
                        // call's incremental branch starts after the last written day, so today is
                        // summarized once it has passed.
                        if(!time.equals(dateNow)){
                            setFitDayType(0,0,time,"steps",sumSteps,stepsTarget,"", false, false);
                            sumSteps=0;
                            sumdistance=0;
                            sumcalories=0;
                            sumSteps+=myCursor.getColumnIntValue("steps");
                            sumdistance+=myCursor.getColumnIntValue("distance");
                            sumcalories+=myCursor.getColumnIntValue("calories");
                        }
                        time=DateTools.formatDateUnTime(DateTools.StringToDate(myCursor.getColumnStringValue("time")));
                    }
                }
                // Flushes the last day, which the loop only writes when a later day appears.
                if(!time.equals(dateNow)){
                    setFitDayType(0,0,time,"steps",sumSteps,stepsTarget,"", false, false);
                }


            }
            // Sleep rows are grouped by their sleepTime day, which initSleepData fills.
            myCursor.rawQureyTableName("SleepData");
            if(myCursor.getMyCusorCount()!=0){
                myCursor.moveToFirst();
                int sumSleepDuration=0;
                int sleepstatus=myCursor.getColumnIntValue("sleepState");
                String dateNow= DateTools.formatDateUnTime(new Date());
                // " 00:00:00" is appended so that StringToDate gets a full date-time before the
                // value is reduced back to a day.
                String time=myCursor.getColumnStringValue("sleepTime")+" 00:00:00";
                // Rows with state -32 or -16 add nothing to the sum, though they still start or
                // continue a day. sleepTarget for every day comes from the first row.
                if(sleepstatus!=-32&&sleepstatus!=-16) {
                    sumSleepDuration = myCursor.getColumnIntValue("sleepDuration");
                }else{
                    Log.d("devlog","喵喵喵");
                }
                int sleepTarget=myCursor.getColumnIntValue("sleepTarget");
                time=DateTools.formatDateUnTime(DateTools.StringToDate(time));
                while(myCursor.moveToNext()){
                    sleepstatus=myCursor.getColumnIntValue("sleepState");
                    Log.d("devlog","sleepStatus:"+sleepstatus);
                    String timeNow=myCursor.getColumnStringValue("sleepTime")+" 00:00:00";
                    Log.d("devlog","count sleepTime:"+sumSleepDuration+" "+timeNow+ " "+myCursor.getColumnIntValue("sleepDuration"));
                    timeNow=DateTools.formatDateUnTime(DateTools.StringToDate(timeNow));
                    if(time.equals(timeNow)){
                        if(sleepstatus!=-32&&sleepstatus!=-16) {
                            sumSleepDuration += myCursor.getColumnIntValue("sleepDuration");
                        }else{
                            Log.d("devlog","喵喵喵");
                        }
                    }else{
                        // A day is written only when it is not today and its sum is not zero, so a
                        // day made only of -32 or -16 rows leaves no sleep row.
                        if(!time.equals(dateNow)&&sumSleepDuration!=0){
                            setFitDayType(0,0,time,"sleep",sumSleepDuration,sleepTarget,"", false, false);
                            sumSleepDuration=0;
                            Log.d("devlog","count sleepTime reset");
                        }
                        if(sleepstatus!=-32&&sleepstatus!=-16) {
                            sumSleepDuration += myCursor.getColumnIntValue("sleepDuration");
                        }

                        time=DateTools.formatDateUnTime(DateTools.StringToDate(myCursor.getColumnStringValue("sleepTime")+" 00:00:00"));
                    }
                }
                if(!time.equals(dateNow)&&sumSleepDuration!=0){
                    setFitDayType(0,0,time,"sleep",sumSleepDuration,sleepTarget,"", false, false);
                }
            }
        }else{
            // Incremental branch: lastDate is the latest day in fit_day_type_data of either type,
            // and both raw tables are read from the day after it.
            myCursor.moveToLast();
            String lastDate=myCursor.getColumnStringValue("time");

            myCursor.rawQureyTableName("Steps");
            // Text comparison: times that begin with lastDate or an earlier day sort at or below
            // "lastDate 23:59:59" and are skipped.
            myCursor.rawQureyTableName("Steps","where time >'"+lastDate+" 23:59:59"+"'");

            if(myCursor.getMyCusorCount()!=0){
                myCursor.moveToFirst();
                String dateNow= DateTools.formatDateUnTime(new Date());
                String time=myCursor.getColumnStringValue("time");
                int sumSteps=myCursor.getColumnIntValue("steps");
                int sumdistance=myCursor.getColumnIntValue("distance");
                int sumcalories=myCursor.getColumnIntValue("calories");
                int stepsTarget=myCursor.getColumnIntValue("steps_target");
                time=DateTools.formatDateUnTime(DateTools.StringToDate(time));
                while(myCursor.moveToNext()){
                    String timeNow=myCursor.getColumnStringValue("time");
                    timeNow=DateTools.formatDateUnTime(DateTools.StringToDate(timeNow));

                    if(time.equals(timeNow)){
                        sumSteps+=myCursor.getColumnIntValue("steps");
                        sumdistance+=myCursor.getColumnIntValue("distance");
                        sumcalories+=myCursor.getColumnIntValue("calories");
                    }else{
                        if(!time.equals(dateNow)){
                            setFitDayType(0,0,time,"steps",sumSteps,stepsTarget,"", false, false);
                            sumSteps=0;
                            sumdistance=0;
                            sumcalories=0;
                            sumSteps+=myCursor.getColumnIntValue("steps");
                            sumdistance+=myCursor.getColumnIntValue("distance");
                            sumcalories+=myCursor.getColumnIntValue("calories");
                        }
                        time=DateTools.formatDateUnTime(DateTools.StringToDate(myCursor.getColumnStringValue("time")));
                    }
                }
                if(!time.equals(dateNow)){
                    setFitDayType(0,0,time,"steps",sumSteps,stepsTarget,"", false, false);
                }


            }
            // sleepTime holds a bare day, which is a prefix of the bound and therefore sorts below
            // it, so lastDate's own sleep rows are excluded just as its step rows are.
            myCursor.rawQureyTableName("SleepData","where sleepTime >'"+lastDate+" 23:59:59"+"'");
            Log.d("devlog","rawQureyTableName:"+myCursor.getMyCusorCount());
            if(myCursor.getMyCusorCount()!=0){
                myCursor.moveToFirst();
                int sumSleepDuration=0;
                int sleepstatus=myCursor.getColumnIntValue("sleepState");

                String dateNow= DateTools.formatDateUnTime(new Date());
                String time=myCursor.getColumnStringValue("sleepTime")+" 00:00:00";
                if(sleepstatus!=-32&&sleepstatus!=-16) {
                    sumSleepDuration = myCursor.getColumnIntValue("sleepDuration");
                }else{
                    Log.d("devlog","喵喵喵");
                }
                int sleepTarget=myCursor.getColumnIntValue("sleepTarget");
                time=DateTools.formatDateUnTime(DateTools.StringToDate(time));
                while(myCursor.moveToNext()){
                    String timeNow=myCursor.getColumnStringValue("sleepTime")+" 00:00:00";
                    sleepstatus=myCursor.getColumnIntValue("sleepState");
                    timeNow=DateTools.formatDateUnTime(DateTools.StringToDate(timeNow));
                    if(time.equals(timeNow)){
                        if(sleepstatus!=-32&&sleepstatus!=-16){
                            sumSleepDuration += myCursor.getColumnIntValue("sleepDuration");
                        }else{
                            Log.d("devlog","喵喵喵");
                        }
                    }else{
                        if(!time.equals(dateNow)&&sumSleepDuration!=0){
                            setFitDayType(0,0,time,"sleep",sumSleepDuration,sleepTarget,"", false, false);
                            sumSleepDuration=0;
                        }
                        if(sleepstatus!=-32&&sleepstatus!=-16){
                            sumSleepDuration += myCursor.getColumnIntValue("sleepDuration");
                        }
                        time=DateTools.formatDateUnTime(DateTools.StringToDate(myCursor.getColumnStringValue("sleepTime")+" 00:00:00"));
                    }
                }
                if(!time.equals(dateNow)&&sumSleepDuration!=0){
                    setFitDayType(0,0,time,"sleep",sumSleepDuration,sleepTarget,"", false, false);
                }
            }
        }






    }



    /**
     * One map per day of date's week, from DateTools.getFirstDayOfWeek to getLastDayOfWeek. Each
     * map holds time, a title from weeks, and the steps, stepsTarget, distance and calories that
     * queryStepsCountData gives for that day, queried once per key. Titles are indexed by day
     * position, so the two ends must be at most seven days apart or weeks runs out of entries.
     */
    public ArrayList<HashMap<String, Object>> stepsWeek(Date date) {
        ArrayList<HashMap<String, Object>> mData=new ArrayList<HashMap<String, Object>>();
        Date startTime = DateTools.getFirstDayOfWeek(date);
        startTime.setHours(0);
        startTime.setMinutes(0);
        startTime.setSeconds(0);
        Date endTime= DateTools.getLastDayOfWeek(date);
        endTime.setHours(0);
        endTime.setMinutes(0);
        endTime.setSeconds(0);
        Log.d("devlog",DateTools.formatDate(startTime)+" "+DateTools.formatDate(endTime));
        int weekPos=0;
        // Both ends are set to midnight because the loop ends on equal formatDate strings; each
        // added day is reset to 00:00:00 again so that the strings can meet.
        while(!DateTools.formatDate(startTime).equals(DateTools.formatDate(endTime))){
            HashMap<String,Object> mHashMap=new HashMap<String,Object>();
            mHashMap.put("time", DateTools.formatDateUnTime(startTime));
            mHashMap.put("title", weeks[weekPos]);
            mHashMap.put("steps",queryStepsCountData(startTime).get("steps"));
            mHashMap.put("stepsTarget",queryStepsCountData(startTime).get("stepsTarget"));
            mHashMap.put("distance",queryStepsCountData(startTime).get("distance"));
            mHashMap.put("calories",queryStepsCountData(startTime).get("calories"));
            Calendar cd = Calendar.getInstance();
            cd.setTime(startTime);
            cd.add(cd.DATE, 1);
            startTime=cd.getTime();
            startTime.setHours(0);
            startTime.setMinutes(0);
            startTime.setSeconds(0);
            mData.add(mHashMap);
            weekPos++;
        }

        // The end day is added after the loop, which stops before it; startTime now has the same
        // day, so its counts are the end day's.
        HashMap<String,Object> mHashMap=new HashMap<String,Object>();
        mHashMap.put("time", DateTools.formatDateUnTime(endTime));
        mHashMap.put("title", weeks[weekPos]);
        mHashMap.put("steps",queryStepsCountData(startTime).get("steps"));
        mHashMap.put("stepsTarget",queryStepsCountData(startTime).get("stepsTarget"));
        mHashMap.put("distance",queryStepsCountData(startTime).get("distance"));
        mHashMap.put("calories",queryStepsCountData(startTime).get("calories"));
        mData.add(mHashMap);
        return mData;
    }

    /**
     *
     * @param pos  ORDER_DESC倒序 ，ORDER_ASC正序
     */
    public List<Date> dateListQuery(int pos,Date startDate){
        // Days between startDate and today, both set to midnight; startDate is changed in place.
        // ORDER_ASC walks forward from startDate, the other order walks backward from today, and
        // the day where the walk meets its goal is added after the loop. Starting two days ago
        // gives [d-2, d-1, today] ascending or [today, d-1, d-2] descending, and startDate equal
        // to today gives [today]. startDate must not be after today, or the walk never meets its
        // goal.
        List<Date> mList=new ArrayList<>();
        Date startTime=new Date();
        startTime.setHours(0);
        startTime.setMinutes(0);
        startTime.setSeconds(0);
        startDate.setHours(0);
        startDate.setMinutes(0);
        startDate.setSeconds(0);
        while(!DateTools.formatDate(startTime).equals(DateTools.formatDate(startDate))){
            if(pos==ORDER_ASC) {
                mList.add(startDate);
                Calendar cd = Calendar.getInstance();
                cd.setTime(startDate);
                cd.add(cd.DATE,1);
                startDate=cd.getTime();
            }else{
                mList.add(startTime);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(startTime);
                c1.add(c1.DATE, -1);
                startTime=c1.getTime();
            }
        }
        mList.add(startTime);
        return mList;
    }

    /**
     * Every day from today back to the earliest raw record, newest first. The earliest is the
     * first SleepData timeToSleep or the first Steps time, whichever is sooner; the first sleep
     * time stands in when Steps is empty. With no SleepData rows the list is only today, whatever
     * Steps holds. minTime is reset to midnight so that the backward walk from today's midnight
     * can meet it in formatDate form.
     */
    public List<Date> dateListByAll(){
        List<Date> mList=new ArrayList<>();
        Date startTime=new Date();
        startTime.setHours(0);
        startTime.setMinutes(0);
        startTime.setSeconds(0);
        myCursor.rawQureyTableName("SleepData","order by timeToSleep");
        if(myCursor.getMyCusorCount()==0){
            mList.add(startTime);
        }else{
            myCursor.moveToFirst();
            Date startStepTime,startSleepTime,minTime;
            startSleepTime=DateTools.StringToDate(myCursor.getColumnStringValue("timeToSleep"));
            myCursor.rawQureyTableName("Steps","order by time");
            startStepTime=myCursor.moveToFirst()?DateTools.StringToDate(myCursor.getColumnStringValue("time")):startSleepTime;
            if(startSleepTime.getTime()>startStepTime.getTime()){
                minTime=startStepTime;
            }else{
                minTime=startSleepTime;
            }
            minTime.setHours(0);
            minTime.setMinutes(0);
            minTime.setSeconds(0);
            while(!DateTools.formatDate(minTime).equals(DateTools.formatDate(startTime))) {
                mList.add(startTime);
                Calendar c1 = Calendar.getInstance();
                c1.setTime(startTime);
                c1.add(c1.DATE, -1);
                startTime=c1.getTime();
            }
            mList.add(minTime);
        }

        return mList;
    }

    /**
     *
     * @param dateOrderByType                 按天查 0,按周 1,
     *@param cOrderBySleepOrSteps        按步数 0，按睡眠 2，
     */
    public List<Date> dateList(int dateOrderByType,int cOrderBySleepOrSteps){
        // In day mode the list runs from the first row's day through today. In week mode it steps
        // 7 days from the first row's week start through the current week's start. With no Steps
        // rows the list starts today or this week; with no SleepData rows in sleep mode, or none
        // with a non-negative state, it is empty.
        List<Date> mList=new ArrayList<>();
        Date startTime;

        // Sleep mode reads SleepData by sleepTime and skips leading rows with a negative state.
        // Any other value of cOrderBySleepOrSteps uses Steps ordered by time.
        if(cOrderBySleepOrSteps==2) {
            myCursor.rawQureyTableName("SleepData", "order by sleepTime");
            if (myCursor.getMyCusorCount() == 0) {
                return mList;
            }
            myCursor.moveToFirst();
            int sleepstate = myCursor.getColumnIntValue("sleepState");
            while (sleepstate < 0) {
                if (!myCursor.moveToNext()) {
                    return mList;
                }
                sleepstate = myCursor.getColumnIntValue("sleepState");
                Log.d("devlog", "myCursor.moveToNext();<0");
            }
        }else{
            myCursor.rawQureyTableName("Steps","order by time");
            myCursor.moveToFirst();
        }
        switch (dateOrderByType){
            case 0:
                if(cOrderBySleepOrSteps==2){
                    if(myCursor.getMyCusorCount()==0) {
                        startTime = new Date();
                        startTime.setHours(0);
                        startTime.setMinutes(0);
                        startTime.setSeconds(0);
                    }else{
                        startTime=DateTools.StringToDate(myCursor.getColumnStringValue("sleepTime")+" 00:00:00");
                        Log.d("devlog","startDate sleep:"+startTime);
                    }
                }else{
                    if(myCursor.getMyCusorCount()==0) {
                        startTime = new Date();
                        startTime.setHours(0);
                        startTime.setMinutes(0);
                        startTime.setSeconds(0);
                    }else{
                        startTime=DateTools.StringToDate(myCursor.getColumnStringValue("time"));

                    }
                }
                startTime.setHours(0);
                startTime.setMinutes(0);
                startTime.setSeconds(0);
                myCursor.moveToLast();
                Date endTime=new Date();
                endTime.setHours(0);
                endTime.setMinutes(0);
                endTime.setSeconds(0);
                while(!DateTools.formatDate(startTime).equals(DateTools.formatDate(endTime))){
                    mList.add(startTime);
                    Calendar cd = Calendar.getInstance();
                    cd.setTime(startTime);
                    cd.add(cd.DATE, 1);
                    startTime=cd.getTime();

                }
                mList.add(endTime);
                break;
            case 1:
                if(cOrderBySleepOrSteps==2){
                    if(myCursor.getMyCusorCount()==0) {
                        startTime = new Date();
                        startTime= DateTools.getFirstDayOfWeek(startTime);
                        startTime.setHours(0);
                        startTime.setMinutes(0);
                        startTime.setSeconds(0);
                    }else{
                        String sdateS=myCursor.getColumnStringValue("sleepTime")+" 00:00:00";
                        Date sdate= DateTools.StringToDate(sdateS);
                        startTime=DateTools.getFirstDayOfWeek(sdate);
                        startTime.setHours(0);
                        startTime.setMinutes(0);
                        startTime.setSeconds(0);
                    }
                }else{
                    if(myCursor.getMyCusorCount()==0) {
                        startTime = new Date();
                        startTime= DateTools.getFirstDayOfWeek(startTime);
                        startTime.setHours(0);
                        startTime.setMinutes(0);
                        startTime.setSeconds(0);
                    }else{
                        Date startDate=DateTools.StringToDate(myCursor.getColumnStringValue("time"));
                        startTime=DateTools.getFirstDayOfWeek(startDate);
                        startTime.setHours(0);
                        startTime.setMinutes(0);
                        startTime.setSeconds(0);
                    }
                }
                startTime.setHours(0);
                startTime.setMinutes(0);
                startTime.setSeconds(0);
                Date startStartTime=new Date();
                startStartTime.setHours(0);
                startStartTime.setMinutes(0);
                startStartTime.setSeconds(0);
                endTime= DateTools.getFirstDayOfWeek(startStartTime);
                endTime.setHours(0);
                endTime.setMinutes(0);
                endTime.setSeconds(0);
                // Both ends are week starts at midnight, so adding 7 days lands exactly on
                // endTime. A first row in the week two before the current one gives [that week's
                // start, the next week's start, the current week's start].
                while(!DateTools.formatDate(startTime).equals(DateTools.formatDate(endTime))){
                    mList.add(startTime);
                    Calendar cd = Calendar.getInstance();
                    cd.setTime(startTime);
                    cd.add(cd.DATE, 7);
                    startTime=cd.getTime();

                }
                mList.add(endTime);

                break;
            // Any other dateOrderByType leaves the list empty.
            default:
                break;
        }
        Log.d("devlog","mList size:"+mList.size());
        return mList;
    }

    /**
     * Index of pid's week, counting weeks from the week of the first fit_day_type_data row of the
     * chosen type (steps for 0, sleep otherwise); that first row is taken in the table's own
     * order. It returns 2 when the first steps day falls two weeks before pid's week, and 0 when
     * no row of that type exists. The walk only moves forward, so pid's week must not precede that
     * first week.
     */
    public int posWeekDate(Date pid,int dateOrderByType,int cOrderBySteporSleep){
        int pos=0;
        Date NowWeek=DateTools.getFirstDayOfWeek(pid);
        Date startDate=new Date();
        String cType="";
        if(cOrderBySteporSleep==0) {
            cType = "steps";
        }else{
            cType="sleep";
        }
        myCursor.rawQureyTableName("fit_day_type_data","type",cType);
        if(myCursor.getMyCusorCount()==0){
            pos=0;
        }else {
            myCursor.moveToFirst();
            String timeNow=myCursor.getColumnStringValue("time");
            startDate=DateTools.getFirstDayOfWeek(DateTools.StringToDate(timeNow+" 00:00:00"));
            Calendar cd = Calendar.getInstance();
            cd.setTime(startDate);
            // Compared by day only, so the time of day in pid and in the week starts does not
            // matter.
            while(!DateTools.formatDateUnTime(NowWeek).equals(DateTools.formatDateUnTime(startDate))){
                cd.add(cd.DATE, 7);
                startDate=cd.getTime();
                pos++;
            }

        }
        return pos;
    }


    /**
     * Position of pid in the ascending day list that dateListQuery builds from a base day to
     * today. The base is the first Steps row's day or, in sleep mode, the sleepTime of the first
     * SleepData row with a positive state; with no such row it stays now. pid must match a listed
     * day exactly in formatDate form, so it should be at 00:00:00; otherwise the index runs past
     * the list and get throws IndexOutOfBoundsException.
     */
    public int posDate(Date pid,int dateOrderByType,int cOrderBySteporSleep) {
        int pos=0;
        List<Date> mDate = new ArrayList<>();
        Date cNow=new Date();
        switch (cOrderBySteporSleep){
            case 0:
                myCursor.rawQureyTableName("Steps");

                if(myCursor.moveToFirst()){
                    String time=myCursor.getColumnStringValue("time");
                    cNow=DateTools.StringToDate(time);
                    cNow=DateTools.StringToDate(DateTools.formatDateUnTime(cNow)+" 00:00:00");
                }
                break;
            default:

                myCursor.rawQureyTableName("SleepData");
                while(myCursor.moveToNext()){
                    if(myCursor.getColumnIntValue("sleepState")>0){
                        String cTime=myCursor.getColumnStringValue("sleepTime")+" 00:00:00";
                        cNow=DateTools.StringToDate(cTime);
                        break;
                    }
                }
                break;
        }
        mDate=dateListQuery(ORDER_ASC, cNow);
        while(!DateTools.formatDate(mDate.get(pos)).equals(DateTools.formatDate(pid))){
            pos++;
        }
        return pos;
    }

    /**
     * Totals steps, distance and calories over stepsWeek's days and counts the days whose steps
     * reach stepsTarget: three days of 9000 against 8000 and four days of 5000 give
     * stepsTargetTimes 3. The casts rely on queryStepsCountData always filling those keys with
     * integers.
     */
    public HashMap<String,Object> stepsMapWeek(Date date){
        int weekStepsCount = 0;
        int weekTargetTimes = 0;
        int weekDistanceCount = 0;
        int weekCalorieCount = 0;
        HashMap<String,Object> hashMap = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> mData = stepsWeek(date);
        for (int i = 0; i < mData.size(); i++) {
            weekStepsCount += (Integer) mData.get(i).get("steps");
            weekDistanceCount += (Integer) mData.get(i).get("distance");
            weekCalorieCount += (Integer)mData.get(i).get("calories");
            if((Integer) mData.get(i).get("steps")>=(Integer) mData.get(i).get("stepsTarget")){
                weekTargetTimes++;
            }
        }
        hashMap.put("steps",weekStepsCount);
        hashMap.put("distance",weekDistanceCount);
        hashMap.put("calories",weekCalorieCount);
        hashMap.put("stepsTargetTimes",weekTargetTimes);
        return hashMap;
    }


    /**
     * Totals of date's Steps rows under the keys steps, distance, calories and steps_target
     * (queryStepsCountData uses stepsTarget instead). With no rows, all totals are 0 and the
     * target is the user's stepsTarget; otherwise the target is the last row's steps_target.
     */
    public HashMap<String,Object> stepsMap(Date date){
        HashMap<String,Object> hashMap = new HashMap<String, Object>();
        int steps = 0;
        int distance = 0;
        int calories = 0;
        int stepstarget = 0;
        myCursor.rawQureyTableName(TABLE_STEPS,"time",date);
        if(myCursor.getMyCusorCount()==0){
            hashMap.put("steps",steps);
            hashMap.put("distance",distance);
            hashMap.put("calories",calories);
            hashMap.put("steps_target",FitUser.currentFitUser.getIntPerperty("stepsTarget"));
        }else {
            while (myCursor.moveToNext()) {
                steps += myCursor.getColumnIntValue("steps");
                distance += myCursor.getColumnIntValue("distance");
                calories += myCursor.getColumnIntValue("calories");
                hashMap.put("steps", steps);
                hashMap.put("distance", distance);
                hashMap.put("calories", calories);
                stepstarget = myCursor.getColumnIntValue("steps_target");
            }
            hashMap.put("steps_target",stepstarget);
        }
        return hashMap;
    }

    /**
     * Per-day step summary used by stepsWeek. It sums steps, distance and calories of date's Steps
     * rows and takes stepsTarget from the last row, or from the user when there are no rows.
     * targetTimes is 1 only when rows exist and steps reach the target: rows of 3000 and 6000
     * against 8000 give steps 9000 and targetTimes 1, while an empty day gives 0.
     */
    public HashMap<String,Object> queryStepsCountData(Date date){
        HashMap<String,Object> hashMap = new HashMap<String, Object>();
        int steps = 0;
        int distance = 0;
        int calories = 0;
        int targetTimes = 0;
        int stepstarget = FitUser.currentFitUser.getIntPerperty("stepsTarget");
        myCursor.rawQureyTableName(TABLE_STEPS,"time",date);
        Log.d("devlog","cusor querysteps");
        if(myCursor.getMyCusorCount()==0){
            hashMap.put("steps",steps);
            hashMap.put("stepsTarget",stepstarget);
            hashMap.put("distance",distance);
            hashMap.put("calories",calories);
            hashMap.put("targetTimes",targetTimes);
        }else {
            while (myCursor.moveToNext()) {
                steps += myCursor.getColumnIntValue("steps");
                distance += myCursor.getColumnIntValue("distance");
                calories += myCursor.getColumnIntValue("calories");
                stepstarget = myCursor.getColumnIntValue("steps_target");
            }
            if(steps>=stepstarget){
                targetTimes++;
            }
            hashMap.put("steps", steps);
            hashMap.put("stepsTarget", stepstarget);
            hashMap.put("distance", distance);
            hashMap.put("calories", calories);
            hashMap.put("targetTimes",targetTimes);
        }
        return hashMap;
    }

    /**
     * Splits one day's sleepList segments by state into millisecond totals of endtime minus
     * starttime: timeCount covers all segments, sleepAwake SLEEP_WAKEUP, sleepShallow SLEEP_LIGHT,
     * sleepDeep SLEEP_DEEP, and sleepTime light plus deep. A light segment from 23:00 to 00:30
     * adds 5,400,000 to sleepShallow and to sleepTime. sleepTarget is the last segment's, or the
     * user's if the list is empty. sleepList's placeholder for an empty day has equal start and
     * end strings.
     */
    public HashMap<String, Object> sleepMap(Date date) {
        HashMap<String,Object> hashMap = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> mData = sleepList(date);
        int timeCount = 0;
        int timeTarget = FitUser.currentFitUser.getIntPerperty("sleepTarget");
        int timeSleep = 0;
        int sleepAwake=0;
        int sleepShallow=0;
        int sleepDeep=0;
        for (int i = 0; i < mData.size(); i++) {
            long endTime=DateTools.StringToDate(mData.get(i).get("endtime").toString()).getTime();
            long startTime=DateTools.StringToDate(mData.get(i).get("starttime").toString()).getTime();
            long dTime=endTime-startTime;
            // An int holds up to 2,147,483,647 ms, about 24.8 days, well above the 28,800,000 ms
            // of an 8-hour night.
            timeCount += (int)dTime;
            timeTarget = (Integer) mData.get(i).get("sleepTarget");
            int sleepstatus=(Integer) mData.get(i).get("sleepstatus");
            if(sleepstatus==FitData.SLEEP_WAKEUP){
                sleepAwake+=(int)dTime;
            }else if(sleepstatus==FitData.SLEEP_LIGHT){
                sleepShallow+=(int)dTime;
                timeSleep+=(int)dTime;
            }else if(sleepstatus==FitData.SLEEP_DEEP){
                sleepDeep+=(int)dTime;
                timeSleep+=(int)dTime;
            }
        }

        hashMap.put("time",DateTools.formatDateUnTime(date));
        hashMap.put("timeCount",timeCount);
        hashMap.put("sleepTime",timeSleep);
        hashMap.put("sleepTarget",timeTarget);
        hashMap.put("sleepAwake",sleepAwake);
        hashMap.put("sleepDeep",sleepDeep);
        hashMap.put("sleepShallow",sleepShallow);
        return hashMap;
    }

    /**
     * sleepMap for each of the seven days starting at DateTools.getFirstDayOfWeek(date), in order,
     * so sleepMapWeek can always divide by 7.
     */
    public ArrayList<HashMap<String, Object>> sleepWeekList(Date date){
        Date mDate = DateTools.getFirstDayOfWeek(date);
        Calendar cd = Calendar.getInstance();
        cd.setTime(mDate);
        HashMap<String, Object> mData = new HashMap<String, Object>();
        ArrayList<HashMap<String,Object>> mArrayList = new ArrayList<HashMap<String, Object>>();
        for (int i=0;i<7;i++) {
            mData = sleepMap(cd.getTime());
            mArrayList.add(mData);
            cd.add(cd.DATE, 1);
        }
        return mArrayList;
    }

    /**
     * Week averages of sleepWeekList's daily millisecond totals, using integer division by its
     * seven entries. Also returns targetTimes, the number of days whose sleepTime in seconds is
     * strictly above sleepTarget.
     */
    public HashMap<String, Object> sleepMapWeek(Date date) {
        ArrayList<HashMap<String, Object>> mData = sleepWeekList(date);
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        int weekTimeCountSum = 0;
        int weekTimeAwakeSum = 0;
        int weekTimeShallowSum = 0;
        int weekTimeDeepSum = 0;
        int weekTimeSum = 0;
        int weekTargetTimes = 0;
        int mDataLength = mData.size();
        for (int i=0;i<mDataLength;i++) {
            weekTimeCountSum += (Integer) mData.get(i).get("timeCount");
            weekTimeAwakeSum += (Integer) mData.get(i).get("sleepAwake");
            weekTimeShallowSum += (Integer) mData.get(i).get("sleepShallow");
            weekTimeDeepSum += (Integer) mData.get(i).get("sleepDeep");
            weekTimeSum += (Integer) mData.get(i).get("sleepTime");
            // sleepTime is in milliseconds and /1000 makes seconds, so the test treats sleepTarget
            // as seconds: 25,200,000 ms is 25,200 s, below a target of 28,800, and that day does
            // not count.
            if(((Integer) mData.get(i).get("sleepTime"))/1000>(Integer) mData.get(i).get("sleepTarget")){
                weekTargetTimes++;
            }
        }
        // Integer division truncates: a week totalling 100,000,003 ms averages 14,285,714.
        mHashMap.put("avaTimeCount",weekTimeCountSum/mDataLength);
        mHashMap.put("avaSleepAwake",weekTimeAwakeSum/mDataLength);
        mHashMap.put("avaSleepShallow",weekTimeShallowSum/mDataLength);
        mHashMap.put("avaSleepDeep",weekTimeDeepSum/mDataLength);
        mHashMap.put("avaSleepTime",weekTimeSum/mDataLength);
        mHashMap.put("targetTimes",weekTargetTimes);
        return mHashMap;
    }


    /**
     * Inserts one Steps row with no date or order checks, unlike uploadSteps. The twelve values
     * after the leading null fill the columns in order: sid, did, steps, time, duration, distance,
     * calories, then steps, distance and calories again (where uploadSteps puts zeros), the packet
     * text and the user's current stepsTarget.
     */
    public void uploadRunWalk(int sid, int did, int steps, String time, int duration, int distance, int calories,String bledata) {

        int target = FitUser.currentFitUser.getIntPerperty("stepsTarget");
        db.execSQL("INSERT INTO Steps VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{sid, did, steps, time, duration, distance, calories, steps, distance, calories,bledata,target});

    }

    /**
     * Inserts a step sample only when its time is not in the future and the table is empty or the
     * time is strictly later than the last Steps row's time. With a last row at 10:00, samples at
     * 09:30 or 10:00 are dropped and one at 10:05 is kept; this keeps the table ascending by time,
     * as queryData and resetData expect.
     */
    public void uploadSteps(int sid, int did, int steps, String time, int duration, int distance, int calories, String blePackage) {

        int target = FitUser.currentFitUser.getIntPerperty("stepsTarget");
        Date dateNow=new Date();
        if(DateTools.StringToDate(time).getTime()> dateNow.getTime()){

        }else {
            myCursor.rawQureyTableName("Steps");
            if(!myCursor.moveToLast()||DateTools.StringToDate(myCursor.getColumnStringValue("time")).getTime()<DateTools.StringToDate(time).getTime()){
                db.execSQL("INSERT INTO Steps VALUES(null,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{sid, did, steps, time, duration, distance, calories, 0, 0, 0,blePackage,target});
            }
        }
    }
    /**
     * Inserts a sleep segment unless its time is in the future. It stores timeToSleep as
     * formatDate text, sleepTime as "unknown" for initSleepData to fill, and the user's current
     * sleepTarget, which is first written back to the user.
     */
    public void uploadSleepData(int sid, int did, Date time, int duration, int status, int key, String blePackage) {
        Date dateNow=new Date();
        if(time.getTime()> dateNow.getTime()){

        }else {
            String datestr = DateTools.formatDate(time);

            int target = FitUser.currentFitUser.getIntPerperty("sleepTarget");
            Log.d("devlog", "before dateStr:" + datestr + " " + status);
            FitUser.currentFitUser.setPutAVUserValue("sleepTarget", target);
            myCursor.rawQureyTableName("SleepData");
            // && binds before ||: the row is inserted when the table is empty, or when its time is
            // not earlier than the last row's and is not an equal time with a positive state. With
            // a last row at 23:00, a 23:00 segment with state -16 is kept, one with state 32 is
            // dropped, 23:05 is kept and 22:50 is dropped.
            if(!myCursor.moveToLast() ||DateTools.StringToDate(myCursor.getColumnStringValue("timeToSleep")).getTime()<=time.getTime()&&!(DateTools.StringToDate(myCursor.getColumnStringValue("timeToSleep")).getTime()==time.getTime()&&status>0)) {
                Log.d("devlog", "dateStr:" + datestr + " " + status);
                db.execSQL("INSERT INTO SleepData VALUES(null,?,?,?,?,?,?,?,?,?)", new Object[]{sid, did, datestr, "unknown", duration, status, key, blePackage, target});
            }
        }
    }


    /**
     * Rebuilds the tables from what Steps and SleepData hold. It copies each table's rows into
     * memory, deletes the table and replays the rows through uploadSteps and uploadSleepData, so
     * their checks apply again: Steps rows at 10:00, 09:00 and 11:00 come back as 10:00 and 11:00.
     * Replayed rows lose their packet text, get zeros in the repeated Steps columns and take the
     * user's current targets, and every sleep row gets key 1.
     */
    public void resetData(){
        myCursor.rawQureyTableName(TABLE_STEPS);
        List<HashMap<String, Object>> list = new ArrayList<>();
        while (myCursor.moveToNext()) {
            Log.d(TAG, myCursor.getColumnStringValue("time")+" "+myCursor.getColumnIntValue("steps"));
            HashMap<String, Object> map = new HashMap<>();
            map.put("sid", myCursor.getColumnIntValue("sid"));
            map.put("did", myCursor.getColumnIntValue("did"));
            map.put("steps", myCursor.getColumnIntValue("steps"));
            map.put("time", myCursor.getColumnStringValue("time"));
            map.put("duration", myCursor.getColumnIntValue("duration"));
            map.put("distance", myCursor.getColumnIntValue("distance"));
            map.put("calories", myCursor.getColumnIntValue("calories"));
            list.add(map);
        }
        db.execSQL("DELETE FROM Steps");

        for (int i = 0; i < list.size(); i++) {

            uploadSteps((Integer) list.get(i).get("sid"), (Integer) list.get(i).get("did"), (Integer) list.get(i).get("steps"), list.get(i).get("time").toString(),
                    (Integer) list.get(i).get("duration"), (Integer) list.get(i).get("distance"), (Integer) list.get(i).get("calories"), "");
        }

        myCursor.rawQureyTableName("SleepData");
        List<HashMap<String, Object>> list1 = new ArrayList<>();
        while (myCursor.moveToNext()) {
            Log.d(TAG, myCursor.getColumnStringValue("timeToSleep").toString());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("sid", myCursor.getColumnIntValue("sid"));
            map.put("did", myCursor.getColumnIntValue("did"));
            map.put("timeToSleep", myCursor.getColumnStringValue("timeToSleep"));
            map.put("sleepDuration", myCursor.getColumnIntValue("sleepDuration"));
            map.put("sleepState", myCursor.getColumnIntValue("sleepState"));
            list1.add(map);
        }

        db.execSQL("DELETE FROM SleepData");
        for (int i = 0; i < list1.size(); i++) {
            uploadSleepData((Integer) list1.get(i).get("sid"), (Integer) list1.get(i).get("did"),
                    DateTools.StringToDate(list1.get(i).get("timeToSleep").toString()),
                    (Integer) list1.get(i).get("sleepDuration"),
                     (Integer) list1.get(i).get("sleepState"), 1, "");
        }
        // With fit_day_type_data emptied, setKey regroups the key-1 rows and initSleepData then
        // gives each group its day. queryData needs those days, so the three must run in this
        // order; when queryData runs here, it takes its full-rebuild branch.
        db.execSQL("DELETE FROM fit_day_type_data");
        setKey();
        initSleepData();
        Date nowDate=new Date();
        // queryData is skipped when fit_day_data already has a row for today.
        if(isTableHasValueProvide(TABLE_FIT_DAY_DATA, "time", DateTools.formatDateUnTime(nowDate))){
        }else{
            queryData();
        }




    }

    /**
     * Returns a raw cursor over SleepData rows whose timeToSleep falls on startTime1's day, from
     * 00:00:00 to 23:59:59, compared as yyyy-MM-dd HH:mm:ss text. The caller owns the cursor and
     * must close it.
     */
    public Cursor querySleep(Date startTime1) {
        Log.d("devlog","querySleep:"+startTime1);
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        startTime1.setHours(0);
        startTime1.setMinutes(0);
        startTime1.setSeconds(0);
        String startDate=sdf.format(startTime1);
        // startTime1 is the caller's Date and is left set to 23:59:59 of that day.
        startTime1.setHours(23);
        startTime1.setMinutes(59);
        startTime1.setSeconds(59);

        String endDate=sdf.format(startTime1);
        return db.rawQuery("SELECT * FROM SleepData where timeToSleep BETWEEN '"+startDate+"' and '"+endDate+"'",null);
    }
    /**
     * Segments of one day, matched on sleepTime, as maps of starttime, endtime, sleepstatus,
     * sleepTarget and sleepTime; only SLEEP_LIGHT, SLEEP_DEEP and SLEEP_WAKEUP rows are kept.
     * endtime is timeToSleep plus sleepDuration seconds: 23:10:00 plus 1800 gives 23:40:00.
     */
    public ArrayList<HashMap<String, Object>> sleepList(Date date){
        ArrayList<HashMap<String, Object>> mData=new ArrayList<HashMap<String, Object>>();
        HashMap<String,Object> mhmap=new HashMap<String,Object>();

        // Placeholder returned when the day has no rows at all: state 17 with start and end both
        // set to the bare day, so charts get one entry. Rows that exist but match none of the
        // three states yield an empty list instead.
        mhmap.put("sleepstatus",17);
        mhmap.put("starttime", DateTools.formatDateUnTime(date));
        mhmap.put("endtime",DateTools.formatDateUnTime(date));
        mhmap.put("sleepTarget",  FitUser.currentFitUser.getIntPerperty("sleepTarget"));
        mhmap.put("sleepTime",DateTools.formatDateUnTime(date));
        mData.add(mhmap);
        myCursor.rawQureyTableName("SleepData","sleepTime",DateTools.formatDateUnTime(date));
        if(myCursor.getMyCusorCount()==0){
            return mData;
        }
        mData=new ArrayList<HashMap<String, Object>>();

        while(myCursor.moveToNext()){
            if(myCursor.getColumnIntValue("sleepState")==FitData.SLEEP_LIGHT||myCursor.getColumnIntValue("sleepState")==FitData.SLEEP_DEEP||myCursor.getColumnIntValue("sleepState")==FitData.SLEEP_WAKEUP){
                HashMap<String,Object> mHashMap=new HashMap<String,Object>();
                long endTimeInt=DateTools.StringToDate(myCursor.getColumnStringValue("timeToSleep")).getTime()+myCursor.getColumnIntValue("sleepDuration")*1000;
                Date endTime=new Date(endTimeInt);
                mHashMap.put("starttime",myCursor.getColumnStringValue("timeToSleep"));
                mHashMap.put("endtime",DateTools.formatDate(endTime));
                mHashMap.put("sleepstatus",myCursor.getColumnIntValue("sleepState"));
                mHashMap.put("sleepTarget",myCursor.getColumnIntValue("sleepTarget"));
                mHashMap.put("sleepTime",DateTools.formatDateUnTime(date));
                mData.add(mHashMap);
            }
        }
        return mData;
    }

    /**
     * Stores the alarm time as HH:mm text, built by setting today's Date to h and m. Date
     * normalizes overflow, so h 7 with m 5 gives "07:05" and h 25 with m 0 gives "01:00".
     */
    public void addAlarm(int alarmid,int sid,int h,int m, boolean mirpt, String title,int cMode){
        Date date=new Date();
        date.setHours(h);
        date.setMinutes(m);
        date.setSeconds(0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String mDate = sdf.format(date);
        db.execSQL("INSERT INTO Alarm VALUES(null,?,?,?,?,?,?)",new Object[]{sid,mDate,cMode,mirpt,title,cMode});

    }

    /**
     * Changes only the time of the alarm alarmid, formatted as in addAlarm.
     */
    public void updateAlarmNoMode(int alarmid,int h,int m){
        Date date=new Date();
        date.setHours(h);
        date.setMinutes(m);
        date.setSeconds(0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String mDate = sdf.format(date);
        db.execSQL("update [Alarm] set time = '"+mDate+"' where alarmid ="+alarmid);
        Log.d("devlog","update time");
    }


    /**
     * The time and notifyMode are set by two separate statements.
     */
    public void updateAlarm(int alarmid,int h,int m,int cMode){
        Date date=new Date();
        date.setHours(h);
        date.setMinutes(m);
        date.setSeconds(0);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String mDate = sdf.format(date);
        db.execSQL("update [Alarm] set time = '"+mDate+"' where alarmid ="+alarmid);
        db.execSQL("update [Alarm] set notifyMode = "+cMode+" where alarmid ="+alarmid);
        Log.d("devlog","update time");
    }


    /**
     * notifyMode of the alarm, or 255 when no row has that alarmid.
     */
    public int getAlarmMode(int alarmid){
        int mode=255;
        myCursor.rawQureyTableName("Alarm","alarmid",alarmid);
        if(myCursor.getMyCusorCount()==0){
            return mode;
        }
        myCursor.moveToFirst();
        mode=myCursor.getColumnIntValue("notifyMode");
        return mode;
    }


    public void deleteAlarm(int alarmid){
        db.execSQL("DELETE FROM Alarm where alarmid ="+alarmid);
    }

    /**
     * Maps each sid 0 alarm to alarmid, timehour, timemin, time and mode. When the stored time
     * does not parse as HH:mm, the exception is swallowed and an empty map is still added, so the
     * list keeps one entry per row.
     */
    public List<Map<String, Object>> alarmList(){
        List<Map<String, Object>> mList=new ArrayList<>();
        Cursor c=queryAlarm(0);
        while(c.moveToNext()) {
            HashMap<String, Object> mMap = new HashMap<String, Object>();
            SimpleDateFormat formatter      =   new   SimpleDateFormat    ("HH:mm");
            Date date  ;
            try {
                date = formatter.parse(c.getString(c.getColumnIndex("time")));
                mMap.put("alarmid", c.getInt(c.getColumnIndex("alarmid")));
                mMap.put("timehour", date.getHours());
                mMap.put("timemin", date.getMinutes());
                mMap.put("time", c.getString(c.getColumnIndex("time")));
                mMap.put("mode", c.getInt(c.getColumnIndex("notifyMode")));
            }catch (Exception e){

            }
            mList.add(mMap);
        }
        return mList;
    }

    /**
     * Latest and earliest days with any record, taken from the first and last rows of SleepData
     * (by sleepTime) and of Steps (by time, reduced to a day), in table order. The string "null"
     * marks an empty table, and when both tables are empty both ends are today. The keys are
     * swapped in meaning: startTime holds the latest day and endTime the earliest, so sleep days
     * d3 to d5 and step days d1 to d4 give startTime d5 and endTime d1.
     */
    public HashMap<String,Object> startEndTime(){

        myCursor.rawQureyTableName("SleepData");
        String firstTimeSleep="null";
        String lastTimeSleep="null";
        String firstTimeStep="null";
        String lastTimeStep="null";
        int count=myCursor.getMyCusorCount();
        if(count!=0) {
           firstTimeSleep = myCursor.getStringValue(0, "sleepTime");
           lastTimeSleep = myCursor.getStringValue(count - 1, "sleepTime");
        }
        myCursor.rawQureyTableName("Steps");
        count=myCursor.getMyCusorCount();
        if(count!=0) {
            firstTimeStep = myCursor.getStringValue(0, "time");
            lastTimeStep = myCursor.getStringValue(count - 1, "time");
            firstTimeStep=DateTools.formatDateUnTime(DateTools.StringToDate(firstTimeStep));
            lastTimeStep=DateTools.formatDateUnTime(DateTools.StringToDate(lastTimeStep));
        }
        String min;
        String max;
        if(firstTimeSleep.equals("null")&&firstTimeStep.equals("null")){
            min=DateTools.formatDateUnTime(new Date());
            max=DateTools.formatDateUnTime(new Date());
        }else if(firstTimeSleep.equals("null")){
            min=firstTimeStep;
            max=lastTimeStep;
        }else if(firstTimeStep.equals("null")) {
            min = firstTimeSleep;
            max = lastTimeSleep;
        }else {
            // On equal first days and on equal last days the sleep day is picked. " 00:00:00" is
            // appended so that StringToDate gets a full date-time.
            if (DateTools.StringToDate(firstTimeSleep+" 00:00:00").getTime() > DateTools.StringToDate(firstTimeStep+" 00:00:00").getTime()) {
                min = firstTimeStep;
            } else {
                min = firstTimeSleep;
            }
            if (DateTools.StringToDate(lastTimeSleep+" 00:00:00").getTime() >= DateTools.StringToDate(lastTimeStep+" 00:00:00").getTime()) {
                max = lastTimeSleep;
            } else {
                max = lastTimeStep;
            }
        }
        HashMap<String,Object> hashMap=new HashMap<String, Object>();
        hashMap.put("startTime",max);
        hashMap.put("endTime",min);
        return hashMap;

    }

    /**
     * Raw cursor over the Alarm rows for sid; the caller owns the returned cursor.
     */
    public Cursor queryAlarm(int sid){
        return db.rawQuery("SELECT * FROM Alarm where sid="+sid,null);
    }

    /**
     * Replaces the watch's alarms with the sid 0 rows: it clears them, sets row i into slot i with
     * its hour, minute and notifyMode, then saves. i advances even for a row whose time fails to
     * parse, so slots follow row positions and that row's slot is not set.
     */
    public void syncAlarm(){
        UikiWatch watch = com.belvovan.uikidata.datamanager.FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        watch.clearAllAlarm();
        Cursor c=queryAlarm(0);
        int i=0;
        while(c.moveToNext()) {
            SimpleDateFormat formatter      =   new   SimpleDateFormat    ("HH:mm");
            Date date;
            try {
                date = formatter.parse(c.getString(c.getColumnIndex("time")));
                int mode=c.getInt(c.getColumnIndex("notifyMode"));
                watch.setClockAlarm(i, date.getHours(), date.getMinutes(),mode );
            }catch (Exception e){

            }
            i++;
        }
        watch.saveAllAlarm();
    }




    /**
     * Changes only notifyMode.
     */
    public void updateAlarm(int alarmid,int cMode){
        db.execSQL("update [Alarm] set notifyMode = "+cMode+" where alarmid ="+alarmid);
    }

    /**
     * Builds the chart list for a date and a type pair: steps by day as 48 slots, steps by week
     * from stepsWeek, sleep by day from sleepList and sleep by week from sleepWeekList. Any other
     * pair leaves the list empty; the result is wrapped in a FitDataListSource.
     */
    public FitDataSource createData(Date date,int dateType,int dataType){
        ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
        if(dataType==FitData.STEPS) {
            if (dateType == FitData.DAY) {
                for (int i=0;i<48;i++) {
                    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                    mHashMap.put("steps", 0);
                    mHashMap.put("title","");
                    mData.add(mHashMap);
                }

                myCursor.rawQureyTableName("Steps","time",date);

                while(myCursor.moveToNext()){

                    Date mColumnTime=DateTools.StringToDate(myCursor.getColumnStringValue("time"));
                    // Each Steps row replaces the zero slot given by DateTools.timeToStep. Remove
                    // then add keeps the list at 48 entries, a second row in the same slot
                    // overwrites the first, and the index must lie in 0 to 47.
                    int calustep=DateTools.timeToStep(mColumnTime);
                    HashMap<String, Object> mHashMap = new HashMap<String, Object>();

                    mHashMap.put("steps", myCursor.getColumnIntValue("steps"));
                    mHashMap.put("time",myCursor.getColumnStringValue("time"));

                    mHashMap.put("calories",myCursor.getColumnStringValue("calories"));

                    mHashMap.put("title","");
                    mData.remove(calustep);
                    mData.add(calustep,mHashMap);
                }


            }

            if(dateType==FitData.WEEK) {
                Log.d("devlog", "query week");
                mData=stepsWeek(date);

            }
        }

        if(dataType==FitData.SLEEP) {

            if (dateType == FitData.DAY) {
                mData=sleepList(date);
            }

            if(dateType==FitData.WEEK) {
                mData=sleepWeekList(date);
                Log.d("devlog", "query week:"+mData.size());

            }

        }


        return new FitDataListSource(date, dateType, dataType, mData);



    }

    public FitDataSource createDemoDataSleep(){


        return null;
    }

    /**
     * Wraps the fixed night from testList, which has the same map shape as sleepList.
     */
    public FitDataSource createSleepDemoData(Date date, int dateType, int dataType){
        ArrayList<HashMap<String, Object>> mData=testList();
        return new FitDataListSource(date, dateType, dataType, mData);

    }

    /**
     * A demo night in the shape sleepList returns: last night from 23:00 to 07:00 in awake (16),
     * shallow (32) and deep (64) segments, one map each with starttime, endtime, sleepstatus,
     * sleepTarget and sleepTime.
     */
    public ArrayList<HashMap<String, Object>> testList(){
        ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
        // The seven durations add up to 480 minutes, the eight hours from the 23:00 start to
        // 07:00.
        int[] states = {16, 32, 64, 32, 64, 32, 16};
        int[] minutes = {30, 60, 90, 60, 120, 90, 30};
        Calendar cd = Calendar.getInstance();
        cd.setTime(DateTools.initDate(new Date()));
        String sleepTime = DateTools.formatDateUnTime(cd.getTime());
        cd.add(Calendar.HOUR_OF_DAY, -1);
        for (int i = 0; i < states.length; i++) {
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("starttime", DateTools.formatDate(cd.getTime()));
            cd.add(Calendar.MINUTE, minutes[i]);
            mHashMap.put("endtime", DateTools.formatDate(cd.getTime()));
            mHashMap.put("sleepstatus", states[i]);
            mHashMap.put("sleepTarget", FitUser.currentFitUser.getIntPerperty("sleepTarget"));
            mHashMap.put("sleepTime", sleepTime);
            mData.add(mHashMap);
        }
        return mData;
    }

    /**
     * Random demo source. Steps come as 48 slots by day, seven days titled from weeks by week, or
     * 12 slots titled 1月 to 12月 by month, each with 0 to 2999 steps. Heartbeat comes as seven
     * values from 0 to 119 titled 00:10, and sleep as four fixed segments with numeric start and
     * end. Only steps and heartbeat get mMaxValue and mTargetValue (10000/8000 and 120/80).
     */
    public FitDataSource createDemoData(Date date, int dateType, int dataType) {

        ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
        Random random = new Random();
        if(dataType == FitData.STEPS) {

            if (dateType == FitData.DAY) {
                for (int i=0;i<48;i++) {
                    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                    // Every eighth slot carries a label from getTitleTime: slot 0 is 0:00, slot 8
                    // is 4:00 and slot 16 is 8:00.
                    if (i % 8 == 0 || i == 0) {
                        mHashMap.put("title", getTitleTime(i));
                    } else {
                        mHashMap.put("title", "");
                    }
                    mHashMap.put("steps", random.nextInt(3000));
                    mData.add(mHashMap);
                }
            } else if (dateType == FitData.WEEK) {
                for (int i=0;i<7;i++) {
                    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                    mHashMap.put("title", weeks[i]);
                    mHashMap.put("steps", random.nextInt(3000));
                    mData.add(mHashMap);
                }
            } else if (dateType == FitData.MONTH) {
                for (int i=0;i<12;i++) {
                    HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                    mHashMap.put("title", (i + 1) + "月");
                    mHashMap.put("steps", random.nextInt(3000));
                    mData.add(mHashMap);
                }
            }


        }else if(dataType == FitData.HEARTBEAT){
            for (int i=0;i<7;i++) {
                HashMap<String, Object> mHashMap = new HashMap<String, Object>();
                mHashMap.put("title","00:10");
                int hb=random.nextInt(120);
                mHashMap.put("heartbeat", hb);
                Log.d("FitData","demo heartbeat "+hb);
                mData.add(mHashMap);
            }

        }else if(dataType == FitData.SLEEP){
            HashMap<String, Object> mHashMap = new HashMap<String, Object>();
            mHashMap.put("sleepstatus",16);
            mHashMap.put("starttime",0);
            mHashMap.put("endtime",4000);
            mData.add(mHashMap);

            HashMap<String, Object> mHashMap1 = new HashMap<String, Object>();
            mHashMap1.put("sleepstatus",64);
            mHashMap1.put("starttime",4000);
            mHashMap1.put("endtime",6000);
            mData.add(mHashMap1);

            HashMap<String, Object> mHashMap2 = new HashMap<String, Object>();
            mHashMap2.put("sleepstatus",32);
            mHashMap2.put("starttime",6000);
            mHashMap2.put("endtime",9000);
            mData.add(mHashMap2);

            HashMap<String, Object> mHashMap3 = new HashMap<String, Object>();
            mHashMap3.put("sleepstatus",16);
            mHashMap3.put("starttime",16000);
            mHashMap3.put("endtime",50000);
            mData.add(mHashMap3);

        }




        FitDataSource fitDataSource = new FitDataListSource(date, dateType, dataType, mData);
        switch (dataType) {
            case FitData.STEPS:
                fitDataSource.mMaxValue = 10000;
                fitDataSource.mTargetValue = 8000;
                break;

            case FitData.HEARTBEAT:
                fitDataSource.mMaxValue = 120;
                fitDataSource.mTargetValue = 80;

                break;
        }

        return fitDataSource;

    }

    /**
     * Overwrites sleepTarget in every SleepData row with the user's current target.
     */
    public void setTargetTest(){
        myCursor.rawQureyTableName("SleepData");
        while(myCursor.moveToNext()){
            myCursor.setIntValue("sleepTarget", FitUser.currentFitUser.getIntPerperty("sleepTarget"));
        }
    }

    /**
     * Label for a half-hour slot: pos / 2 is the hour, and an odd pos adds 30 minutes by writing 3
     * before the trailing 0. So 0 gives 0:00, 1 gives 0:30 and 17 gives 8:30; the hour is not
     * zero-padded.
     */
    public String getTitleTime(int pos) {
        int h = pos / 2;
        int m;
        if (pos % 2 == 0) {
            m = 0;
        }else{
            m = 3;
        }
        return h+":"+m+"0";
    }


    /**
     * True whenever Steps has any row at all.
     */
    public boolean isNeedToSyncData(Date day){
        myCursor.rawQureyTableName("Steps");
        if (myCursor.getMyCusorCount() != 0) {
            return true;
        }
        return false;
    }

    public void fitDataTest(){

    }

}
