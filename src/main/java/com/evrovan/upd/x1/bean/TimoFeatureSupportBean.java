/*
 * Carries seven integer feature flags for a device. Each is a public field that can also be
 * reached through a getter and setter reading or writing that same field. Nothing checks the
 * values, so any int is kept as given, and a flag never set reads 0.
 */
package com.evrovan.upd.x1.bean;

public class TimoFeatureSupportBean extends BasePageDataBean {
    //课室模式
    public int sliced_classroom_mode;

    //自动接听
    public int auto_answer_call;

    //情景日常开关
    public int scene_holiday_switch;

    //云相册
    public int cloud_image;

    //超能听力
    public int super_listen;

    //遛绳
    public int pet_control;

    // 习惯养成
    public int habit;

    /**
     * Accessor names keep the field's underscore spelling, so bean tools derive the property name
     * sliced_classroom_mode, identical to the field.
     */
    public void setSliced_classroom_mode(int sliced_classroom_mode) {
        this.sliced_classroom_mode = sliced_classroom_mode;
    }

    public int getSliced_classroom_mode() {
        return sliced_classroom_mode;
    }

    public int getAuto_answer_call() {
        return auto_answer_call;
    }

    public void setAuto_answer_call(int auto_answer_call) {
        this.auto_answer_call = auto_answer_call;
    }

    public int getScene_holiday_switch() {
        return scene_holiday_switch;
    }

    public void setScene_holiday_switch(int scene_holiday_switch) {
        this.scene_holiday_switch = scene_holiday_switch;
    }

    public int getCloud_image() {
        return cloud_image;
    }

    public void setCloud_image(int cloud_image) {
        this.cloud_image = cloud_image;
    }

    public int getSuper_listen() {
        return super_listen;
    }

    public void setSuper_listen(int super_listen) {
        this.super_listen = super_listen;
    }

    public int getPet_control() {
        return pet_control;
    }

    public void setPet_control(int pet_control) {
        this.pet_control = pet_control;
    }

    public void setHabit(int habit) {
        this.habit = habit;
    }

    public int getHabit() {
        return habit;
    }
}
