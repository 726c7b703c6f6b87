/*
 * Holds one chat session row: the last message's content, type, stamp and send state, plus the
 * unread count and members. It is read from a database row by column name and flattened by
 * toArray. The login user id is filled lazily from LocalVariable when empty, and members is a
 * comma-separated string that getMemberList splits on demand.
 */
package com.evrovan.upd.x1.bean;

import android.database.Cursor;

import com.evrovan.upd.x1.utils.CursorUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SessionBean implements Serializable {
    private static final long serialVersionUID = 1L;
    // 会话标识id
    public String fromid;
    // 来源于什么样的聊天
    public String chat_id;
    // 未读消息数;
    public int unreadnum;
    // 最后一条消息的时间戳
    public long stamp;
    // 最后一条消息的体
    public String content;
    // 最后一条消息的类型
    public Integer type;
    // 0 :已发送 1：发送中 2：发送失败
    public int sendstate;
    // 本地生成数据
    public String name;
    public String photo;
    public String role_name;
    // 登录人id
    public String loginuserid;
    // 对应chat实体中chat_type的值
    public int chattype;
    // 对应chatinfo表ID
    public String chat_data_id;

    // 逗号分隔的成员id
    private String members;

    public int role_type = 0;
    public int authorized = 1;

    public SessionBean() {

    }

    /**
     * name, photo, role_name, role_type and authorized are not read from the row and keep their
     * defaults.
     */
    public SessionBean(Cursor cursor) {
        CursorUtils cursorUtils = new CursorUtils(cursor);
        this.fromid = cursorUtils.getString("fromid");
        this.chat_id = cursorUtils.getString("chat_id");
        this.unreadnum = cursorUtils.getInt("unreadnum");
        this.stamp = cursorUtils.getLong("stamp");
        this.content = cursorUtils.getString("content");
        this.type = cursorUtils.getInt("type");
        this.sendstate = cursorUtils.getInt("sendstate");
        this.members = cursorUtils.getString("members");
        this.loginuserid = cursorUtils.getString("loginuserid");
        this.chattype = cursorUtils.getInt("chattype");
        this.chat_data_id = cursorUtils.getString("chat_data_id");
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    /**
     * Returns null, not an empty list, when Utils.isEmpty reports members empty. For example,
     * "3,7" gives [3, 7], and "3," gives [3] because split drops trailing empty strings.
     */
    public List<String> getMemberList() {
        List<String> memberList = null;
        if (!Utils.isEmpty(members)) {
            memberList = new ArrayList<>();
            String[] userids = members.split(",");
            for (String userid : userids) {
                memberList.add(userid);
            }
        }
        return memberList;
    }

    /**
     * Stores the fallback in the field, so later calls and toArray keep that id even if the local
     * user id changes afterward.
     */
    public String getLoginuserid() {
        if (Utils.isEmpty(loginuserid)) {
            loginuserid = LocalVariable.getInstance().getLocalUserId();
        }
        return loginuserid;
    }

    public void setLoginuserid(String loginuserid) {
        this.loginuserid = loginuserid;
    }

    /**
     * Goes through getLoginuserid so an empty id is filled first. A null members or type becomes
     * the text "null" through concatenation, while fromid, chat_id, content and chat_data_id are
     * passed as they are.
     */
    public String[] toArray() {
        return new String[]{this.fromid, this.chat_id, getLoginuserid(), this.unreadnum + "", this.stamp + "", this.content, type + "",
                sendstate + "", chattype + "", members + "", chat_data_id};
    }
}
