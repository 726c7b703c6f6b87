package com.evrovan.upd.x1.bean;

import android.database.Cursor;

import com.evrovan.upd.x1.utils.CursorUtils;

import java.io.Serializable;

/**
 * 一条收藏，本地存于chat_collect
 */
public class ChatFavorM1Bean implements Serializable {

    public String chatid;
    public long id;
    public long userId;
    public long fromId;
    public String fromName;
    public String fromHead;
    public String tag;
    public String favorUrl;
    public int type;
    public int voiceLength;
    public long createdAt;
    public int postflag;
    public String localUrlForVoice;
    private transient boolean check;
    private transient boolean playing;

    public ChatFavorM1Bean() {
    }

    public ChatFavorM1Bean(Cursor cursor) {
        CursorUtils cu = new CursorUtils(cursor);
        this.chatid = cu.getString("chatid");
        this.id = cu.getLong("id");
        this.userId = cu.getLong("userId");
        this.fromId = cu.getLong("fromId");
        this.fromName = cu.getString("fromName");
        this.fromHead = cu.getString("fromHead");
        this.tag = cu.getString("tag");
        this.favorUrl = cu.getString("favorUrl");
        this.type = cu.getInt("type");
        this.voiceLength = cu.getInt("voiceLength");
        this.createdAt = cu.getLong("createdAt");
        this.postflag = cu.getInt("postflag");
        this.localUrlForVoice = cu.getString("localUrlForVoice");
    }

    /**
     * chat_collect的一行，顺序同建表的列
     */
    public Object[] toArray() {
        return new Object[]{chatid, id, userId, fromId, fromName, fromHead, tag, favorUrl, type,
                voiceLength, createdAt, postflag, localUrlForVoice};
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public long getId() {
        return id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromHead() {
        return fromHead;
    }

    public void setFromHead(String fromHead) {
        this.fromHead = fromHead;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFavorUrl() {
        return favorUrl;
    }

    public void setFavorUrl(String favorUrl) {
        this.favorUrl = favorUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getPostflag() {
        return postflag;
    }

    public void setPostflag(int postflag) {
        this.postflag = postflag;
    }

    public String getLocalUrlForVoice() {
        return localUrlForVoice;
    }

    public void setLocalUrlForVoice(String localUrlForVoice) {
        this.localUrlForVoice = localUrlForVoice;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
