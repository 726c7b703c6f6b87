/*
 * Represents one contact as a mutable record that moves through three forms: a database Cursor row
 * read by the Cursor constructor, an Android Parcel written by writeToParcel and read back by
 * CREATOR, and String arrays built in fixed positional orders. Up to two short numbers travel
 * together in the ext list and are read back by getShortNum1 and getShortNum2.
 */
package com.evrovan.upd.x1.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.evrovan.upd.x1.utils.CursorUtils;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;

public class ContactBean implements Parcelable {
    public long user_id;
    public String name;
    /**
     * The empty-string and 1 defaults apply only to the no-arg constructor. The Cursor and Parcel
     * paths overwrite them with whatever they read.
     */
    public String phone = "";
    public int contact_type = 1;
    public long ring;
    public int order;
    public int gender;
    public String role_name;
    public long created_at;
    public String photo = "";
    public int role_type;
    public String portrait_url = "";
    public String portrait_id = "";
    public ArrayList<String> ext = new ArrayList<String>();
    public String timo_id;
    public int idx;
    public String amr_url = "";
    public int synced;
    public int auto_answer;

    /**
     * order and idx are both read from the same idx column, so they hold equal values after this
     * constructor. Short numbers are appended only when non-empty. For example, with shortnumf
     * empty and shortnums set to 123, ext becomes [123] and getShortNum1 returns 123.
     */
    public ContactBean(Cursor cursor) {
        CursorUtils cu = new CursorUtils(cursor);
        user_id = cu.getLong("_id");
        role_name = cu.getString("roleName");
        name = cu.getString("name");
        contact_type = cu.getInt("contact_type");
        phone = cu.getString("phone");
        created_at = cu.getLong("created_at");
        order = cu.getInt("idx");
        gender = cu.getInt("gender");
        photo = cu.getString("photo");
        role_type = cu.getInt("role_type");
        portrait_url = cu.getString("portrait_url");
        portrait_id = cu.getString("portrait_id");
        timo_id = cu.getString("timoId");
        ring = cu.getLong("ring");
        idx = cu.getInt("idx");
        amr_url = cu.getString("amrUrl");
        synced = cu.getInt("synced");
        if (!Utils.isEmpty(cu.getString("shortnumf"))) {
            ext.add(cu.getString("shortnumf"));
        }
        if (!Utils.isEmpty(cu.getString("shortnums"))) {
            ext.add(cu.getString("shortnums"));
        }
        // auto_answer is read as an int only when its column text is non-empty. Otherwise it keeps
        // the field default of 0.
        if (!Utils.isEmpty(cu.getString("auto_answer"))) {
            auto_answer = cu.getInt("auto_answer");
        }
    }

    public static final Parcelable.Creator<ContactBean> CREATOR = new Parcelable.Creator<ContactBean>() {

        // Reads fields in exactly the order writeToParcel writes them, from user_id first to
        // timo_id last. Any field added or moved must change both methods together, or every later
        // value lands in the wrong field.
        @Override
        public ContactBean createFromParcel(Parcel source) {
            ContactBean p = new ContactBean();
            p.user_id = source.readLong();
            p.role_name = source.readString();
            p.phone = source.readString();
            p.ext = source.readArrayList(String.class.getClassLoader());
            p.order = source.readInt();
            p.gender = source.readInt();
            p.contact_type = source.readInt();
            p.name = source.readString();
            p.created_at = source.readLong();
            p.photo = source.readString();
            p.role_type = source.readInt();
            p.portrait_url = source.readString();
            p.portrait_id = source.readString();
            p.ring = source.readLong();
            p.idx = source.readInt();
            p.amr_url = source.readString();
            p.synced = source.readInt();
            p.auto_answer = source.readInt();
            p.timo_id = source.readString();
            return p;
        }

        @Override
        public ContactBean[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.user_id);
        dest.writeString(this.role_name);
        dest.writeString(this.phone);
        dest.writeList(ext);
        dest.writeInt(this.order);
        dest.writeInt(this.gender);
        dest.writeInt(this.contact_type);
        dest.writeString(this.name);
        dest.writeLong(this.created_at);
        dest.writeString(this.photo);
        dest.writeInt(this.role_type);
        dest.writeString(this.portrait_url);
        dest.writeString(this.portrait_id);
        dest.writeLong(this.ring);
        dest.writeInt(this.idx);
        dest.writeString(this.amr_url);
        dest.writeInt(this.synced);
        dest.writeInt(auto_answer);
        dest.writeString(this.timo_id);
    }

    public static Parcelable.Creator<ContactBean> getCreator() {
        return CREATOR;
    }

    public ContactBean() {
    }

    /**
     * Builds 13 values, turning numbers into text by string concatenation; for example, user_id 42
     * gives "42". portrait_id + "" turns a null portrait_id into the text "null", while plain
     * String slots such as role_name stay null.
     */
    public String[] toArrayT2(String timezone) {
        return new String[] { user_id + "", role_name, phone, ring + "", idx + "", amr_url, timezone,
                synced + "", photo, getShortNum1(), getShortNum2(),portrait_id + "",
                auto_answer +""};
    }

    /**
     * Builds 16 values with timezone at index 6. Short numbers come from getShortNum1 and
     * getShortNum2, so missing ones appear as empty strings.
     */
    public String[] toArray(String timezone) {
        return new String[] { user_id + "", role_name, phone, order + "", gender + "", name, timezone,
                contact_type + "", created_at + "", photo, role_type + "", portrait_url, portrait_id,
                getShortNum1(), getShortNum2(),auto_answer + ""};
    }

    /**
     * 最后一项重复 user_id
     */
    public String[] toUpdateArray(String timezone) {
        // Unlike toArray, timezone sits at index 14 and auto_answer is absent, giving 16 values
        // with user_id at both ends.
        return new String[] { user_id + "", role_name, phone, order + "", gender + "", name, contact_type + "",
                created_at + "", photo, role_type + "", portrait_url, portrait_id,
                getShortNum1(), getShortNum2(), timezone, user_id + "" };
    }
    
    /**
     * Returns the first ext entry, or an empty string when ext is null or empty. getShortNum2 does
     * the same for the second entry.
     */
    public String getShortNum1(){
        String shortNum1 = "";
        if (ext != null && ext.size() > 0) {
            shortNum1 = ext.get(0);
        }
        return shortNum1;
    }

    public String getShortNum2(){
        String shortNum2 = "";
        if (ext != null && ext.size() > 1) {
            shortNum2 = ext.get(1);
        }
        return shortNum2;
    }

    /**
     * Copies every field from c. ext is assigned by reference, so both beans then share one list,
     * and a change made through either is seen by the other.
     */
    public void clone(ContactBean c) {
        user_id = c.user_id;
        role_name = c.role_name;
        phone = c.phone;
        ext = c.ext;
        order = c.order;
        gender = c.gender;
        name = c.name;
        contact_type = c.contact_type;
        created_at = c.created_at;
        photo = c.photo;
        role_type = c.role_type;
        portrait_url = c.portrait_url;
        portrait_id = c.portrait_id;
        ring = c.ring;
        idx = c.idx;
        amr_url = c.amr_url;
        synced = c.synced;
        auto_answer = c.auto_answer;
        timo_id = c.timo_id;
    }
}
