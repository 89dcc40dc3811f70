package com.cymelio.freshtime.application;

import cn.daltetor.fitdata.fituser.FitUser;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric (picked by name for FreshTimeApplication): Robolectric gives no native
 * library dir, so SoLoader runs in test mode before the app starts Fresco. The user's targets are
 * set as the first start (BootActivity) leaves them, for tests that open the main screen directly:
 * the Health tab divides by them.
 */
public class TestFreshTimeApplication extends FreshTimeApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        FitUser.currentFitUser.init();
    }
}
