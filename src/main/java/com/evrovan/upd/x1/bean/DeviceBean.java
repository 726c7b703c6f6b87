/*
 * Holds one device's status, settings and firmware list as a Serializable record of public fields.
 * The motion-policy confirmation is not a field: its getter and setter delegate to the
 * LocalVariable singleton keyed by user_id, so it is not carried when the bean is serialized.
 */
package com.evrovan.upd.x1.bean;

import com.evrovan.upd.x1.utils.LocalVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：定位器设备
 */
public class DeviceBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String loginUserid;
	public static class FirmWareVersion implements Serializable{
		private static final long serialVersionUID = 1L;
		public String firmware_version;
        public String firmware_title;
		public String firmware_content;
		public String firmware_id;
		public long firmwareLastStamp = 0;
	}
	/**
	 * A non-static inner class, so each instance is bound to an enclosing DeviceBean. The
	 * watch_setting initializer creates one tied to the current bean.
	 */
	public class Watch_Setting implements Serializable{
		public int strange_sms_filter;
		public int contact_filter_closed;
		public int auto_answer_call;
		public int game_play_count;
		public int accept_carrier_sms;
        public int app_store_passwd_switch;
		public int sms_upload_switch;
		public int qq_switch;
        public int scene_holiday_off;
        public String app_store_passwd;
	}

	public String user_id;
	public String updateDate;
	public int status_signal;
	public int status_bright;
	public int status_hand;
	public int status_volume;
	public int status_power;
	/**
	 * Starts at -1, not 0, so a value of 0 here was assigned.
	 */
	public int status_power_percent = -1;
	public int voice_used;
	public int voice_remainder;
	public int halted;
	public int stoyscheme;
	public int morningscheme;
	public String phone;
	public int online;
	public int geo_mode;
	public int wifi_status;
	public int charging;
	public String udid;
	public String mac;
	public int gps_switcher;
	public int expired;
	public String version;
    public String deviceauth;
	public List<String> device_auth = new ArrayList<String>();
    public String familyid;
	public String qrcode;
	public int scening;
	public long status_stamp;
	public String name; //设备名字
	public String icon;
    public String valid_date;
    public String bind_date;
    public int valid_day;
    public int bind_day;
    public int alarm_support;		// 闹钟支持
    public int scene_support;	// 情景支持
    public int product_version; 		// 手表版本代号

	public int target_step = 3000;  // 3000 step  default
	public int target_duration_out = 120;
	public Watch_Setting watch_setting = new Watch_Setting();

    // 设备固件信息
    public ArrayList<FirmWareVersion> fwVersions = new ArrayList<FirmWareVersion>();
    
    // 运动策略确认
    public boolean getAgreeProtol() {
        // Reads the stored confirmation for this user_id, so user_id must be set first. Whatever
        // user_id holds, even null, is passed on as the key.
        return LocalVariable.getInstance().getMotionPolicyConfirm(user_id);
    }
    
    /**
     * Writes the flag through to LocalVariable and returns this so calls can be chained.
     */
    public DeviceBean setAgreeProtol(boolean confirmed) {
        LocalVariable.getInstance().setMotionPolicyConfirm(user_id, confirmed);
        return this;
    }
	
	
	/**
	 * Returns udid, not user_id.
	 */
	public String getDeviceId() {
		return udid;
	}

}
