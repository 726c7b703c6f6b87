/*
 * Holds scene settings with two start/end windows and a days string, stored both in flat fields
 * and in a setting list. Getters prefer the first or second list entry when it exists and its
 * value is non-zero or non-empty, and otherwise fall back to the flat fields and their defaults.
 * Most setters write both places; setSceneStart and setSceneEnd change only the list.
 */
package com.evrovan.upd.x1.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SceneBean extends BasePageDataBean {

    @SerializedName("state")
    private int scenestate;
    /**
     * These defaults are returned whenever the matching setting entry is missing or holds 0.
     */
    private int scenestart = 480;
    private int sceneend = 720;
    private int scenestart2 = 840;
    private int sceneend2 = 960;
    private int watch_mode = 1;
    private String scenedays = "1111100";
    private int modified;
    private int holidays_exclude;

    public ArrayList<Setting> setting = new ArrayList<>();

    public static class Setting implements Serializable {
        public int state = -1;
        public int start;
        public int end;
        public String days;
        public int  watch_mode  = -1;
    }

    public int getScenestate() {
        return scenestate;
    }

    public void setScenestate(int scenestate) {
        this.scenestate = scenestate;
    }

    /**
     * With an empty list this gives 480; with a first entry whose start is 600 it gives 600. A
     * start of 0 also falls back to 480, so 0 never comes from the list.
     */
    public int getScenestart() {
        if (setting.size() > 0) {
            if (setting.get(0).start  !=  0)
                return setting.get(0).start;
        }
        return scenestart;
    }

    /**
     * Unlike setScenestart, this leaves the flat scenestart field alone, so with an empty list the
     * call has no effect.
     */
    public void setSceneStart(int scenestart) {
        if (setting.size() > 0) setting.get(0).start = scenestart;
    }

    public void setSceneEnd(int sceneend) {
        if (setting.size() > 0) setting.get(0).end = sceneend;
    }

    public int getSceneend() {
        if (setting.size() > 0) {
            if(setting.get(0).end != 0)
                return setting.get(0).end;
        }
        return sceneend;
    }

    /**
     * Reads index 1, so the list needs at least two entries; with only one entry it still returns
     * the flat scenestart2.
     */
    public int getScenestart2() {
        if (setting.size() > 1) {
            if(setting.get(1).start != 0)
                return setting.get(1).start;
        }
        return scenestart2;
    }

    public int getSceneend2() {
        if (setting.size() > 1) {
            if(setting.get(1).end != 0)
                return setting.get(1).end;
        }
        return sceneend2;
    }

    public void setScenestart(int num) {
        if (setting.size() > 0)  setting.get(0).start = num;
        scenestart = num;
    }

    public void setSceneend(int num) {
        if (setting.size() > 0)  setting.get(0).end = num;
        sceneend = num;
    }

    public void setScenestart2(int num) {
        if (setting.size() > 1) setting.get(1).start = num;
        scenestart2 = num;
    }

    public void setSceneend2(int num) {
        if (setting.size() > 1) setting.get(1).end = num;
        sceneend2 = num;
    }

    public int getWatch_mode() {
        // Maps a stored 0 to 1, so 0 is never returned; other values, including negatives, pass
        // through unchanged.
        return watch_mode == 0 ? 1 : watch_mode;
    }

    public void setWatch_mode(int watch_mode) {
        this.watch_mode = watch_mode;
    }

    public String getScenedays() {
        if (setting.size() > 0) {
            if (!TextUtils.isEmpty(setting.get(0).days)) {
                return setting.get(0).days;
            }
        }
        return scenedays;
    }

    /**
     * Writes the same days string into the first and second entries as well as the flat field.
     */
    public void setScenedays(String scenedays) {
        if (setting.size() > 0) setting.get(0).days = scenedays;
        if (setting.size() > 1) setting.get(1).days = scenedays;
        this.scenedays = scenedays;
    }

    public int getModified() {
        return modified;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public int getHolidays_exclude() {
        return holidays_exclude;
    }

    public void setHolidays_exclude(int holidays_exclude) {
        this.holidays_exclude = holidays_exclude;
    }
}
