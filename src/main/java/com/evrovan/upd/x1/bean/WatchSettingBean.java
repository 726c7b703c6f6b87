/*
 * Holds a watch's settings as public fields, mostly integer switches plus one string, with getter
 * and setter pairs for most of them. Only Java's own defaults apply, so an int never set reads 0
 * and the string reads null.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

public class WatchSettingBean implements Serializable {
    /**
     * Each accessor below reads or writes its same-named public field with no checks, so code may
     * use either route and will see the same value.
     */
    public int alarm;
    public int auto_switch;
    public int scene;
    public int fence;
    public int morning;
    public int story;
    public int game_play_count;
    public int contact_filter_closed;
    /**
     * TimoFeatureSupportBean also has an auto_answer_call field, and it has cloud_image next to
     * this class's cloud_image_sync; the two classes are separate objects and nothing here keeps
     * them in step.
     */
    public int auto_answer_call;
    public int sms_upload_switch;
    public int wifi_status;
    public int sos_switch;
    public int cloud_image_sync;
    public int headline_switch;
    public int data_roaming;
    public int pet_switch;
    public int qq_switch;
    public int dial_pad_switch;
    public int daily_practice_remind_switch;

    /**
     * This field and the three after it have no accessors in this class, so they are read and
     * written only through the public fields.
     */
    public int strange_sms_filter;
    public int accept_carrier_sms;
    /**
     * 启动密码
     */
    public String app_store_passwd;

    /**
     * Kept as an int separate from the password string; nothing here links the two, so setting one
     * leaves the other unchanged.
     */
    public int app_store_passwd_switch;

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    /**
     * Accessor names keep each field's underscore form, so JavaBeans introspection derives
     * property names such as auto_switch that match the fields exactly.
     */
    public int getAuto_switch() {
        return auto_switch;
    }

    public void setAuto_switch(int auto_switch) {
        this.auto_switch = auto_switch;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getFence() {
        return fence;
    }

    public void setFence(int fence) {
        this.fence = fence;
    }

    public int getMorning() {
        return morning;
    }

    public void setMorning(int morning) {
        this.morning = morning;
    }

    public int getStory() {
        return story;
    }

    public void setStory(int story) {
        this.story = story;
    }

    public int getGame_play_count() {
        return game_play_count;
    }

    public void setGame_play_count(int game_play_count) {
        this.game_play_count = game_play_count;
    }

    public int getContact_filter_closed() {
        return contact_filter_closed;
    }

    public void setContact_filter_closed(int contact_filter_closed) {
        this.contact_filter_closed = contact_filter_closed;
    }

    public int getAuto_answer_call() {
        return auto_answer_call;
    }

    public void setAuto_answer_call(int auto_answer_call) {
        this.auto_answer_call = auto_answer_call;
    }

    public int getSms_upload_switch() {
        return sms_upload_switch;
    }

    public void setSms_upload_switch(int sms_upload_switch) {
        this.sms_upload_switch = sms_upload_switch;
    }

    public int getWifi_status() {
        return wifi_status;
    }

    public void setWifi_status(int wifi_status) {
        this.wifi_status = wifi_status;
    }

    public void setSos_switch(int sos_switch) {
        this.sos_switch = sos_switch;
    }

    public int getSos_switch() {
        return sos_switch;
    }

    public int getCloud_image_sync() {
        return cloud_image_sync;
    }

    public void setCloud_image_sync(int cloud_image_sync) {
        this.cloud_image_sync = cloud_image_sync;
    }

    public int getHeadline_switch() {
        return headline_switch;
    }

    public void setHeadline_switch(int headline_switch) {
        this.headline_switch = headline_switch;
    }

    public void setData_roaming(int data_roaming) {
        this.data_roaming = data_roaming;
    }

    public int getData_roaming() {
        return data_roaming;
    }

    public int getPet_switch() {
        return pet_switch;
    }

    public void setPet_switch(int pet_switch) {
        this.pet_switch = pet_switch;
    }

    public void setQq_switch(int qq_switch) {
        this.qq_switch = qq_switch;
    }

    public int getQq_switch() {
        return qq_switch;
    }

    public int getDial_pad_switch() {
        return dial_pad_switch;
    }

    public void setDial_pad_switch(int dial_pad_switch) {
        this.dial_pad_switch = dial_pad_switch;
    }

    public void setDaily_practice_remind_switch(int daily_practice_remind_switch) {
        this.daily_practice_remind_switch = daily_practice_remind_switch;
    }

    public int getDaily_practice_remind_switch() {
        return daily_practice_remind_switch;
    }
}
