/*
 * Carries the fields of a bind, apply or friend request notice as a Serializable value: sender
 * identity, role, content, stamp, and ids for the family, group, friend and bind application.
 * Fields are public, and most are also wrapped by plain getters and setters, so both access paths
 * read and write the same state. Nothing here checks, converts or derives a value.
 */
package com.evrovan.upd.x1.bean;

import java.io.Serializable;

public class RemoveOrApplyRequestBean implements Serializable {

    /**
     * Fixed at 1 so Java serialization uses this id instead of one computed from the class shape,
     * which would change whenever a field is added or removed.
     */
    private static final long serialVersionUID = 1L;

    public String user_id;//没有则为空, 或者登录人的uid；也可用来解析用户
    public String from_user_id;//同户名下审批绑定信息时，必要字段，用来解析名字
    public String from_user_name;//同户名下审批绑定信息时，没有则为空，或者是user_name,也可用来解析用户
    public String from_user_photo;//同户名下审批绑定信息时，没有则为空，或者是userphoto,也可用来解析用户

    public String content;//同户名下审批绑定信息时，必要字段，没有则为空，服务器需要告知是谁发来的验证信息
    public String chat_type;//没有则为空
    public String notice_type;//没有则为空
    public String role_name;//同户名下审批绑定信息时，必要字段，没有则为空
    /**
     * A primitive long, so an absent stamp reads as 0 rather than null.
     */
    public long stamp;//同户名下审批绑定信息时，必要字段，没有则为空
    public String title;//信息提示，没有则为空

    // "family_id": "276", //用于从状态提示里进入申请时，带着这个值请求好友列表
    public String family_id; //没有则为空
    public boolean familyChoice = false;
    public int agree;

    public String applybind_id;

    public String getApplybind_id() {
        return applybind_id;
    }

    public void setApplybind_id(String applybind_id) {

        this.applybind_id = applybind_id;
    }


    /**
     * friend_op and friend_id have no accessors and are reached only as public fields.
     */
    public String friend_op;

    //删除好友的用户id
    public int friend_id;

    public long group_id;

    // 电话号码
    public String phone;

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public String getFrom_user_photo() {
        return from_user_photo;
    }

    public void setFrom_user_photo(String from_user_photo) {
        this.from_user_photo = from_user_photo;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isFamilyChoice() {
        return familyChoice;
    }

    public void setFamilyChoice(boolean familyChoice) {
        this.familyChoice = familyChoice;
    }

    public int getAgree() {
        return agree;
    }

    public void setAgree(int agree) {
        this.agree = agree;
    }

    /**
     * The parameter is named content but is stored in title; the content field is untouched.
     */
    public void setTitle(String content){
        this.title = content;
    }
    public String getTitle(){
        return title;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    /**
     * The value is kept exactly as given, with no formatting or checks.
     */
    public void setPhone(String phone){this.phone = phone;}

    public String getPhone(){return phone;}
}
