package com.evrovan.upd.x1.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.evrovan.upd.x1.R;

import java.util.TimeZone;

/**
 * 团购开团提醒：写入系统日历的事件与提醒
 */
public class CalendarUtils {

    private static final long EVENT_DURATION = 60 * 60 * 1000L;
    private static final int REMIND_MINUTES = 5;

    /**
     * @param openTime 开团时间（毫秒）
     */
    public static void setGroupNotice(Context context, String title, String itemId, long openTime) {
        ContentResolver resolver = context.getContentResolver();
        long calendarId = -1;
        try {
            Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    calendarId = cursor.getLong(0);
                }
                cursor.close();
            }
            if (calendarId < 0) {
                Toast.makeText(context, R.string.shopping_group_notice_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, itemId);
            event.put(CalendarContract.Events.DTSTART, openTime);
            event.put(CalendarContract.Events.DTEND, openTime + EVENT_DURATION);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
            if (eventUri == null) {
                Toast.makeText(context, R.string.shopping_group_notice_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
            reminder.put(CalendarContract.Reminders.MINUTES, REMIND_MINUTES);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            Toast.makeText(context, R.string.shopping_group_notice_set, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, R.string.shopping_group_notice_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
