package com.evrovan.upd.x1.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.ContactBean;
import com.evrovan.upd.x1.bean.FenceBean;
import com.evrovan.upd.x1.bean.SMSBoxBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.host.Host;
import com.bumptech.glide.request.target.ViewTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Rows the screens write through the app's DAOs (x1.db made by DBHelper), read back as the screens read them. */
@RunWith(RobolectricTestRunner.class)
public class DaoRowsTest {

    private Application app;

    /** Glide's ViewTarget.setTagId in AppContext.onCreate may run once a JVM: its static state is cleared
     * first, so each test creates the app as a phone does. The DAOs are singletons of the JVM: each test
     * clears the rows it reads. */
    @Before
    public void startApp() throws IOException {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        Host.useServer("127.0.0.1");   // what the app sends at start stays on this machine
        app = Host.start();
    }

    private static SessionBean session(String chatId, int type, String user, int unread, String content) {
        SessionBean bean = new SessionBean();
        bean.chat_id = chatId;
        bean.type = type;
        bean.loginuserid = user;
        bean.unreadnum = unread;
        bean.content = content;
        return bean;
    }

    /** Chat list: one session a (chat, type, user), unread counts summed per user and cleared per chat. */
    @Test
    public void sessionsAreKeyedByChatTypeAndUserWithUnreadCounts() {
        SessionDao dao = SessionDao.getInstance();
        dao.deleteAll("u1");
        dao.deleteAll("u2");
        dao.replace(session("c1", 1, "u1", 3, "old"));
        dao.replace(session("c1", 1, "u1", 4, "new"));   // same key: overwrites
        dao.replace(session("c1", 2, "u1", 5, "group"));
        dao.replace(session("c1", 1, "u2", 7, "other user"));

        assertEquals("new", dao.getSession("c1", 1, "u1").content);
        assertEquals(2, dao.getSessions("u1").size());
        assertEquals(9, dao.getUnreadNum("u1"));

        dao.updateUnRead("c1", 1, "u1");
        assertEquals(5, dao.getUnreadNum("u1"));
        assertEquals(7, dao.getUnreadNum("u2"));

        dao.deleteAll("u1");
        assertNull(dao.getSessions("u1"));
        assertEquals(1, dao.getSessions("u2").size());
    }

    private static SMSBoxBean sms(String user, String baby, String content, long stamp) {
        SMSBoxBean bean = new SMSBoxBean();
        bean.user_id = user;
        bean.baby_id = baby;
        bean.content = content;
        bean.stamp = stamp;
        bean.phone = "10086";
        return bean;
    }

    /** SMS box: a watch's messages for one user, oldest first; deleting clears only that pair. */
    @Test
    public void smsBoxListsOneWatchsMessagesOldestFirst() {
        SMSBoxDao dao = SMSBoxDao.getInstance();
        dao.delSMS("b1", "u1");
        dao.delSMS("b2", "u1");
        dao.replace(sms("u1", "b1", "second", 200));
        dao.replace(sms("u1", "b1", "first", 100));
        dao.replace(sms("u1", "b2", "other watch", 150));

        List<SMSBoxBean> list = dao.getSMSList("b1", "u1");
        assertEquals(2, list.size());
        assertEquals("first", list.get(0).content);
        assertEquals(100, list.get(0).stamp);
        assertEquals("10086", list.get(0).phone);
        assertEquals("second", list.get(1).content);

        dao.delSMS("b1", "u1");
        assertNull(dao.getSMSList("b1", "u1"));
        assertEquals(1, dao.getSMSList("b2", "u1").size());
    }

    private static FenceBean fence(int id, String name) {
        FenceBean bean = new FenceBean();
        bean.setId(id);
        bean.setName(name);
        bean.setRange("500");
        return bean;
    }

    /** Fence list: home first, school second, others after, then the empty "add" entry; id 0 is never stored. */
    @Test
    public void fencesListHomeThenSchoolThenOthersThenAnEmptyEntry() {
        String home = app.getString(R.string.tv_fence_home);
        String school = app.getString(R.string.tv_fence_school);
        FenceDao dao = FenceDao.getInstance();
        dao.delete();

        List<FenceBean> empty = dao.getAllFence();
        assertEquals(Arrays.asList(home, school, null), names(empty));

        dao.insert(Arrays.asList(fence(3, "park"), fence(0, "unsaved"), fence(2, school)));
        dao.insert(fence(1, home));
        List<FenceBean> all = dao.getAllFence();
        assertEquals(Arrays.asList(home, school, "park", null), names(all));
        assertEquals(3, all.get(2).getId());
        assertEquals("500", all.get(2).getRange());

        FenceBean park = all.get(2);
        park.setRange("800");
        dao.update(park);
        dao.delete(fence(1, home));
        List<FenceBean> noHome = dao.getAllFence();
        assertEquals(Arrays.asList(home, school, "park", null), names(noHome));
        assertEquals(0, noHome.get(0).getId());   // the placeholder
        assertEquals("800", noHome.get(2).getRange());
    }

    private static ContactBean contact(long id, String name, String phone, int order, String... shortNumbers) {
        ContactBean bean = new ContactBean();
        bean.user_id = id;
        bean.name = name;
        bean.role_name = name;
        bean.phone = phone;
        bean.order = order;
        bean.ext.addAll(Arrays.asList(shortNumbers));
        return bean;
    }

    /** A watch's phone book: listed in the order the parent set, numbers (short ones too) checked for
     * repeats within that watch only. */
    @Test
    public void watchContactsKeepTheirOrderAndNumbersAreCheckedPerWatch() {
        ContactDao dao = ContactDao.getInstance();
        dao.delContactForTimo("w1");
        dao.delContactForTimo("w2");
        dao.replace("w1", Arrays.asList(contact(11, "Dad", "13900000001", 1, "661"),
                contact(12, "Mum", "13900000002", 0, "662", "663")));
        dao.replace("w2", contact(21, "Gran", "13900000003", 0));

        List<ContactBean> book = dao.getContactByTimo("w1");
        assertEquals(2, book.size());
        assertEquals("Mum", book.get(0).name);
        assertEquals(Arrays.asList("662", "663"), book.get(0).ext);
        assertEquals("13900000001", book.get(1).phone);

        dao.updateIdx(Arrays.asList(book.get(1), book.get(0)), "w1");
        assertEquals("Dad", dao.getContactByTimo("w1").get(0).name);

        assertTrue(dao.hasNum("663", "w1"));
        assertTrue(dao.hasPhone("13900000001", "w1", 12));    // taken by another contact
        assertFalse(dao.hasPhone("13900000001", "w1", 11));   // the contact's own number
        assertFalse(dao.hasNum("13900000003", "w1"));         // another watch's
        assertEquals(1, dao.getContactByTimo("w2").size());
    }

    private static ChatMsgBean message(String id, String from, String to, int style, int chattype, long stamp, String user) {
        ChatMsgBean bean = new ChatMsgBean();
        bean.setId(id);
        bean.setUserid(from);
        bean.setToId(to);
        bean.setFamilyid(style == 1 ? to : "");
        bean.setChatStyle(style);
        bean.setChattype(chattype);
        bean.setInsertstamp(stamp);
        bean.setLoginuserid(user);
        bean.setContent("text " + id);
        return bean;
    }

    /** Chat screens: a family chat holds what was said to the family, a single chat both directions,
     * oldest first, for the signed-in user only; deleting history keeps type-3 rows, clearing does not. */
    @Test
    public void chatHistoryIsPerChatAndUserOldestFirst() {
        ChatDao dao = ChatDao.getInstance();
        dao.deleteAllHistory("u1");
        dao.deleteAllHistory("u2");
        dao.replaceChat(message("m2", "30001", "f1", 1, 1, 200, "u1"));
        dao.replaceChat(message("m1", "u1", "f1", 1, 1, 100, "u1"));
        dao.replaceChat(message("s1", "u1", "p9", 2, 1, 150, "u1"));
        dao.replaceChat(message("s2", "p9", "u1", 2, 3, 250, "u1"));
        dao.replaceChat(message("x1", "30001", "f1", 1, 1, 120, "u2"));

        List<ChatMsgBean> family = dao.getChatDataById("f1", 1, "u1");
        assertEquals(2, family.size());
        assertEquals("m1", family.get(0).getId());
        assertEquals("text m2", family.get(1).getContent());
        List<ChatMsgBean> single = dao.getChatDataById("p9", 2, "u1");
        assertEquals(2, single.size());
        assertEquals("s2", single.get(1).getId());
        assertTrue(dao.hasChatId("x1"));

        dao.deleteHistory("p9", 2, "u1");
        assertEquals(1, dao.getChatDataById("p9", 2, "u1").size());   // the type-3 row stays
        dao.clearChat("p9", 2, "u1");
        assertNull(dao.getChatDataById("p9", 2, "u1"));
        assertEquals(1, dao.getChatDataById("f1", 1, "u2").size());
    }

    /** Chat screen: a voice message once played (read) is read again when the chat is reopened. */
    @Test
    public void aReadMessageStaysReadWhenReloaded() {
        ChatDao dao = ChatDao.getInstance();
        dao.deleteAllHistory("u1");
        ChatMsgBean read = message("r1", "30001", "f1", 1, 1, 100, "u1");
        read.setReadflag(true);
        dao.replaceChat(read);
        dao.replaceChat(message("r2", "30001", "f1", 1, 1, 200, "u1"));

        List<ChatMsgBean> family = dao.getChatDataById("f1", 1, "u1");
        assertTrue(family.get(0).isReadflag());
        assertFalse(family.get(1).isReadflag());
    }

    /** An app update from an install of version 27 runs every step of onUpgrade: each column is added once. */
    @Test
    public void updateFromAnOldVersionOpensWithTheNewColumns() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table chat_info (chatid varchar(50) primary key not null,userid varchar(20),content varchar(200))");
        db.execSQL("create table position_info (userid varchar(20) primary key not null,familyid varchar(20))");
        DBHelper.getDbHelper(app).onUpgrade(db, 27, 49);

        db.execSQL("insert into recent (_id,location) values ('r1','home')");
        db.execSQL("insert into feedback_info (id,tuwen_title,pushContentType) values ('f1','t','p')");
        db.execSQL("insert into emotion_info (id_index,static_url) values ('e1','s')");
        db.close();
    }

    private static List<String> names(List<FenceBean> list) {
        String[] out = new String[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).getName();
        }
        return Arrays.asList(out);
    }
}
