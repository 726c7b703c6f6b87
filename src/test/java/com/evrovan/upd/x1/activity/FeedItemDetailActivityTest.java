package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.social.FeedCommentItemBean;
import com.evrovan.upd.x1.dataManager.BaseHttpManager;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SingleTaskPublic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedItemDetailActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * A comment notice opens its feed's detail: the feed social/feed/single.do answers for the
     * notice's feed, with its sender and its comments as rows.
     */
    @Test
    public void noticeOpensTheFeedWithItsComments() throws Exception {
        Host.answer(data.getRoot(), "social/feed/single.do", ("{\"code\":200,\"message\":\"ok\",\"data\":{\"id\":7,\"feed_type\":1,"
                + "\"desc\":\"A day at the park\",\"create_time\":1765870000000,"
                + "\"user\":{\"user_id\":200,\"name\":\"Dad\",\"role_name\":\"Father\"},\"comment_count\":1,"
                + "\"comments\":[{\"id\":70,\"comment\":\"Lovely!\",\"user\":{\"user_id\":100,\"name\":\"Mom\"}}]}}")
                );
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            BaseHttpManager.lv = LocalVariable.getInstance();
            LocalVariable.getInstance().setToken("example-token");
            LocalVariable.getInstance().saveStrSP("userid", "100");
            FeedCommentItemBean notice = new FeedCommentItemBean();
            notice.notice_type = "comment";
            notice.feed_id = 7;
            notice.comment_id = 70;
            notice.sender.user_id = 200;
            FeedItemDetailActivity activity = Robolectric.buildActivity(FeedItemDetailActivity.class,
                    new Intent().putExtra("Bean", notice)).setup().get();
            View noData = activity.findViewById(R.id.rl_nodata_bg);
            for (int i = 0; i < 50 && noData.getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }

            assertEquals(activity.getString(R.string.tv_detail_info),
                    ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
            assertEquals(View.GONE, noData.getVisibility());
            assertEquals("A day at the park", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
            assertEquals("Dad(Father)", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
            ListView list = activity.findViewById(R.id.listview);
            View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            assertEquals("Mom: Lovely!", ((TextView) row.findViewById(R.id.tv_comment_content)).getText().toString());
            assertTrue(new String(Files.readAllBytes(new File(data.getRoot(), "requests.log").toPath()),
                    StandardCharsets.UTF_8).contains("feed_id=7&"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** A post's picture, which the server serves, shows on its page (a bitmap of the photo, not default_photo). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePostShowsItsPicture() throws Exception {
        Files.copy(Paths.get("stubs/backend/example/photos/park.png"), data.newFolder("photos").toPath().resolve("park.png"));
        Host.answer(data.getRoot(), "social/feed/single.do", "{\"code\":200,\"data\":{\"id\":7,\"feed_type\":1,\"desc\":\"Park\","
                + "\"imgs\":\"[{\\\"photos\\\":{\\\"large\\\":\\\"http://127.0.0.1:58080/photos/park.png\\\"}}]\",\"user\":{\"user_id\":200,\"name\":\"Dad\"}}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            LocalVariable.getInstance().setToken("example-token");
            FeedCommentItemBean notice = new FeedCommentItemBean();
            notice.feed_id = 7;
            FeedItemDetailActivity activity = Robolectric.buildActivity(FeedItemDetailActivity.class,
                    new Intent().putExtra("Bean", notice)).setup().get();
            ViewGroup pictures = activity.findViewById(R.id.feed_add_lay);
            int shown = 0;
            for (int i = 0; i < 50 && shown != 0xff4caf50; i++) { // park.png's green
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                if (pictures.getChildCount() > 0) {
                    Bitmap bitmap = ((BitmapDrawable) ((ImageView) pictures.getChildAt(0)).getDrawable()).getBitmap();
                    shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                }
            }
            assertEquals(Integer.toHexString(0xff4caf50), Integer.toHexString(shown));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** A comment notice's text opens its feed with the input as a reply (no keyboard shrinks the window); the reply typed there is sent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReplyTypedOnTheNoticesFeedIsSent() throws Exception {
        Host.answer(data.getRoot(), "social/feed/single.do", "{\"code\":200,\"data\":{\"id\":7,\"feed_type\":1,\"desc\":\"Park\","
                + "\"user\":{\"user_id\":200,\"name\":\"Dad\"}}}");
        Host.answer(data.getRoot(), "social/comment/reply.do", "{\"code\":200,\"data\":{\"comments\":[]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            ShadowChoreographer.setPaused(true); // a frame a vsync as time passes, as on a phone (and in the start)
            LocalVariable.getInstance().setToken("example-token");
            LocalVariable.getInstance().saveStrSP("userid", "100");
            UserInfo.Member mother = new UserInfo.Member();
            mother.user_id = "100";
            Constants.aui.members.add(mother);
            SingleTaskPublic.getInstance().start(); // as the social tab starts it
            FeedCommentItemBean notice = new FeedCommentItemBean();
            notice.feed_id = 7;
            notice.sender.user_id = 200;
            FeedItemDetailActivity activity = Robolectric.buildActivity(FeedItemDetailActivity.class,
                    new Intent().putExtra("Bean", notice).putExtra("Input", true)).setup().get();
            for (int i = 0; i < 50 && activity.findViewById(R.id.rl_nodata_bg).getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the input opens
            ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("Lovely");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Finger.tap(activity.findViewById(R.id.btn_send));

            assertTrue(Host.sent(data.getRoot(), "/social/comment/reply.do").contains("comment=Lovely&"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** A like of another feed that succeeds while this feed's page is still empty (its detail not come) changes nothing. */
    @Test
    public void aLikeOfAnotherFeedBeforeTheDetailComesIsIgnored() {
        Host.start();
        FeedCommentItemBean notice = new FeedCommentItemBean();
        notice.feed_id = 7;
        FeedItemDetailActivity activity = Robolectric.buildActivity(FeedItemDetailActivity.class,
                new Intent().putExtra("Bean", notice)).setup().get();

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.evrovan.x1.feed.like.action.success")
                .putExtra("feed_id", 8L).putExtra("like_count", 1).putExtra("liked", true));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nodata_bg).getVisibility());
    }
}
