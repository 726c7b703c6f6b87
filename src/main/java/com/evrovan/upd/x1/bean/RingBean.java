package com.evrovan.upd.x1.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手表联系人的角色铃声
 */
public class RingBean implements Parcelable {

    public long id;
    public String role_name;
    public String photo;
    public String amr_url;
    public int level;
    public long portrait_id;

    public static final Creator<RingBean> CREATOR = new Creator<RingBean>() {
        @Override
        public RingBean createFromParcel(Parcel source) {
            RingBean ringBean = new RingBean();
            ringBean.id = source.readLong();
            ringBean.role_name = source.readString();
            ringBean.photo = source.readString();
            ringBean.amr_url = source.readString();
            ringBean.level = source.readInt();
            ringBean.portrait_id = source.readLong();
            return ringBean;
        }

        @Override
        public RingBean[] newArray(int size) {
            return new RingBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(role_name);
        dest.writeString(photo);
        dest.writeString(amr_url);
        dest.writeInt(level);
        dest.writeLong(portrait_id);
    }
}
