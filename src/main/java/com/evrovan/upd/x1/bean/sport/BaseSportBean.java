/*
 * Holds the shared shape of sport statistics responses, read from JSON by field name, that the
 * step, outdoor and wear beans extend. A reach block, a target, a date window and a total sit
 * beside four rankings. Each ranking is a RankBean whose order list carries OrderBean entries.
 * RankBean and OrderBean also travel through Android Parcels, so each writes its fields in a fixed
 * order that its Parcel constructor reads back in exactly the same order.
 */
package com.evrovan.upd.x1.bean.sport;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseSportBean {

    public static class ReachBean {
        public int reach;
        public String reachTitle;
        public String unit;//单位
    }

    public ReachBean reach;
    public int target;

    public int date_type;
    public long date_start;
    public long date_end;
    public int total;

    public RankBean nation_rank;
    public RankBean school_rank;
    public RankBean class_rank;
    public RankBean friend_rank;

    /**
     * Starts at -1, which is not a valid list index, so no position counts as chosen until a
     * caller sets one.
     */
    public int curPos = -1;

    public static class RankBean implements Parcelable {
        /**
         * Reads fields in the same sequence writeToParcel writes them; adding, removing or
         * reordering a field in one method without the other shifts every later value.
         */
        protected RankBean(Parcel in) {
            title = in.readString();
            content = in.readString();
            percent = in.readFloat();
            stamp = in.readLong();
            current = in.readInt();
            type = in.readInt();
            rank = in.readInt();
            // A null order list is written as a count of -1 by writeTypedList, and
            // createTypedArrayList turns that back into null rather than an empty list.
            order = in.createTypedArrayList(OrderBean.CREATOR);
        }

        public static final Creator<RankBean> CREATOR = new Creator<RankBean>() {
            @Override
            public RankBean createFromParcel(Parcel in) {
                return new RankBean(in);
            }

            @Override
            public RankBean[] newArray(int size) {
                return new RankBean[size];
            }
        };
        //排名信息
        public String title;
        public String content;
        public float percent;
        public long stamp;
        /**
         * Gson fills current from either a "current" or a "step" key, so ranking payloads can
         * report the value under either name.
         */
        @SerializedName(value="current",alternate = "step")
        public int current;
        public int type;
        public int rank;
        public List<OrderBean> order;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(content);
            dest.writeFloat(percent);
            dest.writeLong(stamp);
            dest.writeInt(current);
            dest.writeInt(type);
            dest.writeInt(rank);
            dest.writeTypedList(order);
        }
    }

    public static class OrderBean implements Parcelable {
        public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
            @Override
            public OrderBean createFromParcel(Parcel in) {
                return new OrderBean(in);
            }

            @Override
            public OrderBean[] newArray(int size) {
                return new OrderBean[size];
            }
        };

        /**
         * Mirrors writeToParcel's order: current, head, name, rank, user_id.
         */
        protected OrderBean(Parcel in) {
            current = in.readInt();
            head = in.readString();
            name = in.readString();
            rank = in.readInt();
            user_id = in.readLong();
        }

        public int current;
        public String head;
        public String name;
        public int rank;
        public long user_id;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(current);
            dest.writeString(head);
            dest.writeString(name);
            dest.writeInt(rank);
            dest.writeLong(user_id);
        }
    }
}
