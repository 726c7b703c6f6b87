package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.NewsColumnBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsColumnActivityTest {

    /** The header shows the column and its subscription; tapping it starts the subscribe request. */
    @Test
    public void showsTheColumnAndSubscribesOnTap() {
        Host.start();
        NewsColumnBean column = new NewsColumnBean();
        column.columnId = 42;
        column.columnTitle = "Tales";
        column.columnDescription = "Bedtime tales";
        column.isSubscribed = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsColumnActivity.class)
                .putExtra("userid", "7").putExtra("NewThingColumn", column);
        NewsColumnActivity activity = Robolectric.buildActivity(NewsColumnActivity.class, intent).setup().get();
        assertEquals("Bedtime tales", ((TextView) activity.findViewById(R.id.tv_description)).getText().toString());
        TextView subscribe = activity.findViewById(R.id.tv_isSubscribed);
        assertEquals(activity.getString(R.string.tv_subscribe), subscribe.getText().toString());

        Finger.tap(subscribe);
        assertEquals("", subscribe.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_bar).getVisibility());
    }
}
