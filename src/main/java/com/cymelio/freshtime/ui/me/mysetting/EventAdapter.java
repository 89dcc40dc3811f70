/*
 * List adapter for calendar events. It loads the rows once at construction from the data manager's
 * getCalendarEvent, reverses their order in place, and shows a toast if loading throws. Each row
 * is a map; getView reads its "datetime" Date and "title" value and fills two text views through a
 * recycled view holder.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.daltetor.comm.DateTools;

import com.belvovan.uikidata.datamanager.FitManagerFactory;
import com.cymelio.freshtime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventAdapter extends BaseAdapter {


    private List<HashMap<String, Object>> mData;

    private static String calanderURL = "content://com.android.calendar/calendars";

    private static String calanderEventURL = "content://com.android.calendar/events";

    private static String calanderRemiderURL = "content://com.android.calendar/reminders";

    private Context context;
    public List<HashMap<String, Object>> getData() {
        return mData;
    }

    /**
     * The data is loaded once here; later calendar changes are not reflected until a new adapter
     * is created.
     */
    public EventAdapter(Context context) {
        this.context = context;
        initEventData();
    }


    private void initEventData() {
        // If getCalendarEvent throws, mData keeps this empty list, so the adapter shows no rows
        // after the toast.
        mData = new ArrayList<>();
        try {
            mData = FitManagerFactory.dataManager().getCalendarEvent();
            // Reversal is done in place on the list the data manager returned, flipping the order
            // of the rows.
            Collections.reverse(mData);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,context.getString(R.string.request_calendar),Toast.LENGTH_SHORT).show();
        }


    }

    @Override public int getCount() {

        return mData.size();
    }

    @Override public Object getItem(int position) {

        return null;
    }

    @Override public long getItemId(int position) {

        return 0;
    }

    /**
     * Recycled rows reuse the holder stored in their tag, so findViewById runs only when a row is
     * first inflated.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        EventHolder eventHolder;
        if (convertView == null) {
            eventHolder = new EventHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_eventlist, null);
            eventHolder.textViewDate = (TextView) convertView.findViewById(R.id.text_date);
            eventHolder.textViewContent = (TextView) convertView.findViewById(R.id.my_event_text);
            convertView.setTag(eventHolder);
        } else {
            eventHolder = (EventHolder) convertView.getTag();
        }
        // Each row map must hold a Date under "datetime" and a non-null "title"; otherwise the
        // cast or the toString call throws.
        Date date = (Date) mData.get(position).get("datetime");

        eventHolder.textViewContent.setText(DateTools.formatDateTimeUnSec(date) + " " + mData.get(position).get("title").toString());
        // Date.getMonth is zero-based and the addition runs before the string concatenation. For
        // 15 March, getMonth() is 2, 2 + 1 gives 3, and the text shown is "3.15".
        eventHolder.textViewDate.setText(date.getMonth() + 1 + "." + date.getDate());
        return convertView;
    }

}
