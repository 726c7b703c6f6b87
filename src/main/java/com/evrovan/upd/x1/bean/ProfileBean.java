/*
 * Profile summary with body data, step counts and a list of DynamicBean entries, passed between
 * Android components through a Parcel. writeToParcel writes twelve values and createFromParcel
 * reads them back in the same order, with the list last.
 */
package com.evrovan.upd.x1.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProfileBean implements Parcelable {

    public String user_id;
    public int need_profile;
    public String title;
    public String bmi_status;
    public float height;
    public float weight;
    public int target_step;
    public int current_step;
    public int reached;
    public int max_step;
    public int min_step;
    public List<DynamicBean> dynamic;

    public ProfileBean() {
    }

    public static Parcelable.Creator<ProfileBean> getCreator() {
        return CREATOR;
    }


    /**
     * Order is user_id, need_profile, title, bmi_status, height, weight, target_step,
     * current_step, reached, max_step, min_step, dynamic; any change here has to be mirrored in
     * createFromParcel or later values are read into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.user_id);
        dest.writeInt(this.need_profile);
        dest.writeString(this.title);
        dest.writeString(this.bmi_status);
        dest.writeFloat(this.height);
        dest.writeFloat(this.weight);
        dest.writeInt(this.target_step);
        dest.writeInt(this.current_step);
        dest.writeInt(this.reached);
        dest.writeInt(this.max_step);
        dest.writeInt(this.min_step);
        dest.writeList(this.dynamic);
    }

    public static final Parcelable.Creator<ProfileBean> CREATOR = new Creator<ProfileBean>() {

        @Override
        public ProfileBean[] newArray(int size) {
            return null;
        }

        @Override
        public ProfileBean createFromParcel(Parcel inc) {
            ProfileBean vo = new ProfileBean();
            vo.user_id = inc.readString();
            vo.need_profile = inc.readInt();
            vo.title = inc.readString();
            vo.bmi_status = inc.readString();
            vo.height = inc.readFloat();
            vo.weight = inc.readFloat();
            vo.target_step = inc.readInt();
            vo.current_step = inc.readInt();
            vo.reached = inc.readInt();
            vo.max_step = inc.readInt();
            vo.min_step = inc.readInt();
            // readArrayList uses the DynamicBean class loader to rebuild the elements that
            // writeList stored, so every element must be a type Parcel can write.
            vo.dynamic = inc.readArrayList(DynamicBean.class.getClassLoader());
            return vo;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns five fields as text, one "name : value" line each, such as "title : null" for an
     * unset title; ids, the other counts and the list are left out, and nothing is written to any
     * output.
     */
    public String println() {
        StringBuffer sb = new StringBuffer();
        sb.append("title : " + this.title + "\n");
        sb.append("bmi_status : " + this.bmi_status + "\n");
        sb.append("height : " + this.height + "\n");
        sb.append("weight : " + this.weight + "\n");
        sb.append("target_step : " + this.target_step + "\n");
        return sb.toString();
    }

}
