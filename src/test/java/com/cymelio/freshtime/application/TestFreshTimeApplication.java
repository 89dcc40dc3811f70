package com.cymelio.freshtime.application;

import com.belvovan.uikible.watch.UikiWatchManager;
import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric (picked by name for FreshTimeApplication): Robolectric gives no native
 * library dir, so SoLoader runs in test mode before the app starts Fresco. Each test is a new app
 * process, so the watch manager that a process keeps is dropped first.
 */
public class TestFreshTimeApplication extends FreshTimeApplication {

    @Override
    public void onCreate() {
        UikiWatchManager.mUikiWatchManager = null;
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
