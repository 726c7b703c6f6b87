/*
 * Serializable record returned for a device binding check, holding status ints, the binding user's
 * id, names, a version, a member list, a family id and a nested confirm object. Fields are public
 * and also have getters and setters that store and return values unchanged, so direct field access
 * and accessor calls see the same data.
 */
package com.evrovan.upd.x1.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BindRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int timo_online;
    public int timo_expired;
    public int timo_halted;

    public int binded;
    public String binded_user_id; //绑定这个设备的人

    public int need_apply;
    public String baby_name;
    public String baby_photo;
    public int product_version;
    /**
     * Left null until assigned, with no empty list created, so check it before iterating.
     */
    public List<MemberBean> memberBeans;
    public String family_id;
    /**
     * continue is a Java keyword and cannot be a field name, so Gson maps that JSON key onto cb;
     * cb has no getter or setter.
     */
    @SerializedName("continue")
    public BindTimoConfirmBean cb;


    public int getTimo_online() {
        return timo_online;
    }

    public void setTimo_online(int timo_online) {
        this.timo_online = timo_online;
    }

    public int getTimo_expired() {
        return timo_expired;
    }

    public void setTimo_expired(int timo_expired) {
        this.timo_expired = timo_expired;
    }

    public int getTimo_halted() {
        return timo_halted;
    }

    public void setTimo_halted(int timo_halted) {
        this.timo_halted = timo_halted;
    }

    public int getBinded() {
        return binded;
    }

    public void setBinded(int binded) {
        this.binded = binded;
    }

    public String getBinded_user_id() {
        return binded_user_id;
    }

    public void setBinded_user_id(String binded_user_id) {
        this.binded_user_id = binded_user_id;
    }

    public int getNeed_apply() {
        return need_apply;
    }

    public void setNeed_apply(int need_apply) {
        this.need_apply = need_apply;
    }


    public String getBaby_name() {
        return baby_name;
    }

    public void setBaby_name(String baby_name) {
        this.baby_name = baby_name;
    }

    public String getBaby_photo() {
        return baby_photo;
    }

    public void setBaby_photo(String baby_photo) {
        this.baby_photo = baby_photo;
    }

    public int getProduct_version() {
        return product_version;
    }

    public void setProduct_version(int product_version) {
        this.product_version = product_version;
    }

    public List<MemberBean> getMemberBeans() {
        return memberBeans;
    }

    public void setMemberBeans(List<MemberBean> memberBeans) {
        this.memberBeans = memberBeans;
    }

    public String getFamily_id() {
        return family_id;
    }

    public void setFamily_id(String family_id) {
        this.family_id = family_id;
    }
}
