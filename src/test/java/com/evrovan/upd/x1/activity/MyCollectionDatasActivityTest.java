package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.ChatFavorM1Bean;
import com.evrovan.upd.x1.database.CollectDao;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.VerifyUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionDatasActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** With nothing collected the empty notice shows and the menu button does nothing. */
    @Test
    public void withNoCollectionsShowsTheEmptyNotice() {
        Host.start();
        MyCollectionDatasActivity activity = Robolectric.buildActivity(MyCollectionDatasActivity.class).setup().get();
        assertEquals(activity.getString(R.string.mycollec),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nulllayout).getVisibility());
        assertFalse(activity.findViewById(R.id.activity_base_title_right_iv).isClickable());
    }

    /** A collected voice of 3 s shows its length in its row. */
    @Test
    public void shortVoiceShowsItsLength() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "10001");
        ChatFavorM1Bean voice = new ChatFavorM1Bean();
        voice.chatid = "f3";
        voice.userId = 10001;
        voice.type = 1;
        voice.voiceLength = 3;
        voice.postflag = 1;
        CollectDao.getInstance().replace(voice);
        MyCollectionDatasActivity activity = Robolectric.buildActivity(MyCollectionDatasActivity.class).setup().get();
        TextView length = Finger.showing(activity.findViewById(R.id.listview), "3");
        int room = length.getWidth() - length.getTotalPaddingLeft() - length.getTotalPaddingRight();
        assertTrue(room + " px", room >= length.getPaint().measureText("3"));
    }

    /** Opens the collections with a voice of 3 s and, below it (collected before it), a text 明天带伞. */
    private static MyCollectionDatasActivity openWithATextAndAVoice() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "10001");
        for (int type : new int[]{3, 1}) {
            ChatFavorM1Bean favor = new ChatFavorM1Bean();
            favor.chatid = "f" + type;
            favor.id = type;
            favor.userId = 10001;
            favor.type = type;
            favor.voiceLength = 3;
            favor.createdAt = type == 1 ? 1 : 0;
            favor.favorUrl = type == 3 ? VerifyUtil.encrypFavor("明天带伞") : "http://127.0.0.1/f1.amr";
            favor.postflag = 1;
            CollectDao.getInstance().replace(favor);
        }
        return Robolectric.buildActivity(MyCollectionDatasActivity.class).setup().get();
    }

    /** A long press on a text offers copy and delete (copy puts it on the clipboard); on a voice, delete and share. */
    @Test
    public void aLongPressOffersEachKindItsActions() {
        MyCollectionDatasActivity activity = openWithATextAndAVoice();
        View list = activity.findViewById(R.id.listview);
        Finger.press(Finger.showing(list, "明天带伞"));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNull(Finger.showing(sheet, "分享"));
        Finger.tap(sheet, "复制");
        assertEquals("明天带伞", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        Finger.press(((View) Finger.showing(list, "3").getParent()).findViewById(R.id.tv_username));
        sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNull(Finger.showing(sheet, "复制"));
        assertNotNull(Finger.showing(sheet, "删除"));
        Finger.tap(sheet, "分享");
        assertEquals(ShareVoicePreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** After the voice above it is deleted from its sheet, a long press on the text still offers copy. */
    @Test
    public void aTextOffersCopyAfterTheVoiceAboveWasDeleted() {
        MyCollectionDatasActivity activity = openWithATextAndAVoice();
        View list = activity.findViewById(R.id.listview);
        Finger.press(((View) Finger.showing(list, "3").getParent()).findViewById(R.id.tv_username));
        Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        Finger.press(Finger.showing(list, "明天带伞"));
        Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制");
        assertEquals("明天带伞", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    /** In the edit mode, after a ticked text is deleted, a voice ticked alone is shared. */
    @Test
    public void aVoiceIsSharedAfterATickedTextWasDeleted() {
        MyCollectionDatasActivity activity = openWithATextAndAVoice();
        View list = activity.findViewById(R.id.listview);
        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        Finger.tap(Finger.showing(list, "明天带伞"));
        Finger.tap(activity.findViewById(R.id.delbtn));
        Finger.tap(activity.findViewById(R.id.activity_base_title_right_iv));
        Finger.tap(((View) Finger.showing(list, "3").getParent()).findViewById(R.id.tv_username));
        Finger.tap(activity.findViewById(R.id.sharebtn));
        assertEquals(ShareVoicePreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sharing from its sheet a voice whose sound the phone has kept hands that kept file to the share preview. */
    @Test
    public void sharingAKeptVoiceHandsOnItsFile() throws Exception {
        MyCollectionDatasActivity activity = openWithATextAndAVoice();
        String kept = Constants.SAVECHATPATH + "/FAVORATE/0_1" + Constants.recorder_extension;
        new File(kept).getParentFile().mkdirs();
        new File(kept).createNewFile();
        Finger.press(((View) Finger.showing(activity.findViewById(R.id.listview), "3").getParent()).findViewById(R.id.tv_username));
        Finger.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享");
        List<?> chosen = (List<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("choicelist");
        assertEquals(kept, ((ChatMsgBean) chosen.get(0)).getContent());
    }

    /** The server's answer holding the collected texts from..to (收藏1, 收藏2, ...). */
    private static String texts(int from, int to) {
        StringBuilder favors = new StringBuilder();
        for (int i = from; i <= to; i++) {
            favors.append(i > from ? "," : "").append("{\"chatid\":\"f").append(i).append("\",\"id\":").append(i)
                    .append(",\"userId\":10002,\"type\":3,\"postflag\":1,\"favorUrl\":\"").append(VerifyUtil.encrypFavor("收藏" + i)).append("\"}");
        }
        return "{\"code\":200,\"data\":{\"favors\":[" + favors + "]}}";
    }

    /** The user scrolls down to the second page (收藏11), leaves the screen and comes back: the list is the first page
     * again, each collection once. */
    @Test
    public void comingBackAfterTheNextPageShowsEachCollectionOnce() throws Exception {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "10002"); // a user of their own: the collections kept on the phone are the other cases'
        Host.answer(data.getRoot(), "favor/e1/list.do", texts(1, 10));
        Process server = Host.startServer(data.getRoot());
        try {
            ActivityController<MyCollectionDatasActivity> screen = Robolectric.buildActivity(MyCollectionDatasActivity.class).setup();
            ListView list = screen.get().findViewById(R.id.listview);
            assertNotNull(Finger.showingSoon(list, "收藏1"));
            Host.answer(data.getRoot(), "favor/e1/list.do", texts(11, 11));
            for (int i = 0; i < 20 && Finger.showing(list, "收藏11") == null; i++) {
                Finger.swipe(list);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list asks for the next page 1 s after its end shows
                Thread.sleep(200);
            }
            assertNotNull(Finger.showing(list, "收藏11"));
            Host.answer(data.getRoot(), "favor/e1/list.do", texts(1, 10)); // the first page again, whatever page is asked
            screen.pause().stop().restart().start().resume();
            int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
            for (int i = 0; i < 50 && rows == 11; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
            }
            assertEquals(10, rows);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The next page's request fails (the server is down): the footer stops loading, and the next load-more asks for
     * that page again and shows it. */
    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        Host.start();
        LocalVariable.getInstance().saveStrSP("userid", "10002");
        Host.answer(data.getRoot(), "favor/e1/list.do", texts(1, 10));
        Process server = Host.startServer(data.getRoot());
        try {
            ListView list = Robolectric.buildActivity(MyCollectionDatasActivity.class).setup().get().findViewById(R.id.listview);
            assertNotNull(Finger.showingSoon(list, "收藏1"));
            server.destroy();
            server.waitFor();
            TextView footer = null;
            for (int i = 0; i < 20 && footer == null; i++) {
                Finger.swipe(list);
                footer = Finger.showing(list, "加载中...");
            }
            for (int i = 0; i < 50 && !list.getContext().getString(R.string.netfail).equals(ShadowToast.getTextOfLatestToast()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the request goes 1 s after the end shows
                Thread.sleep(100);
            }
            assertEquals("加载更多", footer.getText().toString());
            Files.delete(new File(data.getRoot(), "requests.log").toPath());
            Host.answer(data.getRoot(), "favor/e1/list.do", texts(11, 11));
            server = Host.startServer(data.getRoot());
            list.setSelection(0); // the user scrolls back up, then down to the end again
            for (int i = 0; i < 20 && Finger.showing(list, "收藏11") == null; i++) {
                Finger.swipe(list);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(200);
            }
            String asked = Host.sent(data.getRoot(), "/favor/e1/list.do");
            assertTrue(asked, asked.contains("&page=1&"));
            assertNotNull(Finger.showing(list, "收藏11"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
