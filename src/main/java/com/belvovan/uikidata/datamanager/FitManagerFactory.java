/*
 * Keeps one static factory that owns a FitDataManager and connects the current watch manager to a
 * FitUser listener. load builds a new instance on each call. The static getters read that
 * instance, so they throw a NullPointerException if load has not run.
 */
package com.belvovan.uikidata.datamanager;

import android.content.Context;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikible.watch.UikiWatchManager;
import com.belvovan.uikidata.fituser.FitUser;

/**
 * 数据管理器工厂类
 *
 */
public class FitManagerFactory {


    protected static FitManagerFactory mInstance = null;
    protected Context mContext = null;

    protected UikiWatchManager mUikiWatchManager = null;
    protected FitDataManager mFitDataManager = null;
    protected static FitUser fitUser;
    protected UikiWatch mUikiWatch = null;

    public FitManagerFactory(Context context) {
        mContext = context;
        mUikiWatchManager = UikiWatchManager.getCurrentUikiWatchManager(context);
        mFitDataManager = new FitDataManager(context);
        fitUser = new FitUser(context);
        // FitUser's constructor registers itself as its own listener, so watch data goes to that
        // FitUser.
        mUikiWatchManager.setDataListener(fitUser.getUikiWatchDataListener());
    }

    public static boolean load(Context context) {
        mInstance = new FitManagerFactory(context);
        return true;

    }

    public static FitDataManager dataManager() {
        return mInstance.mFitDataManager;
    }

    public static UikiWatchManager defaultFitManager() {
        return mInstance.mUikiWatchManager;
    }
}
