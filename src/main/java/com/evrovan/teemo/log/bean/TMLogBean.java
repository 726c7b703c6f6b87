/*
 * Holds one log record (level, key, tag and message) and makes it Parcelable so it can be passed
 * through a Parcel. The public constructor stamps the message with the current time and a level
 * letter, so the stored msg is already formatted. The Parcel constructor restores the fields
 * without formatting them again. It must read the fields in the same order that writeToParcel
 * writes them: int level, then key, tag and msg.
 */
package com.evrovan.teemo.log.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TMLogBean implements Parcelable {

    /**
     * One formatter is shared by all instances. getFormatMsg is static synchronized, so calls to
     * it are serialized, because SimpleDateFormat is not thread-safe. The trailing space in the
     * pattern separates the timestamp from the level letter.
     */
    private static SimpleDateFormat S_D_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ");

    private int level;
    private String key;
    private String tag;
    private String msg;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /*
        level 日志等级
        msg 日志内容，保存时前面加上时间和等级
         */
    public TMLogBean(final int level, final String key, final String tag, final String msg) {
        this.level = level;
        this.key = key;
        this.tag = tag;
        this.msg = getFormatMsg(msg,level);
    }

    private static synchronized String getFormatMsg(final String msg,final int level) {
        return S_D_FORMAT.format(new Date()) + getLevel(level) + msg;
    }

    /**
     * Reads the fields back in writeToParcel order. msg already carries its prefix, so it is not
     * reformatted.
     */
    protected TMLogBean(Parcel in) {
        this.level = in.readInt();
        this.key = in.readString();
        this.tag = in.readString();
        this.msg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeString(this.key);
        dest.writeString(this.tag);
        dest.writeString(this.msg);
    }

    public static final Parcelable.Creator<TMLogBean> CREATOR = new Parcelable.Creator<TMLogBean>() {
        @Override
        public TMLogBean createFromParcel(Parcel source) {
            return new TMLogBean(source);
        }

        @Override
        public TMLogBean[] newArray(int size) {
            return new TMLogBean[size];
        }
    };

    /**
     * Maps levels 0 to 4 and 10 to "V ", "D ", "I ", "W ", "E " and "C ". Any other value yields
     * "", so the message follows the timestamp directly.
     */
    private static String getLevel(int level) {
        String strLevel = "";
        switch (level) {
            case 0:
                strLevel = "V ";
                break;
            case 1:
                strLevel = "D ";
                break;
            case 2:
                strLevel = "I ";
                break;
            case 3:
                strLevel = "W ";
                break;
            case 4:
                strLevel = "E ";
                break;
            case 10:
                strLevel = "C ";
                break;
        }
        return strLevel;
    }
}
