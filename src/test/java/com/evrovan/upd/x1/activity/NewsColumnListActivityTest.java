package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.NewsColumnBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsColumnListActivityTest {

    /** The cached columns are listed below the header; tapping the first opens that column. */
    @Test
    public void listsCachedColumnsAndOpensOne() {
        Host.start();
        LocalVariable.getInstance().cacheNewsColumnsList("7",
                "[{\"id\":42,\"title\":\"Tales\",\"is_subscribed\":1,\"sub_count\":3}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsColumnListActivity.class)
                .putExtra("userid", "7");
        NewsColumnListActivity activity = Robolectric.buildActivity(NewsColumnListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.newThingsListView);
        assertEquals(2, list.getAdapter().getCount());

        Finger.tapItem(list, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsColumnActivity.class.getName(), next.getComponent().getClassName());
        NewsColumnBean column = (NewsColumnBean) next.getSerializableExtra("NewThingColumn");
        assertEquals(42, column.columnId);
        assertEquals(true, column.isSubscribed);
    }
}
