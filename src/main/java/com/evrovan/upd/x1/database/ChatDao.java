/*
 * Reads and writes chat messages in the chat_info table and the conversation rows in the session
 * table, mostly filtered by the logged-in user id. A single lazily created instance reuses the
 * writable database inherited from BaseDao, and every data method first checks that this handle is
 * non-null and open, otherwise returning null, false or nothing. Rows are turned into ChatMsgBean
 * objects through its cursor constructor and written back as a 38-value positional array from
 * toArray, so the array order must match the table columns. Most deletions clear the session row
 * first and then the matching messages.
 */
package com.evrovan.upd.x1.database;

import android.database.Cursor;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatDao extends BaseDao {

    /**
     * Shared instance, built on the first getInstance call.
     */
    private static ChatDao mInstance;

    private ChatDao() {

    }

    /**
     * The database handle is fetched once, when this instance is constructed, and reused by every
     * later call.
     */
    public static ChatDao getInstance() {
        if (mInstance == null) {
            mInstance = new ChatDao();
        }
        return mInstance;
    }

    /**
     * get chat data from local
     *
     * @param type 1 also matches the family id and chat styles 0 and 1, otherwise the given chat style
     */

    public List<ChatMsgBean> getChatDataById(String chatId, int type, String loginuserid) {
        // Stays null rather than empty when the database is closed or no row matches, so callers
        // must check for null.
        List<ChatMsgBean> beans = null;
        if (db == null || !db.isOpen()) {
            return beans;
        }
        Cursor cursor = null;
        // For any other type, e.g. 2, the else branch binds "2" as chatStyle, so only rows of that
        // style where chatId is sender or receiver are returned, oldest insertstamp first.
        if (type == 1) {
            cursor = db.rawQuery("select * from chat_info where (userid = ? or to_id = ? or familyid = ?) and (chatStyle = '0' or chatStyle = '1') and loginuserid=? order by insertstamp", new String[]{
                    chatId, chatId, chatId, loginuserid
            });
        } else {
            cursor = db.rawQuery("select * from chat_info where (userid = ? or to_id = ?) and chatStyle = ? and loginuserid=? order by insertstamp", new String[]{
                    chatId, chatId, "" + type, loginuserid
            });
        }

        // The list is only allocated when the cursor has rows, which is why an empty result comes
        // back as null.
        if (cursor != null && cursor.getCount() > 0) {
            beans = new ArrayList<ChatMsgBean>();
            while (cursor.moveToNext()) {
                beans.add(new ChatMsgBean(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return beans;
    }

    /**
     * check chat data if exist
     */
    public boolean hasChatId(String chatId) {
        if (db == null || !db.isOpen()) {
            return false;
        }
        // Matches the message's own chatid with no login user filter, so a row saved under any
        // account counts as existing.
        Cursor cursor = db.rawQuery("select * from chat_info where chatid = ?", new String[]{
                chatId
        });
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    /**
     * delete chat data by id or type
     */
    public void deleteHistory(String chatId, int chatType, String loginuserid) {
        if (db == null || !db.isOpen()) {
            return;
        }
        // The conversation's session row is removed before its messages.
        db.execSQL("delete from session where chat_id = ? and type = ? and loginuserid=?", new String[]{chatId, "" + chatType, loginuserid});
        // Rows with chattype 3 are kept here; clearChat runs the same deletes without that
        // exclusion.
        db.execSQL("delete from chat_info where chatStyle = ? and ( userid = ? or to_id = ?) and chattype <> ? and loginuserid=?", new String[]{
                "" + chatType, chatId, chatId, "3", loginuserid
        });
    }

    /**
     * Same as deleteHistory, but every message of the conversation goes, chattype 3 rows included.
     */
    public void clearChat(String chatId, int chatType, String loginuserid) {
        if (db == null || !db.isOpen()) {
            return;
        }
        db.execSQL("delete from session where chat_id = ? and type = ? and loginuserid=?", new String[]{chatId, "" + chatType, loginuserid});
        db.execSQL("delete from chat_info where chatStyle = ? and ( userid = ? or to_id = ?) and loginuserid=?", new String[]{
                "" + chatType, chatId, chatId, loginuserid
        });
    }

    /**
     * delete chat data by id, optionally updating or deleting its session
     */
    public void deleteById(String chatid, String chat_id, int type, String loginUserId, boolean ifUpdateSession, ChatMsgBean tipBean) {
        if (db == null || !db.isOpen()) {
            return;
        }

        // The message is removed by its own chatid regardless of login user; the session row is
        // only touched when ifUpdateSession is true.
        db.execSQL("delete from chat_info where chatid = ?", new String[]{chatid});
        if (!ifUpdateSession) {
            return;
        }

        // With tipBean the session row is rewritten to show that message as the latest one;
        // without it the session row is deleted.
        if (tipBean != null) {
            SessionBean bean = new SessionBean();
            bean.fromid = tipBean.getUserid();
            bean.chat_id = chat_id;
            // Send flag 1 takes the server stamp as the session time, any other flag the local
            // insert stamp.
            if (tipBean.getChatsendflag() == 1) {
                bean.stamp = tipBean.getServicestamp();
            } else {
                bean.stamp = tipBean.getInsertstamp();
            }

            // Chat types 1, 111, 1111 and 111111 produce a bracketed label from string resources,
            // 11 copies the message text, and any other type leaves content at the SessionBean
            // default.
            if (tipBean.getChattype() == 1) {
                bean.content = "[" + AppContext.getContext().getString(R.string.tv_msg_voice) + "]";
            } else if (tipBean.getChattype() == 11) {
                bean.content = tipBean.getContent();
            } else if (tipBean.getChattype() == 111) {
                bean.content = "[" + AppContext.getContext().getString(R.string.tv_msg_pic) + "]";
            } else if (tipBean.getChattype() == 1111) {
                bean.content = "[" + AppContext.getContext().getString(R.string.tv_msg_emotion) + "]";
            } else if (tipBean.getChattype() == 111111) {
                bean.content = "[" + AppContext.getContext().getString(R.string.tv_msg_video) + "]";
            }

            bean.type = tipBean.getChatStyle();
            bean.sendstate = tipBean.getChatsendflag();
            // Filters by chat_id and type only, not by login user, and the type comes from
            // tipBean's chat style rather than the type argument.
            db.execSQL("update session set fromid=?,stamp=?,content=?,sendstate=? where chat_id =? and type = ?", new String[]{
                    bean.fromid, "" + bean.stamp, bean.content, "" + bean.sendstate, bean.chat_id, "" + bean.type
            });
        } else {
            db.execSQL("delete from session where chat_id = ? and type = ? and loginuserid=?", new String[]{chat_id, "" + type, loginUserId});
        }
    }

    /**
     * insert chat data to chat_info
     *
     * @param bean
     */
    public void replaceChat(ChatMsgBean bean) {
        if (db == null || !db.isOpen()) {
            return;
        }
        // Replace into removes any row conflicting on a unique or primary key and inserts this
        // one; toArray must yield exactly 38 values in column order.
        db.execSQL("replace into chat_info values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", bean.toArray());
    }

    /**
     * update chat table if send to server flag
     *
     * @param chatId
     * @param flag
     */
    public void updateByAck(String chatId, String chatUrl, int flag) {
        if (db == null || !db.isOpen()) {
            return;
        }
        // With an empty chatUrl only the send flag changes and the stored chaturl is left as it
        // was.
        if (Utils.isEmpty(chatUrl)) {
            db.execSQL("update chat_info set chatsendflag=? where chatid=?", new String[]{"" + flag, chatId});
        } else {
            db.execSQL("update chat_info set chatsendflag=? , chaturl=? where chatid=?", new String[]{"" + flag, chatUrl, chatId});
        }
    }

    public boolean hasSingleChatHistory() {
        LocalVariable inst = LocalVariable.getInstance();
        if (db == null || !db.isOpen()) {
            return false;
        }
        // True if any style 2 message involves the local user, or if any style 4 message exists at
        // all; neither branch filters by login user.
        Cursor cursor = db.rawQuery("select * from chat_info where (chatStyle = ? and ( userid = ? or to_id = ?)) or chatStyle = ?", new String[]{
                "2", inst.getLocalUserId(), inst.getLocalUserId(), "4"
        });
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    public void deleteAllHistory(String loginUserId) {
        if (db == null || !db.isOpen()) {
            return;
        }

        // Session rows first, then messages, both limited to this login user.
        db.execSQL("delete from session where loginuserid=?", new String[]{loginUserId});
        db.execSQL("delete from chat_info where loginuserid=?", new String[]{loginUserId});
    }

    public List<ChatMsgBean> haveT2ChatData(String loginuserid) {

        List<ChatMsgBean> beans = null;
        if (db == null || !db.isOpen()) {
            return beans;
        }
        Cursor cursor = null;
        // Returns this user's style 0 messages in cursor order with no sort, or null when there
        // are none.
        cursor = db.rawQuery("select * from chat_info where chatStyle=? and loginuserid=?",
                new String[]{"0", loginuserid});

        if (cursor != null && cursor.getCount() > 0) {
            beans = new ArrayList<ChatMsgBean>();
            while (cursor.moveToNext()) {
                beans.add(new ChatMsgBean(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return beans;
    }


    public void delCustomChatData() {
        if (db == null || !db.isOpen()) {
            return;
        }
        // Both deletes take the custom group chat type value and the local user id from
        // LocalVariable, so the method needs no arguments.
        db.execSQL("delete from session where type = ? and loginuserid=?", new String[]{Constants.ChatType.CUSTOMGROUPCHAT.getValue() + "", LocalVariable.getInstance().getLocalUserId()});
        db.execSQL("delete from chat_info where chatStyle = ? and loginuserid=?", new String[]{Constants.ChatType.CUSTOMGROUPCHAT.getValue() + "", LocalVariable.getInstance().getLocalUserId()});

    }
}
