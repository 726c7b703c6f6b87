package com.evrovan.upd.x1.fragment.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.ScheduleSetActivity;
import com.evrovan.upd.x1.activity.StoryScreensTest;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.VoiceChangeBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import com.evrovan.upd.x1.host.Finger;


/** The story pages that EasyPageManager opens (the ones that can open here: see the report). */
@RunWith(RobolectricTestRunner.class)
public class StoryPagesTest {

    @Before
    public void start() throws Exception {
        Family.startApp();
    }

    private static BasePageFragActivity open(String page, Bundle args) {
        Intent intent = new Intent().putExtra("BUNDLE_KEY_NAME", page).putExtra("BUNDLE_KEY_ARGS", args);
        BasePageFragActivity activity = Robolectric.buildActivity(BasePageFragActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String title(BasePageFragActivity activity) {
        return ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString();
    }

    private static final String VOICES = "{\"max_voice_number\":3,\"voices\":[{\"voice_id\":1,\"name\":\"Mum\",\"finish\":1}],"
            + "\"training_texts\":{\"training_id\":9,\"texts\":[]}}";

    /** The voice-change info as story/voice/info answers it, kept by the app. */
    private static void keepVoices() {
        LocalVariable.getInstance().saveVoiceChangeInfo(VOICES);
    }

    private static Bundle voiceArgs() {
        Bundle args = new Bundle();
        args.putSerializable("VoiceChangeBean", new Gson().fromJson(VOICES, VoiceChangeBean.class));
        return args;
    }


    private static AlbumBean album() {
        AlbumBean album = new AlbumBean();
        album.id = 5;
        album.title = "Fables";
        return album;
    }

    @Test
    public void downloads() {
        BasePageFragActivity activity = open("downloadstory", new Bundle());
        assertEquals(activity.getString(R.string.download_manage), title(activity));
    }



    @Test
    public void albumPage() {
        Bundle args = new Bundle();
        args.putSerializable("AlbumBean", album());
        BasePageFragActivity activity = open("storyalbum", args);
        assertEquals("Fables", ((TextView) activity.findViewById(R.id.tv_album_title)).getText().toString());
    }

    /** While a story plays, the album page's playing icon (its picture decoded, as on a phone) keeps an icon's size:
     * the back arrow can be tapped. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumPageGoesBackWhileAStoryPlays() throws Exception {
        Bundle args = new Bundle();
        args.putSerializable("AlbumBean", album());
        ActivityController<BasePageFragActivity> page = Robolectric.buildActivity(BasePageFragActivity.class,
                new Intent().putExtra("BUNDLE_KEY_NAME", "storyalbum").putExtra("BUNDLE_KEY_ARGS", args)).setup();
        shadowOf(Looper.getMainLooper()).idle(); // the page is bound to the player as it shows
        page.pause().stop();
        // a story of the album plays, and the user goes back to the album
        StoryScreensTest.backWhileTheFoxPlays(page, activity -> activity.findViewById(R.id.iv_set));
        BasePageFragActivity activity = page.get();
        Finger.tap(activity.findViewById(R.id.iv_nav_left));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pastStories() {
        BasePageFragActivity activity = open("paststory", new Bundle());
        assertEquals(activity.getString(R.string.story_past_list_title), title(activity));
        Finger.tap(activity.findViewById(R.id.tv_subscribe));
        assertEquals(ScheduleSetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Before the day's story has come, its 播放 and 发送到手表 do nothing yet: the page stays. */
    @Test
    public void pastStoriesPlayAndSendWaitForTheDaysStory() {
        BasePageFragActivity activity = open("paststory", new Bundle());
        Finger.tap(activity.findViewById(R.id.today_play));
        Finger.tap(activity.findViewById(R.id.today_send_iv));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sleepStories() {
        Bundle args = new Bundle();
        args.putInt("sleepstorytype", 0);
        keepVoices();
        assertEquals("经典睡前故事", title(open("sleepstory", args)));
    }

    @Test
    public void voiceList() {
        keepVoices();
        BasePageFragActivity activity = open("voicechangelist", new Bundle());
        assertEquals("声音库", title(activity));
        Finger.tap(activity.findViewById(R.id.iv_right));
        assertEquals("voicechangerpreview", shadowOf(activity).getNextStartedActivity().getStringExtra("BUNDLE_KEY_NAME"));
    }

    @Test
    public void voiceEditName() {
        assertEquals("编辑声音名称", title(open("voicechangeeditname", voiceArgs())));
    }


    @Test
    public void voicePreview() {
        assertEquals("声音录制", title(open("voicechangerpreview", new Bundle())));
    }
}
