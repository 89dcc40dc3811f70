package com.belvovan.uikidata.fituser;

import android.content.Context;
import android.util.Log;

import cn.daltetor.comm.DateTools;
import cn.daltetor.fitdata.datamanager.FitManagerFactory;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikible.watch.UikiWatchDataListener;

import java.util.Date;

/**
 * 用户，介于客户端和用户
 *
 */
public class FitUser implements UikiWatchDataListener {
    private static final String TAG = "FitUser";

    private UikiWatchDataListener uikiWatchDataListener;
    private UikiWatch uikiWatch;


    /**
     * The user registers itself as its own watch data listener, so getUikiWatchDataListener
     * returns this until setDataListener replaces it.
     */
    public FitUser(Context context) {
        //添加手环事件监听
        setDataListener(this);
    }

    /**
     * Only one listener is held; each call replaces the previous one.
     */
    public void setDataListener(UikiWatchDataListener uikiWatchDataListener) {
        this.uikiWatchDataListener = uikiWatchDataListener;
    }

    public UikiWatchDataListener getUikiWatchDataListener() {
        return this.uikiWatchDataListener;
    }

    /******************* Steps *****************/
    /**
     * 插入记步数据
     *
     * @param startDate
     * @param steps
     * @param distance
     * @param calories
     * @param packet
     * @return
     */
    @Override
    public boolean addStepRecord(Date startDate, int steps, int distance, int calories, String packet) {
        // Stored in fit.db as a half hour of steps; true once handed to the store.
        Log.d(TAG, "addStepRecord2");
        FitManagerFactory.defaultDataManager().uploadSteps(0, 0, steps, DateTools.formatDate(startDate), 1800, distance, calories, packet);
        return true;
    }

    /******************* Sleep *****************/

    /**
     * 插入睡眠数据
     *
     * @param dateTime
     * @param duration
     * @param quality
     * @param data
     * @return
     */
    @Override
    public boolean addSleepRecord(Date dateTime, int duration, int quality, String data) {
        // Stored in fit.db with session key 1, which FitDataManager.setKey replaces later.
        Log.d(TAG, "addSleepRecord2");
        FitManagerFactory.defaultDataManager().uploadSleepData(0, 0, dateTime, duration, quality, 1, data);
        return true;
    }

}
