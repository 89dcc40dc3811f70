package com.cymelio.freshtime.application;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric (picked by name for FreshTimeApplication): Robolectric gives no native
 * library dir, so SoLoader runs in test mode before the app starts Fresco.
 */
public class TestFreshTimeApplication extends FreshTimeApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
