/*
 * Forwards posted phone notifications to the connected watch. Each posted notification's package
 * name is looked up in the cached "pushlist" JSON array, and the resulting index is posted to a
 * Handler. The Handler sends index + 1 to the watch as a message-push command, but only when the
 * "checkApp" preference is on, a current device exists and the index is not -1. Removed
 * notifications are only logged.
 */
package com.cymelio.freshtime.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import cn.daltetor.fitdata.cache.CacheManager;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;

import net.sf.json.JSONArray;

public class NofiticationPushService extends NotificationListenerService {
    private static final String TAG = "PushService";
    /**
     * Message what 1 carries the pushlist index, or -1, in arg1; other message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int index = msg.arg1;
                    Log.d(TAG, "index:" + index);
                    if(isSwitchNotify()){
                        // Looked up on every message, so each push goes to whichever device is
                        // current at that moment.
                        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
                        if (uikiWatch != null) {
                            if (index != -1){
                                // Shifts the zero-based list index up by one, so the second
                                // pushlist entry (index 1) is sent as 2.
                                int msgindex = index + 1;
                                uikiWatch.setMessagePush(msgindex);
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };
    private UikiWatch uikiWatch;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d(TAG, "open-----" + sbn.getPackageName());
        int index = checkNotification(sbn.getPackageName());
        Message message = new Message();
        message.what = 1;
        message.arg1 = index;
        handler.sendMessage(message);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.d(TAG, "Remove-----" + sbn.getPackageName());
    }

    /**
     * Reads "checkApp" from the private "user" preferences; it is false if it was never written,
     * so pushes stay off by default.
     */
    public boolean isSwitchNotify(){
        SharedPreferences sharedPreferences = getSharedPreferences("user",  Context.MODE_PRIVATE );
        boolean status = sharedPreferences.getBoolean("checkApp", false);
        return status;
    }

    /**
     * Returns the position of the first entry whose packageName matches and whose check is true,
     * or -1 if the cached string is empty or nothing matches. Example: for [{packageName a, check
     * false}, {packageName b, check true}], "b" gives 1 and "a" gives -1. An entry that matches
     * but is unchecked is passed over and the scan continues.
     */
    public int checkNotification(String packageName){
        int index = -1;
        CacheManager cacheManager = new CacheManager(this);
        String appJson = cacheManager.getStringFromCache("pushlist");
        if(!appJson.equals("")){
            JSONArray jsonArray = JSONArray.fromObject( appJson );
            for (int i = 0; i < jsonArray.size(); i++){
                String packageName2 = jsonArray.getJSONObject(i).getString("packageName");
                boolean isCheck = jsonArray.getJSONObject(i).getBoolean("check");
                if(packageName.equals(packageName2) && isCheck ){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "NofiticationPushService onDestroy");
    }

}
