/*
 * Holds one SMS box entry. It is filled from a database row by column name or left empty, and is
 * flattened by toArray into strings.
 */
package com.evrovan.upd.x1.bean;

import android.database.Cursor;

import com.evrovan.upd.x1.utils.CursorUtils;

import java.io.Serializable;

public class SMSBoxBean implements Serializable {
    public String phone;//发信人手机号
    public long stamp;
    public String user_id;
    public String baby_id;
    public String content;
    public boolean showTimeStamp;
    public boolean isTipsMessage;//是否是自定义tips消息

    public SMSBoxBean() {
    }

    public SMSBoxBean(Cursor cursor) {
        CursorUtils cursorUtils = new CursorUtils(cursor);
        this.phone = cursorUtils.getString("phone");
        this.stamp = cursorUtils.getLong("stamp");
        this.user_id = cursorUtils.getString("user_id");
        this.baby_id = cursorUtils.getString("baby_id");
        this.content = cursorUtils.getString("content");
    }

    /**
     * The order is user_id, baby_id, content, stamp, phone, not the field order. stamp becomes
     * decimal text, and showTimeStamp and isTipsMessage are not included.
     */
    public String[] toArray() {
        return new String[]{user_id, baby_id, content, stamp + "", phone};
    }
}
