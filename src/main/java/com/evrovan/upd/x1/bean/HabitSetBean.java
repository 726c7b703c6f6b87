/*
 * Holds habit reminder settings: per-habit on/off switches and a list of reminder entries for each
 * of water, school and homework, and can render itself to JSON with Gson. Switchers is an inner
 * class and RemindSet is static, so RemindSet can be built on its own while Switchers needs an
 * enclosing HabitSetBean.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * 习惯养成
 */

public class HabitSetBean implements Serializable {
    private Switchers switchers;  // 总开关 0 关闭 1打开
    private List<RemindSet> water;  //  喝水提醒
    /**
     * Same reminder shape as water; each list is stored by reference and may be null.
     */
    private List<RemindSet> school;
    private List<RemindSet> homework;

    public Switchers getSwitchers() {
        return switchers;
    }

    public void setSwitchers(Switchers switchers) {
        this.switchers = switchers;
    }

    public List<RemindSet> getWater() {
        return water;
    }

    public void setWater(List<RemindSet> water) {
        this.water = water;
    }

    public List<RemindSet> getSchool() {
        return school;
    }

    public void setSchool(List<RemindSet> school) {
        this.school = school;
    }

    public List<RemindSet> getHomework() {
        return homework;
    }

    public void setHomework(List<RemindSet> homework) {
        this.homework = homework;
    }

    /**
     * 不同用户设置不同，设置开始时是否开始  0表示不开启 1表示开启
     */
    public  class Switchers implements Serializable {
        private  int water;
        private  int homework;
        private  int school;

        public int getWater() {
            return water;
        }

        public void setWater(int water) {
            this.water = water;
        }

        public int getHomework() {
            return homework;
        }

        public void setHomework(int homework) {
            this.homework = homework;
        }

        public int getSchool() {
            return school;
        }

        public void setSchool(int school) {
            this.school = school;
        }
    }

    /**
     * 提醒设置
     */
    public static class RemindSet implements Serializable {
        public String days;    // week_1|week_2|week_3|week_4|week_5|week_6|week_7代表一周7天
        public long date;
        public int time;
        public int user_close;
        public long ring;
        /**
         * repeat, state and user_close are raw ints with no range checks in this class.
         */
        public int repeat;
        public int state;
    }

    /**
     * Builds a new default Gson on each call and serializes the whole bean; null lists or a null
     * switchers are left out of the JSON under Gson's default settings.
     */
    public  String toJson () {
        Gson gson = new Gson();
        return  gson.toJson(this);
    }


}
