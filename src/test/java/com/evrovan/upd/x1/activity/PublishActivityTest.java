package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    /** Publishing a picture with a text keeps it as a local feed of the user and goes home with it. */
    @Test
    public void publishGoesHomeWithTheLocalFeed() throws Exception {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "100");
        File picture = File.createTempFile("feed", ".jpg");
        picture.deleteOnExit();
        ArrayList<String> uris = new ArrayList<>();
        uris.add(picture.getPath());
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, new Intent()
                .putStringArrayListExtra("uri", uris).putExtra("Feed_Type", PublishActivity.FEED_PIC)).setup().get();
        ((EditText) activity.findViewById(R.id.publish_et)).setText("  first day at school ");
        Finger.tap(activity.findViewById(R.id.right_next));

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        FeedItemBean feed = (FeedItemBean) home.getSerializableExtra("feed");
        assertEquals("first day at school", feed.desc);
        assertEquals(100L, feed.user.user_id);
        assertEquals(picture.getPath(), feed.imgList.get(0).localPath);
        assertTrue(feed.isLocal);
        assertTrue(activity.isFinishing());
    }

    /** A picture swapped for another in the picker (the same count) is the one published. */
    @Test
    public void aSwappedPictureIsPublished() throws Exception {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "100");
        ArrayList<String> uris = new ArrayList<>();
        uris.add(File.createTempFile("feed", ".jpg").getPath());
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, new Intent()
                .putStringArrayListExtra("uri", uris).putExtra("Feed_Type", PublishActivity.FEED_PIC)).setup().get();
        ImageItem swapped = new ImageItem();
        swapped.imagePath = File.createTempFile("feed", ".jpg").getPath();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(swapped);
        activity.onActivityResult(PublishActivity.IMAGE_SELECTED_CODE, Activity.RESULT_OK, new Intent().putExtra("ImageList", picked));
        Finger.tap(activity.findViewById(R.id.right_next));

        FeedItemBean feed = (FeedItemBean) shadowOf(activity).getNextStartedActivity().getSerializableExtra("feed");
        assertEquals(swapped.imagePath, feed.imgList.get(0).localPath);
    }

    /** Next with too long a text says so and can be tapped again (Next shows only once a picture is chosen). */
    @Test
    public void nextWithTooLongATextCanBeRetried() throws Exception {
        Host.start();
        ArrayList<String> uris = new ArrayList<>();
        uris.add(File.createTempFile("feed", ".jpg").getPath());
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, new Intent()
                .putStringArrayListExtra("uri", uris).putExtra("Feed_Type", PublishActivity.FEED_PIC)).setup().get();
        ((EditText) activity.findViewById(R.id.publish_et)).setText(new String(new char[1001]).replace('\0', 'a'));
        for (int tap = 0; tap < 2; tap++) {
            ShadowToast.reset();
            Finger.tap(activity.findViewById(R.id.right_next));
            assertEquals(activity.getString(R.string.text_too_long), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Cancel asks before leaving; leaving closes the screen. */
    @Test
    public void cancelAsksThenLeaves() {
        Host.start();
        PublishActivity activity = Robolectric.buildActivity(PublishActivity.class, new Intent()
                .putStringArrayListExtra("uri", new ArrayList<>()).putExtra("Feed_Type", PublishActivity.FEED_PIC)).setup().get();
        Finger.tap(activity.findViewById(R.id.left_back));
        assertTrue(!activity.isFinishing());
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.mbtnAgree));
        assertTrue(activity.isFinishing());
    }
}
