/*
 * A parcelable log record. The constructors prefix the message with a GMT+8 timestamp and a level
 * letter, then store an estimated byte size. Parcelling writes the fields in a fixed order, with
 * any throwable as Gson JSON. splitBean cuts an oversized message into several chunk beans.
 */
package com.evrovan.tm.commonlib.log;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class TMLogBean implements Parcelable{


    private int type;

    //日志级别
    private int leve;

    // 一些用于区分的信息
    private String key;

    //标题
    private String tag;

    //日志内容
    private String msg;
    /**
     * Set only by the constructors and clone; setters do not update it, and it is not parcelled,
     * so a bean read from a Parcel reports 0.
     */
    private long beanByteSize;


    private ThrowableBean throwableBean;

    public ThrowableBean getThrowableBean() {
        return throwableBean;
    }

    public void setThrowableBean(ThrowableBean throwableBean) {
        this.throwableBean = throwableBean;
    }

    /**
     * Read order must match writeToParcel. An empty JSON string means no throwable. msg is taken
     * as stored, so no second timestamp is added.
     */
    protected TMLogBean(Parcel in) {
        type = in.readInt();
        leve = in.readInt();
        key = in.readString();
        tag = in.readString();
        msg = in.readString();
        String json = in.readString();
        if(!TextUtils.isEmpty(json)){
            throwableBean = new Gson().fromJson(json,ThrowableBean.class);
        }
    }

    public static final Creator<TMLogBean> CREATOR = new Creator<TMLogBean>() {
        @Override
        public TMLogBean createFromParcel(Parcel in) {
            return new TMLogBean(in);
        }

        @Override
        public TMLogBean[] newArray(int size) {
            return new TMLogBean[size];
        }
    };


    public TMLogBean(int type, int leve, String key, String tag, String msg){
        this.type = type;
        this.leve = leve;
        this.key = key;
        this.tag = tag;
        this.msg =getFormatMsg(msg,this.leve);
        beanByteSize = getByteSize();
    }

    public TMLogBean(int type, int leve, String key, String tag, String msg,ThrowableBean throwableBean){
        this.type = type;
        this.leve = leve;
        this.key = key;
        this.tag = tag;
        this.msg =getFormatMsg(msg,this.leve);
        this.throwableBean = throwableBean;
        beanByteSize = getByteSize();
    }

    /**
     * Header size plus message bytes and throwable JSON bytes, using the default charset.
     */
    private long getByteSize(){
        long size = getHeadByteSize();
        if(msg != null){
            size+=msg.getBytes().length;
        }
        if(throwableBean != null){
            String json = new Gson().toJson(throwableBean);
            if(json != null){
                size+=json.getBytes().length;
            }
        }
        return size;
    }

    private long getHeadByteSize(){
        // Example: key "k" and tag "tg" give 8 + 1 + 2 + 8 + 8 = 27.
        long headbyteSize = 4+4;
        if(key != null){
            headbyteSize+=key.getBytes().length;
        }
        if(tag != null){
            headbyteSize+=tag.getBytes().length;
        }
        headbyteSize+=8; //消息内容 长度
        headbyteSize+=8; //异常信息 长度
        return headbyteSize;
    }

    /**
     * Chunk length is counted in characters, with the byte budget divided by 4. Example: maxSize
     * 1027 and header 27 give 250; a 600-char msg gives ceil(2.4) = 3 chunks, [0,250), [250,500)
     * and [500,600). The list is empty when msg is null or fits.
     */
    public ArrayList<TMLogBean> splitBean(long maxSize){
        ArrayList<TMLogBean> beans = new ArrayList<>();
        int i = 0;
        if(msg != null) {
            long maxMsgSize = (maxSize -getHeadByteSize())/4;
            long msgSize = msg.length();
            Log.i("ZCB_","maxSize:"+maxMsgSize+",msgSize:"+msgSize);
            if(msgSize > maxMsgSize) {
                int count = (int)Math.ceil((msgSize*1.0f/maxMsgSize));
                Log.i("ZCB_","split count:"+count);
                int chunkNumber = 0;
                for (int index = 0; index<count;index++) {
                    int startInt = (int) (index * maxMsgSize);
                    int endIndex = (int) (startInt + maxMsgSize);
                    if (endIndex > msgSize) {
                        endIndex = (int) msgSize;
                    }
                    // Post-increment, so the first chunk is tagged "splitlog[0]". The constructor
                    // then adds a new timestamp and level in front of the tag.
                    String prefix = "splitlog["+chunkNumber+++"]";
                    beans.add(new TMLogBean(type, leve, key, tag,prefix+ getMsg().substring(startInt, endIndex), null));
                }
                i = chunkNumber;
            }
        }
        // i holds the chunk count, so a throwable gets its own bean with an empty message only
        // when a split happened.
        if(getThrowableBean() != null && i > 0){
            beans.add(new TMLogBean(type, leve, key, tag,"", getThrowableBean()));
        }
        return beans;
    }

    /**
     * Copies the argument, not this. The constructor would reformat msg, so the original text is
     * put back and the size is computed again.
     */
    public TMLogBean clone(TMLogBean data){
        TMLogBean bean = new TMLogBean(data.getType(),data.getLeve(),data.getKey(),data.getTag(),data.getMsg(),data.getThrowableBean());
        bean.msg = data.getMsg();
        bean.beanByteSize = bean.getByteSize();
        return bean;
    }

    /**
     * 日志类型
     * @return
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 日志级别
     * @return
     */
    public int getLeve() {
        return leve;
    }

    public void setLeve(int leve) {
        this.leve = leve;
    }

    /**
     * 用户标识
     * @return
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 标题
     * @return
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 日志内容
     * @return
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getBeanByteSize() {
        return beanByteSize;
    }

    /**
     * SimpleDateFormat is not thread-safe, which is why getFormatMsg is static synchronized.
     */
    private static SimpleDateFormat S_D_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ");

    private static TimeZone mGmt8TimeZone = TimeZone.getTimeZone("GMT+8");

    /**
     * Result is the current time in GMT+8, then the level letter, then the content.
     */
    private static synchronized String getFormatMsg(String content, int level) {
        if(S_D_FORMAT.getTimeZone().getID() != mGmt8TimeZone.getID()) {
            TimeZone tz = TimeZone.getTimeZone("GMT+8");
            S_D_FORMAT.setTimeZone(tz);
        }
        return S_D_FORMAT.format(new Date()) + getLevel(level) + content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(leve);
        dest.writeString(key);
        dest.writeString(tag);
        dest.writeString(msg);
        // An empty string stands for no throwable and matches the isEmpty check when reading.
        dest.writeString(throwableBean != null?new Gson().toJson(throwableBean):"");
    }

    /**
     * Levels 0 to 4 map to V, D, I, W and E with a trailing space; any other level gives an empty
     * string.
     */
    private static String getLevel(int level){
        String dialogLevel = "";
        switch (level) {
            case 0:
                dialogLevel = "V ";
                break;
            case 1:
                dialogLevel = "D ";
                break;
            case 2:
                dialogLevel = "I ";
                break;
            case 3:
                dialogLevel = "W ";
                break;
            case 4:
                dialogLevel = "E ";
                break;
            default:
                break;
        }
        return dialogLevel;
    }
}
