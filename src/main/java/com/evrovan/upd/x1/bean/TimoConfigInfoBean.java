/*
 * Holds a user's configuration for a baby: operator, user and baby ids plus a nested Setting with
 * many switches. It also holds groups of resource ids for game control, call interception and SOS
 * entries. The string constants equal the names of four Setting fields.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.R;

import java.io.Serializable;

/**
 * 用户通用配置信息
 */
public class TimoConfigInfoBean implements Serializable {
    /**
     * OPEN is 0 and CLOSE is 1, the reverse of SOSInfo, where 1 means on. Check which scheme a
     * switch uses before comparing against these.
     */
    public static final int OPEN = 0;
    public static final int CLOSE = 1;

    /**
     * Fields declared as Integer can hold null, while int fields read 0 unless given.
     * duration_out_switch and step_switch start at -1 instead.
     */
    public class Setting implements Serializable {
        public Integer friend_radar_switch;
        public int headline_switch;
        public int auto_answer_call;
        public int headline_data_lane;
        public Integer recommend_switch;
        public int duration_out_switch = -1;
        public int dial_pad_switch;
        public int strange_sms_filter;
        public int step_switch = -1;
        public int pet_switch;
        public int daily_practice_remind_switch;
        public int scene_holiday_off;
        public int game_play_count;
        public int accept_carrier_sms;
        public int contact_filter_closed;
        public int sms_upload_switch;
        public int qq_switch;
        //app_store密码
        public int app_store_passwd_switch;
        public Integer friend_pong_switch;
        public String app_store_passwd;
    }

    public static final String PET_SWITCH = "pet_switch";
    public static final String GAME_PLAY_COUNT = "game_play_count";
    public static final String CONTACT_FILTER_CLOSED = "contact_filter_closed";
    public static final String SMS_UPLOAD_SWITCH = "sms_upload_switch";

    public long operator_id;
    public long user_id;
    public long baby_id;
    public Setting setting;

    public long getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(long operator_id) {
        this.operator_id = operator_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getBaby_id() {
        return baby_id;
    }

    public void setBaby_id(long baby_id) {
        this.baby_id = baby_id;
    }

    /**
     * 游戏控制的相关信息：主标题、名字、描述、图片
     */
    public static class GameControlView {
        /**
         * Each of the three holders groups Android resource ids for one entry. SOSControl uses the
         * same string for title and name and has no image id.
         */
        public static int title = R.string.game_control;
        public static int name  = R.string.game_control_name;
        public static int desc  = R.string.game_control_desc;
        public static int imgId = R.drawable.game_control;
    }

    /**
     * 来电拦截的相关信息：主标题、名字、描述、图片
     */
    public static class InteceptCalling {
        public static int title = R.string.interept_calling;
        public static int name  = R.string.interept_calling_name;
        public static int desc  = R.string.interept_calling_desc;
        public static int imgId = R.drawable.interept_calling;
    }

    /**
     * SOS控制的相关信息：主标题、名字、描述
     */
    public static class SOSControl {
        public static int title = R.string.settings_sos;
        public static int name  = R.string.settings_sos;
        public static int desc  = R.string.settings_sos_desc;
    }
}
