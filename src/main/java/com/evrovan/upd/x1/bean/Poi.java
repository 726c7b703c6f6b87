/*
 * Place record of name, longitude, latitude and address, all strings, passed between Android
 * components through a Parcel. writeToParcel and CREATOR.createFromParcel must keep one field
 * order because a Parcel is read back in sequence, and the setters return this so calls can be
 * chained.
 */
package com.evrovan.upd.x1.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Poi implements Parcelable {

    public String name;
    public String longitude;
    public String latitude;
    public String address;

    public Poi() {
    }

    public String getName() {
        return name;
    }

    /**
     * Returning this allows new Poi().setName(n).setLongitude(x) in one expression.
     */
    public Poi setName(String name) {
        this.name = name;
        return this;
    }

    public String getLongitude() {
        return longitude;
    }

    public Poi setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getLatitude() {
        return latitude;
    }

    public Poi setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public Poi setAddress(String address) {
        this.address = address;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.address);
    }

    public static Parcelable.Creator<Poi> getCreator() {
        return CREATOR;
    }

    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {

        @Override
        public Poi[] newArray(int size) {
            return null;
        }

        @Override
        public Poi createFromParcel(Parcel inc) {
            // Reads in the order writeToParcel wrote; a mismatch would put the latitude text into
            // longitude, for example.
            Poi vo = new Poi();
            vo.name = inc.readString();
            vo.longitude = inc.readString();
            vo.latitude = inc.readString();
            vo.address = inc.readString();
            return vo;
        }
    };
}
