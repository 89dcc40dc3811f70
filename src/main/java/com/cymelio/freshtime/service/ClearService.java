package com.cymelio.freshtime.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the Health tab (and named by ClearReceiver); holds no work of its own.
 */
public class ClearService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
