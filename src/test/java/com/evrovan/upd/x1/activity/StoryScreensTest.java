package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.bean.AlbumBean;
import com.evrovan.upd.x1.bean.TrackBean;
import com.evrovan.upd.x1.bean.VoicesItem;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Function;
import com.evrovan.upd.x1.host.Finger;

/** The story screens: the story home (StoryActivity), the daily stories, a story playing, the story
 * settings, and the help pages (HowDownAppActivity). */
@RunWith(RobolectricTestRunner.class)
public class StoryScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        Family.startApp();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString();
    }

    @Test
    public void storyHomeShowsItsThreePages() {
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("故事", title(activity));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(activity.findViewById(R.id.tv_nav_all).isEnabled());
        assertTrue(activity.findViewById(R.id.tv_nav_download).isEnabled());
    }

    @Test
    public void storyHomeTabsTurnThePages() {
        StoryActivity activity = Robolectric.buildActivity(StoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(activity.findViewById(R.id.layout_download));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertFalse(activity.findViewById(R.id.tv_nav_download).isEnabled());
    }

    /** The story page's intent that plays the one track of an album (The Fox of Fables). */
    public static Intent playTheFox() {
        AlbumBean album = new AlbumBean();
        album.id = 5;
        album.title = "Fables";
        TrackBean track = new TrackBean();
        track.id = 51;
        track.title = "The Fox";
        track.setPlay_url_64("http://127.0.0.1:1/fox.mp3");
        track.album = album;
        ArrayList<TrackBean> tracks = new ArrayList<>();
        tracks.add(track);
        return new Intent().putExtra("Play", 1).putExtra("TrackList", tracks).putExtra("AlbumBean", album);
    }

    /** The Fox plays while the (stopped) page is away; the user goes back to the page, whose playing icon then shows
     * its picture (Glide's, decoded as on a phone). */
    public static void backWhileTheFoxPlays(ActivityController<?> page, Function<Activity, ImageView> icon)
            throws InterruptedException {
        Robolectric.buildActivity(StoryDetailActivity.class, playTheFox()).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.restart().start().resume();
        ImageView playing = icon.apply(page.get());
        for (int i = 0; i < 50 && !(playing.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storyPlaysTheGivenTrackInTheMusicService() {
        StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, playTheFox()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the music service's binder, as the screen received it when it bound the service
        MusicService.MusicBinder binder = ReflectionHelpers.getField(activity, "musicBinder");
        assertEquals(1, binder.getMusicList().size());
        assertEquals(51, binder.getCurrentMusicId());
    }

    /** With the magic voice Mum chosen for The Fox, the user taps next and then the original sound: The Hare's own sound plays. */
    @Test
    public void theOriginalSoundAfterNextPlaysTheNextTrack() {
        LocalVariable.getInstance().saveVoiceChangeInfo("{\"max_voice_number\":3,\"voices\":[{\"voice_id\":1,\"name\":\"Mum\",\"finish\":1}]}");
        Intent intent = playTheFox();
        ((AlbumBean) intent.getSerializableExtra("AlbumBean")).album_type = 1;
        TrackBean hare = new TrackBean();
        hare.id = 52;
        hare.setPlay_url_64("http://127.0.0.1:1/hare.mp3");
        ((ArrayList<TrackBean>) intent.getSerializableExtra("TrackList")).add(hare);
        VoicesItem mum = new VoicesItem();
        mum.setVoice_id(1L);
        StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, intent.putExtra("VoiceItem", mum)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Finger.scrollTo(activity.findViewById(R.id.iv_next));
        Finger.tap(activity.findViewById(R.id.iv_next));
        Finger.scrollTo(activity.findViewById(R.id.ll_magic_header));
        Finger.tap(((ViewGroup) activity.findViewById(R.id.ll_magic_header)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MusicService.MusicBinder binder = ReflectionHelpers.getField(activity, "musicBinder");
        assertEquals("http://127.0.0.1:1/hare.mp3", binder.getMusicList().get(binder.getCurrentMusic()).getPlay_url_64());
    }

    /** A story opened by its id alone (as a story in the baby's news opens it), of an album with voices: after it has
     * played 4 s, the original-sound entry plays it again from its start. */
    @Test
    public void theOriginalSoundOfAStoryOpenedByIdPlaysIt() throws Exception {
        LocalVariable.getInstance().saveVoiceChangeInfo("{\"max_voice_number\":3,\"voices\":[]}"); // as the home keeps it (voicechanger/get.do)
        Host.answer(data.getRoot(), "story2/track.do", "{\"code\":200,\"data\":{\"id\":5101,\"title\":\"狐狸和葡萄\",\"duration\":10,"
                + "\"play_url_64\":\"http://127.0.0.1:58080/story2/story.wav\",\"album\":{\"id\":501,\"album_type\":1}}}");
        Process server = Host.startServer(data.getRoot());
        try {
            StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class,
                    new Intent().putExtra("trackId", 5101)).setup().get();
            ViewGroup voices = activity.findViewById(R.id.ll_magic_header);
            Host.sent(data.getRoot(), "/story2/track.do");
            for (int i = 0; i < 50 && voices.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            Finger.scrollTo(voices);
            Finger.tap(voices.getChildAt(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("00:01", ((TextView) activity.findViewById(R.id.tv_time_elapsed)).getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** With as many voices as the most allowed (one of one), the story page still shows its track's title. */
    @Test
    public void aFullVoiceListStillShowsTheTitle() {
        LocalVariable.getInstance().saveVoiceChangeInfo("{\"max_voice_number\":1,\"voices\":[{\"voice_id\":1,\"name\":\"Mum\",\"finish\":1}]}");
        Intent intent = playTheFox();
        ((AlbumBean) intent.getSerializableExtra("AlbumBean")).album_type = 1;
        StoryDetailActivity activity = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Fox", title(activity));
    }

    /** In single-loop mode the user goes on to The Hare, the last track, picks the voice Mum (its sound from the
     * stand-in server) and taps next: Mum goes on playing. */
    @Test
    public void nextOnTheLastTrackWithAVoiceKeepsItPlaying() throws Exception {
        LocalVariable.getInstance().saveVoiceChangeInfo("{\"max_voice_number\":3,\"voices\":[{\"voice_id\":1,\"name\":\"Mum\",\"finish\":1}]}");
        Host.answer(data.getRoot(), "voicechanger/tts.do", "{\"code\":200,\"data\":{\"voice_url\":\"http://127.0.0.1:58080/mum.mp3\"}}");
        Host.answer(data.getRoot(), "mum.mp3", "Mum's sound");
        Intent intent = playTheFox();
        AlbumBean album = (AlbumBean) intent.getSerializableExtra("AlbumBean");
        album.album_type = 1;
        TrackBean hare = new TrackBean();
        hare.id = 52;
        hare.setPlay_url_64("http://127.0.0.1:1/hare.mp3");
        hare.album = album;
        ((ArrayList<TrackBean>) intent.getSerializableExtra("TrackList")).add(hare);
        Process server = Host.startServer(data.getRoot());
        ActivityController<StoryDetailActivity> page = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup();
        try {
            StoryDetailActivity activity = page.get();
            shadowOf(Looper.getMainLooper()).idle();
            Finger.scrollTo(activity.findViewById(R.id.iv_mode));
            Finger.tap(activity.findViewById(R.id.iv_mode));
            Finger.tap(activity.findViewById(R.id.iv_next));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewGroup voices = activity.findViewById(R.id.ll_magic_header);
            Finger.scrollTo(voices);
            Finger.tap(voices.getChildAt(1));
            MusicService.MusicBinder binder = ReflectionHelpers.getField(activity, "musicBinder");
            for (int i = 0; i < 50 && !binder.isPlaying(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Finger.scrollTo(activity.findViewById(R.id.iv_next));
            Finger.tap(activity.findViewById(R.id.iv_next));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(binder.isPlaying());
        } finally {
            page.pause().stop().destroy();
            server.destroy();
            server.waitFor();
        }
    }

    /** The voice Mum's sound is at an address where nothing answers: once its download fails, the story page stops
     * loading and start can be tapped again. */
    @Test
    public void aVoiceThatFailsToDownloadStopsTheLoading() throws Exception {
        LocalVariable.getInstance().saveVoiceChangeInfo("{\"max_voice_number\":3,\"voices\":[{\"voice_id\":1,\"name\":\"Mum\",\"finish\":1}]}");
        Host.answer(data.getRoot(), "voicechanger/tts.do", "{\"code\":200,\"data\":{\"voice_url\":\"http://127.0.0.1:1/mum.mp3\"}}");
        Intent intent = playTheFox();
        ((AlbumBean) intent.getSerializableExtra("AlbumBean")).album_type = 1;
        Process server = Host.startServer(data.getRoot());
        ActivityController<StoryDetailActivity> page = Robolectric.buildActivity(StoryDetailActivity.class, intent).setup();
        try {
            StoryDetailActivity activity = page.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ViewGroup voices = activity.findViewById(R.id.ll_magic_header);
            Finger.scrollTo(voices);
            Finger.tap(voices.getChildAt(1));
            View loading = activity.findViewById(R.id.view_loading);
            for (int i = 0; i < 50 && loading.getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(View.GONE, loading.getVisibility());
            assertTrue(activity.findViewById(R.id.iv_start).isEnabled());
        } finally {
            page.pause().stop().destroy();
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void everydayStoryOpensTheScheduleOfWatchesThatTakeStories() {
        Constants.aui.deviceBeans.get(0).stoyscheme = 1;
        EverydayStoryActivity activity = Robolectric.buildActivity(EverydayStoryActivity.class).setup().get();
        assertEquals(activity.getString(R.string.everyday_story), title(activity));

        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScheduleSetActivity.class.getName(), schedule.getComponent().getClassName());
        ArrayList<?> members = (ArrayList<?>) schedule.getSerializableExtra("members");
        assertEquals(1, members.size());
    }

    @Test
    public void turningDailyStoriesOffAsksFirst() {
        StorySetActivity activity = Robolectric.buildActivity(StorySetActivity.class,
                new Intent().putExtra("user_id", Family.CHILD).putExtra("Open", 1)).setup().get();
        assertEquals("设置", title(activity));
        Finger.tap(activity.findViewById(R.id.iv_switch));
        TextView question = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.content);
        assertEquals("关闭后，糖猫手表将不再自动更新每日故事，是否继续？", question.getText().toString());
    }

    @Test
    public void helpPageLoadsItsAddressAndDialsTelLinks() {
        Intent intent = new Intent().putExtra("title", "Help").putExtra("url", "http://127.0.0.1:1/help.html")
                .putExtra("source", HowDownAppActivity.PASSWORD);
        HowDownAppActivity activity = Robolectric.buildActivity(HowDownAppActivity.class, intent).setup().get();
        assertEquals("Help", title(activity));
        WebView web = ReflectionHelpers.getField(activity, "webView");
        assertEquals("http://127.0.0.1:1/help.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }
}
