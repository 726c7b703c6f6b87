package com.evrovan.upd.x1.bean;

import android.database.Cursor;
import com.evrovan.upd.x1.utils.CursorUtils;
import java.io.Serializable;

/**
 * 手表的通话记录，本地存于recent
 */
public class RecentBean implements Serializable {

    public String id;
    public String role_name;
    public String phone;
    public int in;
    public long stamp;
    public int time;
    public String photo;
    public String location;
    public boolean isNowInContact;

    public String getPhone() {
        return phone;
    }

    public int getIn() {
        return in;
    }

    public String getPhoto() {
        return photo;
    }

    public RecentBean() {
    }

    public RecentBean(Cursor cursor) {
        CursorUtils cu = new CursorUtils(cursor);
        this.id = cu.getString("_id");
        this.role_name = cu.getString("roleName");
        this.phone = cu.getString("phone");
        this.in = cu.getInt("_in");
        this.stamp = cu.getLong("stamp");
        this.time = cu.getInt("time");
        this.photo = cu.getString("photo");
        this.location = cu.getString("location");
    }

    public String location() {
        return location;
    }

    /**
     * recent的一行：_id,roleName,phone,_in,stamp,time,timoId,photo,location
     */
    public String[] toArray(String timoId) {
        return new String[]{id, role_name, phone, String.valueOf(in), String.valueOf(stamp),
                String.valueOf(time), timoId, photo, location};
    }
}
