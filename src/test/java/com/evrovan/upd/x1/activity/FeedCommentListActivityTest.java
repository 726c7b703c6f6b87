package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.database.TimeLineDao;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedCommentListActivityTest {

    /** With no stored notices the notification screen shows its empty background. */
    @Test
    public void noNoticesShowsTheEmptyBackground() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "100");
        TimeLineDao.getInstance().delCommentList("100");
        FeedCommentListActivity activity = Robolectric.buildActivity(FeedCommentListActivity.class).setup().get();
        assertEquals(activity.getString(R.string.tv_title_notification),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nodata_bg).getVisibility());
    }
}
