/*
 * Reacts to any broadcast delivered to it by logging a fixed message under the "wei" tag; the
 * intent's action and extras are not read.
 */
package com.cymelio.freshtime.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cymelio.freshtime.service.ClearService;

public class ClearReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, ClearService.class);
        Log.d("wei", "BroadcastReceiver");

    }
}
