/*
 * Robolectric checks of the library's host side: the manifest's package name and AdActivity
 * declaration, and MZUtils.insertCalendarEvent against a recording calendar provider. The provider
 * is registered under CalendarContract.AUTHORITY, so the SDK's inserts reach its insert method and
 * are kept in order, and any query gets one row holding 15. The calendar test makes the same call
 * twice, first without and then with WRITE_CALENDAR: the first must leave the provider untouched,
 * the second must add the event and then its reminder.
 */
package com.ellevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ellevio.common.MZUtils;
import com.ellevio.man.activity.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

    /** Calendar provider of the device: records what is inserted. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Kept in insert order, so in the test below index 0 is the event and index 1 the
         * reminder.
         */
        final List<Uri> uris = new ArrayList<>();
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            uris.add(uri);
            rows.add(values);
            // Ids follow the row count: the first insert, the event, gets 41, which the test
            // expects as the reminder's EVENT_ID.
            return ContentUris.withAppendedId(uri, 40 + rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Answers any query with one row holding 15, so it suits only single-column
            // projections.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{15});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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
    public void theManifestNamesThePackageAndDeclaresAdActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.ellevio.man", app.getPackageName());
        // resolveActivity returns null unless the merged manifest declares AdActivity.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, AdActivity.class), 0));
    }

    @Test
    public void calendarEventAndReminderAreInsertedOnlyWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarProvider provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Without WRITE_CALENDAR granted, this call must insert nothing and must not throw.
        MZUtils.insertCalendarEvent(app, "2027-01-02", "2027-01-03", "Sale", "Big sale", "15");
        assertTrue(provider.rows.isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        MZUtils.insertCalendarEvent(app, "2027-01-02", "2027-01-03", "Sale", "Big sale", "15");
        assertEquals(2, provider.rows.size());
        assertEquals(CalendarContract.Events.CONTENT_URI, provider.uris.get(0));
        ContentValues event = provider.rows.get(0);
        assertEquals("Sale", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Big sale", event.getAsString(CalendarContract.Events.DESCRIPTION));
        // The end date is one day after the start, so DTEND minus DTSTART must be 86,400,000 ms
        // (24 × 60 × 60 × 1000).
        assertTrue(event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART) == 86400000L);
        assertEquals(CalendarContract.Reminders.CONTENT_URI, provider.uris.get(1));
        ContentValues reminder = provider.rows.get(1);
        // The last argument of insertCalendarEvent, "15", becomes the reminder's MINUTES.
        assertEquals(Integer.valueOf(15), reminder.getAsInteger(CalendarContract.Reminders.MINUTES));
        // 41 is the id the provider returned for the event insert, so the reminder points back to
        // that event.
        assertEquals(Long.valueOf(41), reminder.getAsLong(CalendarContract.Reminders.EVENT_ID));
    }
}
