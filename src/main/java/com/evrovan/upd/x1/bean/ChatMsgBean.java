/*
 * Serializable chat message record that can be filled from a 38-column database cursor and
 * flattened back to a 38-element string array in the same column order. Type, content, image,
 * emotion and video fields travel through those two paths, while display state such as playing,
 * checked, progress and show-time flags is not part of either. Two static helpers convert between
 * local chattype codes such as 1, 11 and 111 and the server codes 1 to 5. Several string getters
 * replace a null field with an empty string and store it, so reading can change the field.
 */
package com.evrovan.upd.x1.bean;

import android.database.Cursor;

import java.io.Serializable;

public class ChatMsgBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String userid;
    private String loginuserid;
    private int length;
    private int chattype;//这个chat type，有有两种，一种origin，一种repaired
    private long insertstamp;
    private long servicestamp;
    private String chat_type;
    private String content_type;
    private String notice_type;
    /**
     * Starts as an empty string, but the cursor constructor and setContent can still set it to
     * null.
     */
    private String content = "";
    private String url;
    private String icon;
    private String name;
    private String date;
    private String time;

    private String ext;
    private String familyid;

    /**
     * Outside the 38 columns that the cursor constructor reads and toArray writes, like
     * uploadResult, tag, offline, poisition, collectionflag and the display flags below, so these
     * keep their defaults after loading from a cursor.
     */
    private String removeUserid;


    private String image_id;
    private String small_url;
    private String large_url;
    /**
     * Width, height and size are plain longs copied from cursor columns 24 to 26; the class does
     * no scaling or checking of them.
     */
    private long width;
    private long height;
    private long image_size;

    private String emotion_id;
    private String emotion_tag;
    private String emotion_url;
    private String toId;

    private String videoId;
    private String videoUrl;
    private String videoCoverUrl;

    private long videoSize;
    private long videoLength;

    private String uploadResult;
    private String tag;
    private int offline;

    private int message_type;

    private int chatsendflag;
    private int poisition;
    /**
     * Defaults to true; toArray writes it as 1 or 0 and the cursor constructor reads it back by
     * comparing the column to 1.
     */
    private boolean isComMeg = true;

    /**
     * toArray writes this as the text true or false, which the cursor constructor accepts through
     * its case-insensitive check.
     */
    private boolean readflag = false;

    private int chatStyle;
    private int collectionflag = 0;//消息面板的收藏按钮状态

    private String image_progress; //图片加载的进度
    private boolean isPlaying = false; //播放中
    private boolean isCheck = false;
    private boolean isShowTime;

    public ChatMsgBean() {
    }

    /**
     * Reads columns by fixed position 0 to 37, not by name, so the query must select them in
     * exactly the order toArray writes them. Fields outside these columns, such as text, tag and
     * offline, keep their declared defaults.
     */
    public ChatMsgBean(Cursor cursor) {
        setId(cursor.getString(0));
        setUserid(cursor.getString(1));
        setLength(cursor.getInt(2));
        setChattype(cursor.getInt(3));
        setInsertstamp(cursor.getLong(4));
        setServicestamp(cursor.getLong(5));
        setLoginuserid(cursor.getString(6));
        setChatsendflag(cursor.getInt(7));
        setUrl(cursor.getString(8));
        setIcon(cursor.getString(9));
        setName(cursor.getString(10));
        setDate(cursor.getString(11));
        setTime(cursor.getString(12));
        setChat_type(cursor.getString(13));
        setContent_type(cursor.getString(14));
        setNotice_type(cursor.getString(15));
        // Only the value 1 or the text true counts as true. Any other value gives false.
        setReadflag("1".equals(cursor.getString(16)) || "true".equalsIgnoreCase(cursor.getString(16)));
        // Only the integer 1 sets the flag; 0 or any other number clears it.
        setComMeg(cursor.getInt(17) == 1);
        setFamilyid(cursor.getString(18));
        setContent(cursor.getString(19));
        setExt(cursor.getString(20));

        setImage_id(cursor.getString(21));
        setSmall_url(cursor.getString(22));
        setLarge_url(cursor.getString(23));
        setWidth(cursor.getLong(24));
        setHeight(cursor.getLong(25));
        setImage_size(cursor.getLong(26));

        setEmotion_id(cursor.getString(27));
        setEmotion_tag(cursor.getString(28));
        setEmotion_url(cursor.getString(29));

        setToId(cursor.getString(30));
        setChatStyle(cursor.getInt(31));

        setVideoId(cursor.getString(32));
        setVideoUrl(cursor.getString(33));
        setVideoCoverUrl(cursor.getString(34));
        // Both video values are read with getInt and then widened by the long setters.
        setVideoSize(cursor.getInt(35));
        setVideoLength(cursor.getInt(36));

        setMessage_type(cursor.getInt(37));
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public int getCollectionflag() {
        return collectionflag;
    }

    public void setCollectionflag(int collectionflag) {
        this.collectionflag = collectionflag;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Builds a message from display values only; id, types, timestamps and media fields stay at
     * their defaults.
     */
    public ChatMsgBean(String name, String date, String text,
                       boolean isComMsg) {
        super();
        this.name = name;
        this.date = date;
        this.text = text;
        this.isComMeg = isComMsg;
    }

    /**
     * Set only by the four-argument constructor and setText; neither toArray nor the cursor
     * constructor carries it.
     */
    private String text;

    /**
     * @return the content_type
     */
    public String getContent_type() {
        return content_type;
    }

    /**
     * @param content_type the content_type to set
     */
    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * @return the userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid the userid to set
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getChattype() {
        return chattype;
    }

    /**
     * Maps local chattype codes to server codes: 0 and 1 give 1, 11 gives 2, 111 gives 3, 1111
     * gives 4, 11111 gives 5, and any other value, 111111 included, falls through to 0. The case
     * order 11111 before 1111 has no effect, since each case breaks.
     */
    public int getChattypeForServer() {
        int type = 0;
        switch (chattype) {
            case 0:
            case 1:
                type = 1;
                break;
            case 11:
                type = 2;
                break;
            case 111:
                type = 3;
                break;
            case 11111:
                type = 5;
                break;
            case 1111:
                type = 4;
                break;
        }
        return type;
    }

    public void setChattype(int chattype) {
        this.chattype = chattype;
    }

    public long getInsertstamp() {
        return insertstamp;
    }

    public void setInsertstamp(long insertstamp) {
        this.insertstamp = insertstamp;
    }

    public long getServicestamp() {
        return servicestamp;
    }

    public void setServicestamp(long servicestamp) {
        this.servicestamp = servicestamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLoginuserid() {
        return loginuserid;
    }

    public void setLoginuserid(String loginuserid) {
        this.loginuserid = loginuserid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getChatsendflag() {
        return chatsendflag;
    }

    public void setChatsendflag(int chatsendflag) {
        this.chatsendflag = chatsendflag;
    }

    public boolean isComMeg() {
        return isComMeg;
    }

    public void setComMeg(boolean comMeg) {
        isComMeg = comMeg;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Another name for isComMeg; this pair and isComMeg with setComMeg read and write the same
     * field.
     */
    public boolean getMsgType() {
        return isComMeg;
    }

    public void setMsgType(boolean isComMsg) {
        isComMeg = isComMsg;
    }

    public void setPoisition(int poisition) {
        this.poisition = poisition;
    }

    public int getPoisition() {
        return poisition;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    public void setUploadResult(String uploadResult) {
        this.uploadResult = uploadResult;
    }

    public boolean isReadflag() {
        return readflag;
    }

    public void setReadflag(boolean readflag) {
        this.readflag = readflag;
    }

    public String getFamilyid() {
        return familyid;
    }

    public void setFamilyid(String familyid) {
        this.familyid = familyid;
    }

    public String getRemoveUserid() {
        return removeUserid;
    }

    public void setRemoveUserid(String removeUserid) {
        this.removeUserid = removeUserid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Replaces null with an empty string and keeps it, so after one call the field itself is
     * non-null; getToId, getImage_id, getSmall_url, getLarge_url, getEmotion_id and getEmotion_tag
     * do the same.
     */
    public String getExt() {
        if (ext == null) ext = "";
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public String getToId() {
        if (toId == null) toId = "";
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }


    public int getChatStyle() { return chatStyle;  }

    public void setChatStyle(int chatStyle) { this.chatStyle = chatStyle; }

    public String getImage_id() {
        if (image_id == null) image_id = "";
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getSmall_url() {
        if (small_url == null) small_url = "";
        return small_url;
    }

    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }

    public String getLarge_url() {
        if (large_url == null) large_url = "";
        return large_url;
    }

    public void setLarge_url(String large_url) {
        this.large_url = large_url;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public String getEmotion_id() {
        if (emotion_id == null) emotion_id = "";
        return emotion_id;
    }

    public void setEmotion_id(String emotion_id) {
        this.emotion_id = emotion_id;
    }

    public long getImage_size() {
        return image_size;
    }

    /**
     * Substitutes the text 0 rather than an empty string and stores it, so an unset progress reads
     * as 0.
     */
    public String getImage_progress() {
        if (image_progress == null) image_progress = "0";
        return image_progress;
    }

    public void setImage_progress(String image_progress) {
        this.image_progress = image_progress;
    }

    public void setImage_size(long image_size) {
        this.image_size = image_size;
    }


    public String getEmotion_tag() {
        if (emotion_tag == null) emotion_tag = "";
        return emotion_tag;
    }

    public void setEmotion_tag(String emotion_tag) {
        this.emotion_tag = emotion_tag;
    }

    /**
     * Unlike emotion_id and emotion_tag, returns null when unset.
     */
    public String getEmotion_url() {
        return emotion_url;
    }

    public void setEmotion_url(String emotion_url) {
        this.emotion_url = emotion_url;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public void setMessage_type(int type) {
        message_type = type;
    }

    public int getMessage_type() {
        return message_type;
    }

    /**
     * Flattens the stored fields into 38 strings whose positions match the cursor constructor's
     * column indexes; for example, index 16 holds readflag as true or false and index 17 holds
     * isComMeg as 1 or 0. Numbers become decimal text by concatenation, so a width of 640 becomes
     * 640. Null strings stay null, because fields are read directly rather than through the
     * null-replacing getters.
     */
    public String[] toArray() {
        return new String[]{id, userid, length + "", chattype + "", insertstamp + "", servicestamp + ""
                , loginuserid, chatsendflag + "", url, icon, name, date
                , time, chat_type, content_type, notice_type, readflag + "", isComMeg ? "1" : "0",
                familyid, content, ext, image_id, small_url, large_url
                , width + "", height + "", image_size + "", emotion_id, emotion_tag, emotion_url, toId, chatStyle + "", videoId, videoUrl, videoCoverUrl, videoSize + "", videoLength + "", message_type + ""};
    }

    /**
     * Works the other way from getChattypeForServer: a server code n from 1 to 6 becomes a local
     * code of n ones, so 3 gives 111, and any other input gives -1. Not every value survives a
     * round trip: 6 gives 111111, which getChattypeForServer maps to 0, and local 0 maps to server
     * 1, which comes back as 1.
     */
    public static int changeType(int type) {
        int returnType = -1;
        switch (type) {
            case 1:
                returnType = 1;
                break;
            case 2:
                returnType = 11;
                break;
            case 3:
                returnType = 111;
                break;
            case 4:
                returnType = 1111;
                break;
            case 5:
                returnType = 11111;
                break;
            case 6:
                returnType = 111111;
                break;
        }
        return returnType;

    }

    /**
     * Static access to the fixed serialization id, which is 1.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
