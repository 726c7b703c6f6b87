package com.evrovan.upd.x1.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bumptech.glide.request.target.ViewTarget;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Time texts the screens show: the map's "last update" of a watch's position (FlowMapFragment,
 * getUpdateTime2) and the dates of news and feedback items (getPrettyDateYMD).
 */
@RunWith(RobolectricTestRunner.class)
public class TimestampUtilsTest {

    private static final long MINUTE = 60_000L;

    @Test
    public void lastUpdateReadsJustNowThenMinutesThenHoursThenTheDate() throws Exception {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        Host.useServer("127.0.0.1");
        Application app = Host.start();
        long now = System.currentTimeMillis();
        SimpleDateFormat monthDay = new SimpleDateFormat(app.getString(R.string.tv_month_day_1));

        assertEquals("刚刚", TimestampUtils.getUpdateTime2(now - 10_000));
        assertEquals("5" + app.getString(R.string.tv_minutes_before), TimestampUtils.getUpdateTime2(now - 5 * MINUTE - 10_000));
        assertEquals("3" + app.getString(R.string.tv_hours_before), TimestampUtils.getUpdateTime2(now - 185 * MINUTE));
        long threeDaysAgo = now - 3 * 24 * 60 * MINUTE;
        assertEquals(monthDay.format(new Date(threeDaysAgo)), TimestampUtils.getUpdateTime2(threeDaysAgo));
        long inAnHour = now + 60 * MINUTE;   // a watch clock ahead of the phone's
        assertEquals(monthDay.format(new Date(inAnHour)), TimestampUtils.getUpdateTime2(inAnHour));

        // news and feedback dates: month and day this year, with the year otherwise
        Calendar thisYear = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 2, 12, 0);
        assertEquals(monthDay.format(thisYear.getTime()), TimestampUtils.getPrettyDateYMD(thisYear.getTimeInMillis()));
        Calendar before = new GregorianCalendar(2001, Calendar.MARCH, 4, 12, 0);
        assertEquals(new SimpleDateFormat(app.getString(R.string.tv_year_month_day)).format(before.getTime()),
                TimestampUtils.getPrettyDateYMD(before.getTimeInMillis()));
    }
}
