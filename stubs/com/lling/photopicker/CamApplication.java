// Stand-in for the photopicker library (com.lling.photopicker), which no registry serves:
// init only keeps the application context.
package com.lling.photopicker;

import android.content.Context;

public class CamApplication {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
