package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.NewsColumnBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsColumnActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Opens the column Tales (id 42, not subscribed) for user 7. */
    private static NewsColumnActivity openColumn() {
        Host.start();
        NewsColumnBean column = new NewsColumnBean();
        column.columnId = 42;
        column.columnTitle = "Tales";
        column.columnDescription = "Bedtime tales";
        column.isSubscribed = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsColumnActivity.class)
                .putExtra("userid", "7").putExtra("NewThingColumn", column);
        return Robolectric.buildActivity(NewsColumnActivity.class, intent).setup().get();
    }

    /** Taps the header's subscribe, checks that the subscription is sent and waits while the progress bar shows (up to 5 s). */
    private void tapSubscribe(NewsColumnActivity activity) throws Exception {
        Finger.tap(activity.findViewById(R.id.tv_isSubscribed));
        assertTrue(Host.sent(data.getRoot(), "/schedule/everyday/control.do").contains("state=1"));
        for (int i = 0; i < 50 && View.VISIBLE == activity.findViewById(R.id.pb_bar).getVisibility(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The header shows the column and its subscription; a tap sends the subscription and the header then offers to unsubscribe. */
    @Test
    public void showsTheColumnAndSubscribesOnTap() throws Exception {
        Host.answer(data.getRoot(), "schedule/everyday/control.do", "{\"code\":200}");
        Process server = Host.startServer(data.getRoot());
        try {
            NewsColumnActivity activity = openColumn();
            assertEquals("Bedtime tales", ((TextView) activity.findViewById(R.id.tv_description)).getText().toString());
            TextView subscribe = activity.findViewById(R.id.tv_isSubscribed);
            assertEquals(activity.getString(R.string.tv_subscribe), subscribe.getText().toString());

            tapSubscribe(activity);
            assertEquals(activity.getString(R.string.tv_unsubscribe), subscribe.getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The server refuses the subscription with no message: the header offers to subscribe again and its progress bar goes away. */
    @Test
    public void aRefusedSubscriptionOffersToSubscribeAgain() throws Exception {
        Host.answer(data.getRoot(), "schedule/everyday/control.do", "{\"code\":500,\"message\":\"\"}");
        Process server = Host.startServer(data.getRoot());
        try {
            NewsColumnActivity activity = openColumn();

            tapSubscribe(activity);
            assertEquals("the progress bar", View.GONE, activity.findViewById(R.id.pb_bar).getVisibility());
            assertEquals(activity.getString(R.string.tv_subscribe), ((TextView) activity.findViewById(R.id.tv_isSubscribed)).getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
