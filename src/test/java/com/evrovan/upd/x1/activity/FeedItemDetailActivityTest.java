package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedItemDetailActivityTest {

    /** A comment notice opens the feed's detail screen; while the feed cannot be loaded it shows the no-data background. */
    @Test
    public void noticeOpensTheFeedDetail() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "100");
        FeedCommentItemBean notice = new FeedCommentItemBean();
        notice.notice_id = "n1";
        notice.notice_type = "comment";
        notice.feed_id = 7;
        notice.comment_id = 70;
        notice.sender.user_id = 200;
        notice.sender.name = "Dad";
        FeedItemDetailActivity activity = Robolectric.buildActivity(FeedItemDetailActivity.class,
                new Intent().putExtra("Input", false).putExtra("Bean", notice)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.tv_detail_info),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nodata_bg).getVisibility());
    }
}
