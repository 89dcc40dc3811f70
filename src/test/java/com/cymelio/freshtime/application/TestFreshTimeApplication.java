package com.cymelio.freshtime.application;

import cn.daltetor.fitdata.fituser.FitUser;

import com.belvovan.uikible.watch.UikiWatchManager;
import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric (picked by name for FreshTimeApplication): Robolectric gives no native
 * library dir, so SoLoader runs in test mode before the app starts Fresco. Each test is a new app
 * process, so the watch manager that a process keeps is dropped first. The user's targets are set
 * as the first start (BootActivity) leaves them, for tests that open the main screen directly: the
 * Health tab divides by them.
 */
public class TestFreshTimeApplication extends FreshTimeApplication {

    @Override
    public void onCreate() {
        UikiWatchManager.mUikiWatchManager = null;
        SoLoader.setInTestMode();
        super.onCreate();
        FitUser.currentFitUser.init();
    }
}
