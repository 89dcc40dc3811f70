/*
 * Registers a calendar provider and checks which events FitDataManager.getCalendarEvent returns
 * and that the cursor is closed. The provider returns the same three rows for every query, timed
 * around NOW, so the expected result can be compared exactly.
 */
package com.belvovan.uikidata.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Calendar events for the watch, read from the calendar provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarEventTest {

    /**
     * Read once, so the provider's rows and the assertions use the same instant.
     */
    static final long NOW = System.currentTimeMillis();

    /** A calendar provider holding a past event, a future one and a future holiday. */
    public static class Events extends ContentProvider {
        /**
         * Keeps the most recent cursor so the test can check that getCalendarEvent closed it.
         */
        static MatrixCursor last;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{"title", "calendar_displayName", "dtstart"});
            // One event a day back, one a day ahead, and one two days ahead in the holiday
            // calendar; dtstart is a string of epoch milliseconds.
            c.addRow(new Object[]{"Gone", "Work", String.valueOf(NOW - 86400000L)});
            c.addRow(new Object[]{"Dentist", "Work", String.valueOf(NOW + 86400000L)});
            c.addRow(new Object[]{"New Year", "Holidays in China", String.valueOf(NOW + 2 * 86400000L)});
            last = c;
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void futureEventsWithoutHolidays() {
        // Registered under the calendar provider's authority, which getCalendarEvent queries.
        Robolectric.setupContentProvider(Events.class, "com.android.calendar");
        List<HashMap<String, Object>> events = new FitDataManager(RuntimeEnvironment.getApplication()).getCalendarEvent();
        // Only Dentist is left, because the past event and the holiday-calendar event are dropped.
        assertEquals(1, events.size());
        assertEquals("Dentist", events.get(0).get("title"));
        // The start time is handed back as a Date with the same milliseconds.
        assertEquals(NOW + 86400000L, ((Date) events.get(0).get("datetime")).getTime());
        assertTrue(Events.last.isClosed());
    }
}
