package com.evrovan.upd.x1.bean;

import java.io.Serializable;
import java.util.List;
/**
 * 一个闹钟
 */
public class AlarmInfoBean implements Serializable {

    private int indexNum;
    private int state;
    private int time;
    private long date;
    private String days;
    private int repeat;
    private long ring;
    private int alarm;
    private int support_alarm;
    private List<String> user_ids;

    public int getIndexNum() {
        return indexNum;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public long getRing() {
        return ring;
    }

    public void setRing(long ring) {
        this.ring = ring;
    }

    public int getAlarm() {
        return alarm;
    }

    public int getSupport_alarm() {
        return support_alarm;
    }

    public List<String> getUser_ids() {
        return user_ids;
    }

    public void setUser_ids(List<String> user_ids) {
        this.user_ids = user_ids;
    }
}
