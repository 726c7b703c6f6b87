/*
 * Stores favourited chat messages in the chat_collect table and also reads and clears the
 * chat_collection_info table. A lazily created single instance uses the inherited writable
 * database; methods return false, an empty list or nothing when that handle is null or closed.
 * Rows are located by chatid or, when no chatid is given, by id. A ChatMsgBean is first converted
 * into a ChatFavorM1Bean and then written through a 13-value positional replace, while queryAll
 * reads rows back newest first. Write statements catch exceptions and only log them, so a failed
 * write is silent to callers.
 */
package com.evrovan.upd.x1.database;

import android.database.Cursor;

import com.evrovan.upd.x1.bean.ChatFavorM1Bean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VerifyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectDao extends BaseDao {

    public static final String TAG = "CollectDao";
    /**
     * Shared instance, built on the first getInstance call.
     */
    private static CollectDao mDao;

    private CollectDao() {

    }

    public static CollectDao getInstance() {
        if (mDao == null) {
            mDao = new CollectDao();
        }
        return mDao;
    }

    /**
     * is collected from chat
     *
     * @param tag
     * @return
     */
    public boolean isCollect(String tag) {
        boolean ret = false;
        if (db == null || !db.isOpen()) {
            return ret;
        }
        // Looks up chat_collection_info by tag, not the chat_collect table used by the other
        // lookups.
        Cursor cursor = db.rawQuery("select * from chat_collection_info where tag = ?", new String[]{
                tag
        });
        if (cursor != null && cursor.getCount() > 0) {
            ret = true;
        }
        cursor.close();
        return ret;
    }

    /**
     * is collected from server
     *
     * @param id
     * @param chatId
     * @return
     */
    public boolean isCollectFromServer(long id, String chatId) {
        boolean ret = false;
        if (db == null || !db.isOpen()) {
            return ret;
        }
        // Defaults to lookup by id; a non-empty chatId switches to chatid and id is then ignored.
        // E.g. (42, null) binds "42" against id, while (42, "abc") binds "abc" against chatid.
        String sql = "select * from chat_collect where id = ?";
        String param = "";
        if (!Utils.isEmpty(chatId)) {
            sql = "select * from chat_collect where chatid = ?";
            param = chatId;
        } else {
            param = "" + id;
        }
        Cursor cursor = db.rawQuery(sql, new String[]{
                param
        });
        if (cursor != null && cursor.getCount() > 0) {
            ret = true;
        }
        cursor.close();
        return ret;
    }

    /**
     * replace a collect data built from a chat message
     */
    public void replace(ChatMsgBean chat) {
        ChatFavorM1Bean bean = new ChatFavorM1Bean();
        bean.chatid = chat.getId();
        bean.createdAt = chat.getInsertstamp();
        bean.fromHead = chat.getIcon();
        // Long.valueOf runs outside any try, so a null or non-numeric user id or login user id
        // throws NumberFormatException before anything is written.
        bean.fromId = Long.valueOf(chat.getUserid());
        bean.fromName = chat.getName();
        bean.tag = chat.getTag();

        bean.userId = Long.valueOf(chat.getLoginuserid());
        // Cleared by default so that only voice entries carry a local path.
        bean.localUrlForVoice = "";

        // Chat type 1 keeps the remote url, the local path held in content and the length as
        // favourite type 1; 11 stores encrypted content as type 3; 111 stores encrypted JSON of
        // both image urls as type 2. Other chat types leave favorUrl and type at bean defaults.
        if (chat.getChattype() == 1) {
            bean.favorUrl = chat.getUrl();
            bean.localUrlForVoice = chat.getContent();
            bean.voiceLength = chat.getLength();
            bean.type = 1;
        } else if (chat.getChattype() == 11) {
            bean.favorUrl = VerifyUtil.encrypFavor(chat.getContent());
            bean.type = 3;
        } else if (chat.getChattype() == 111) {
            // If a put fails the stack trace is printed and the partly filled JSON is still
            // encrypted and stored.
            JSONObject object = new JSONObject();
            try {
                object.put("small_url", chat.getSmall_url());
                object.put("large_url", chat.getLarge_url());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bean.favorUrl = VerifyUtil.encrypFavor(object.toString());
            bean.type = 2;
        }

        replace(bean);
    }

    /**
     * replace a collect data to local database
     *
     * @param bean
     */
    public void replace(ChatFavorM1Bean bean) {
        if (db == null || !db.isOpen()) {
            return;
        }
        try {
            // toArray must supply 13 values in chat_collect column order; replace into swaps out
            // any row that conflicts on a unique key.
            db.execSQL("replace into chat_collect values (?,?,?,?,?,?,?,?,?,?,?,?,?)", bean.toArray());
        } catch (Exception e) {
            LogUtil.e(TAG, "replace data --" + e.getMessage(), e);
        }
    }

    /**
     * remove collect data from local database
     *
     * @param chatId
     * @param id
     */
    public void remove(String chatId, long id) {
        if (db == null || !db.isOpen()) {
            return;
        }
        // Same key choice as isCollectFromServer: chatid when non-empty, otherwise id.
        String sql = "delete from chat_collect where id = ?";
        String param = "";
        if (!Utils.isEmpty(chatId)) {
            sql = "delete from chat_collect where chatid = ?";
            param = chatId;
        } else {
            param = "" + id;
        }
        try {
            db.execSQL(sql, new String[]{param});
        } catch (Exception e) {
            LogUtil.e(TAG, "delete data --" + e.getMessage(), e);
        }

    }

    /**
     * update voice url
     *
     * @param chatId
     * @param urlForVoice
     */
    public void updateById(String chatId, String urlForVoice) {
        if (db == null || !db.isOpen()) {
            return;
        }
        try {
            // Only the local voice path changes; a chatid with no row changes nothing.
            db.execSQL("update chat_collect set localUrlForVoice=? where chatid=?", new String[]{urlForVoice, chatId});
        } catch (Exception e) {
            LogUtil.e(TAG, "update data --" + e.getMessage(), e);
        }
    }

    public void updateId(String chatId, int flag, String id) {
        if (db == null || !db.isOpen()) {
            return;
        }
        try {
            // Writes the given id and flag onto the row matched by chatid, so the row keeps its
            // chatid key while its id column is replaced.
            db.execSQL("update chat_collect set id=?, postflag=? where chatid=?", new String[]{id, flag + "", chatId});
        } catch (Exception e) {
            LogUtil.e(TAG, "update data --" + e.getMessage(), e);
        }
    }

    /**
     * query local db to create one page data
     *
     * @param userId
     * @param limit  query limit counts
     * @return
     */
    public List<ChatFavorM1Bean> queryAll(String userId, int limit) {
        List<ChatFavorM1Bean> beans = new ArrayList<ChatFavorM1Bean>();
        if (db == null || !db.isOpen()) {
            return beans;
        }
        // At most limit rows, newest createdAt first; there is no offset, so a larger limit
        // re-reads the newest rows and reaches further back.
        Cursor cursor = db.rawQuery("select * from chat_collect where userid=? order by createdAt desc limit ?", new String[]{userId, limit + ""});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                beans.add(new ChatFavorM1Bean(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return beans;
    }

    /**
     * ************below is old method**************************
     */

    public ArrayList<ChatFavorM1Bean> queryAllOld(String loginuserid) {
        ArrayList<ChatFavorM1Bean> beans = new ArrayList<ChatFavorM1Bean>();
        if (db == null || !db.isOpen()) {
            return beans;
        }
        Cursor cursor = db.rawQuery("select * from chat_collection_info where loginuserid=? ", new String[]{loginuserid});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Maps chat_collection_info columns onto the new bean: servicestamp becomes
                // createdAt, chattype the type, content the favorUrl, chaticon the head, chatname
                // the name and collectionflag the post flag.
                ChatFavorM1Bean bean = new ChatFavorM1Bean();
                bean.setChatid(cursor.getString(cursor.getColumnIndex("chatid")));
                bean.setCreatedAt(cursor.getLong(cursor.getColumnIndex("servicestamp")));
                bean.setType(cursor.getInt(cursor.getColumnIndex("chattype")));
                bean.setFavorUrl(cursor.getString(cursor.getColumnIndex("content")));
                bean.setFromHead(cursor.getString(cursor.getColumnIndex("chaticon")));
                // When Utils.isEmpty reports the id, setFromId is skipped and the bean default
                // stays; a non-numeric id still throws from parseLong.
                String userId = cursor.getString(cursor.getColumnIndex("userid"));
                if (!Utils.isEmpty(userId)) {
                    bean.setFromId(Long.parseLong(userId));
                }
                bean.setFromName(cursor.getString(cursor.getColumnIndex("chatname")));
                bean.setPostflag(cursor.getInt(cursor.getColumnIndex("collectionflag")));
                bean.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                // Same guard for the login user id before it is parsed into userId.
                String loginUserId = cursor.getString(cursor.getColumnIndex("loginuserid"));
                if (!Utils.isEmpty(loginUserId)) {
                    bean.setUserId(Long.parseLong(loginUserId));
                }
                bean.setVoiceLength(cursor.getInt(cursor.getColumnIndex("length")));

                beans.add(bean);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return beans;
    }

    public void delAllOldData(String loginuserid) {
        if (db == null || !db.isOpen()) {
            return;
        }
        try {
            // Clears this login user's rows in chat_collection_info only; chat_collect is left
            // untouched.
            db.execSQL("delete from chat_collection_info where loginuserid=?", new String[]{loginuserid});
        } catch (Exception e) {
            LogUtil.e(TAG, "delete old data --" + e.getMessage(), e);
        }
    }
}
