/*
 * Shows calendar events in a list through EventAdapter, with a hint when there are none, and
 * pushes the upcoming events to the connected watch. After the view is built, sendEvents fetches
 * events from the data manager and runs ClearEventThread, waiting for it to finish so the watch is
 * emptied before anything is written. It then starts SendEventsRunnable on its own thread, which
 * writes one event per slot with pauses between writes and ends with exitEventSetting. uikiWatch
 * is shared by both threads and is set once, before either starts.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import cn.daltetor.comm.DateTools;

import com.belvovan.uikible.watch.UikiWatch;
import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;
import com.cymelio.freshtime.baseactivity.BaseTitileActivity;
import com.cymelio.freshtime.view.mylistview.MyListView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的事件
 */
public class MyEventActivity extends BaseTitileActivity {
    private TextView eventText;
    private MyListView myListView;
    private final static String TAG = "MyEventActivity";
    /**
     * Set in sendEvents; stays null when no watch is connected, and then nothing is sent.
     */
    UikiWatch uikiWatch;
    /**
     * Content URIs of the system calendar provider's calendars, events and reminders tables.
     */
    private static String calanderURL = "content://com.android.calendar/calendars";
    private static String calanderEventURL = "content://com.android.calendar/events";
    private static String calanderRemiderURL = "content://com.android.calendar/reminders";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResID = R.layout.activity_myevent;
        super.onCreate(savedInstanceState);
        setTitileBarColor(R.color.colorWithe);
        setTitle(getString(R.string.my_event));
        initView();
        sendEvents();
    }

    /**
     * Sends the calendar's coming events to the current watch: its events are cleared first, then
     * each event goes to its slot.
     */
    private void sendEvents() {
        uikiWatch = FitManagerFactory.defaultFitManager().getCurrentUikiDevice();
        if (uikiWatch == null) {
            return;
        }
        try {
            List<HashMap<String, Object>> events = FitManagerFactory.dataManager().getCalendarEvent();
            ClearEventThread clearEventThread = new ClearEventThread();
            clearEventThread.start();
            // join blocks the calling thread, here the UI thread, until clearEventPop returns,
            // which keeps clearing ahead of sending.
            clearEventThread.join();
            new Thread(new SendEventsRunnable(events)).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initEventData() {
        Cursor userCursor = getContentResolver().query(
                Uri.parse(calanderEventURL), null, null, null, null);
        Log.d("wei", "Count: " + userCursor.getCount());
    }

    private void initView() {
        eventText = (TextView) findViewById(R.id.tv_event);
        myListView = (MyListView) findViewById(R.id.list_myevent);
        myListView.setPullRefreshEnable(false);
        myListView.setPullLoadEnable(false);
        myListView.setSelector(new ColorDrawable());
        EventAdapter eventAdapter = new EventAdapter(this);
        // getCount is read right after construction, so the hint reflects whatever the adapter
        // loaded at that moment.
        if (eventAdapter.getCount() == 0) {
            eventText.setText("没有相关事件,请到系统日历设置");
        }
        myListView.setAdapter(eventAdapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public class ClearEventThread extends Thread {
        @Override
        public void run() {
            if (uikiWatch != null) {
                uikiWatch.clearEventPop();
            }
        }
    }

    class SendEventsRunnable implements Runnable {
        List<HashMap<String, Object>> mData;

        public SendEventsRunnable(List<HashMap<String, Object>> datas) {
            mData = datas;
        }

        @Override
        public void run() {
            Log.d(TAG, "uikiWatch.setEvent size:" + mData.size());
            for (int i = 0; i < mData.size(); i++) {
                // Each entry must carry a Date under "datetime"; its list index doubles as the
                // watch slot number.
                Date date = (Date) (mData.get(i).get("datetime"));
                try {
                    Log.d(TAG, "uikiWatch.setEvent:" + DateTools.formatDate(date));
                    // The deprecated Date getters count years from 1900 and months from 0, hence
                    // the +1900 and +1; day, hour and minute are passed as they are.
                    uikiWatch.setEvent(i, date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(), date.getMinutes());
                    // Half-second gap between writes; an exception skips only that event and the
                    // loop goes on.
                    Thread.sleep(500);
                } catch (Exception ex) {
                }
            }
            // Runs after the loop even when some writes failed.
            uikiWatch.exitEventSetting();
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }


}
