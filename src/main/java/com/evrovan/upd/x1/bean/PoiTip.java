/*
 * Place suggestion with id, name, city, district and address strings, written to and rebuilt from
 * an Android Parcel. It has no accessors, so code reads and sets the public fields directly.
 */
package com.evrovan.upd.x1.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiTip implements Parcelable {

    public String id;
    public String name;
    public String city;
    public String district;
    public String address;

    public PoiTip() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.address);
    }

    public static Parcelable.Creator<PoiTip> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<PoiTip> CREATOR = new Parcelable.Creator<PoiTip>() {

        @Override
        public PoiTip[] newArray(int size) {
            return null;
        }

        @Override
        public PoiTip createFromParcel(Parcel inc) {
            PoiTip vo = new PoiTip();
            vo.id = inc.readString();
            vo.name = inc.readString();
            vo.city = inc.readString();
            vo.district = inc.readString();
            vo.address = inc.readString();
            return vo;
        }
    };
}
