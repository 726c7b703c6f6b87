/*
 * Lets a role entry travel through an Android Parcel. writeToParcel writes role_name, level, photo
 * and spell in that order, and CREATOR reads them back in the same order into a new instance.
 */
package com.evrovan.upd.x1.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RoleBean implements Parcelable{

    public String role_name;//角色名
    public int level;//级别
    public String photo;//头像url opt
    public String spell;//角色名拼音，一般用于排序

    /**
     * The reads must match the order and types in writeToParcel; swapping two lines would put
     * values into the wrong fields.
     */
    public static final Creator<RoleBean> CREATOR = new Creator<RoleBean>() {
        @Override
        public RoleBean createFromParcel(Parcel source) {
            RoleBean roleBean = new RoleBean();
            roleBean.role_name = source.readString();
            roleBean.level = source.readInt();
            roleBean.photo = source.readString();
            roleBean.spell = source.readString();
            return roleBean;
        }

        @Override
        public RoleBean[] newArray(int size) {
            return null;
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(role_name);
        dest.writeInt(level);
        dest.writeString(photo);
        dest.writeString(spell);
    }

    /**
     * Returns the same CREATOR instance declared above.
     */
    public static Parcelable.Creator<RoleBean> getCreator(){
        return CREATOR;
    }


}
