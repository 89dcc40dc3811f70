/*
 * Robolectric tests of MyEventActivity, the screen listing coming calendar events. One test
 * registers a fake calendar provider and checks both the activity's list and a fresh EventAdapter
 * built over it. The other registers no provider and checks the prompt for calendar access and the
 * empty-state text. Event times come from inDays, relative to now, so the fixture holds on any run
 * date.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.cymelio.freshtime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The calendar's coming events, with the app started as on a phone. */
@RunWith(RobolectricTestRunner.class)
public class MyEventActivityTest {

    /**
     * Adds whole days through Calendar, so month and year ends roll over correctly. inDays(-1) is
     * this same moment yesterday.
     */
    static long inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        return c.getTimeInMillis();
    }

    /** The calendar provider: a past event and two coming ones, in start order. */
    public static class Events extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are fixed whatever projection is asked for, and dtstart is given as a
            // string of epoch milliseconds.
            MatrixCursor c = new MatrixCursor(new String[]{"title", "calendar_displayName", "dtstart"});
            // "Gone" starts a day ago, so the count of 2 below shows past events are dropped.
            c.addRow(new Object[]{"Gone", "Work", String.valueOf(inDays(-1))});
            c.addRow(new Object[]{"Dentist", "Work", String.valueOf(inDays(1))});
            c.addRow(new Object[]{"Trip", "Work", String.valueOf(inDays(3))});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void listsTheComingEvents() {
        // The provider must be registered under the calendar authority before setupActivity,
        // because the activity queries during creation.
        Robolectric.buildContentProvider(Events.class).create("com.android.calendar");
        MyEventActivity activity = Robolectric.setupActivity(MyEventActivity.class);
        EventAdapter adapter = new EventAdapter(activity);
        assertEquals(2, adapter.getCount());
        ListView list = (ListView) activity.findViewById(R.id.list_myevent);
        // The ListView's adapter also counts header and footer views, so those are subtracted to
        // get the event rows.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Position 0 holds "Trip", the later of the two events, so the adapter lists the latest
        // event first.
        TextView content = (TextView) adapter.getView(0, null, list).findViewById(R.id.my_event_text);
        assertTrue(content.getText().toString().endsWith(" Trip"));
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(inDays(3));
        TextView date = (TextView) adapter.getView(0, null, list).findViewById(R.id.text_date);
        // The date is shown as month.day without padding, with 1 added because Calendar.MONTH
        // counts from 0. For example, March 5 shows as "3.5".
        assertEquals((day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.DAY_OF_MONTH), date.getText().toString());
    }

    @Test
    public void withoutCalendarAccessAsksForIt() {
        // No calendar provider is registered here, so the activity toasts the request_calendar
        // string and fills tv_event with its empty-state text.
        MyEventActivity activity = Robolectric.setupActivity(MyEventActivity.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.request_calendar), ShadowToast.getTextOfLatestToast());
        assertEquals("没有相关事件,请到系统日历设置", ((TextView) activity.findViewById(R.id.tv_event)).getText().toString());
    }
}
