/*
 * Holds one stored query message for a baby. It is built empty or read from a database row by
 * column name, and its type and queryType fields take the int constants declared below.
 */
package com.evrovan.upd.x1.bean;

import android.database.Cursor;

import java.io.Serializable;

public class QueryChargeBean implements Serializable {
    public static final int TYPE_RECEIVER = 0;
    public static final int TYPE_SEND = 1;
    public static final int TYPE_NOTICE = 2;
    public static final int TYPE_TIMEOUT = 3;

    public static final int QUERY_TYPE_CHARGE = 0; //!话费查询 如果缺省0为话费查询
    public static final int QUERY_TYPE_FLOW = 1;    //!流量查询
    public static final int QUERY_TYPE_CUSTOM = 2;  //!自定义
    public static final int QUERY_TYPE_UNKNOWN = 4;  //未知的查询类型

    public int type;
    public String content;
    public String userId;
    public String babyId;
    public long stamp;

    public String overtime;

    /**
     * Defaults to QUERY_TYPE_CHARGE, so a bean made with the empty constructor counts as a charge
     * query until the field is set.
     */
    public int queryType = QUERY_TYPE_CHARGE;

    public QueryChargeBean() {

    }


    /**
     * Reads only the row the cursor currently points at. The cursor must already be positioned on
     * a row and must carry every column named here.
     */
    public QueryChargeBean(Cursor cursor) {

        this.stamp = cursor.getLong(cursor.getColumnIndex("stamp"));
        this.content = cursor.getString(cursor.getColumnIndex("content"));
        this.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        this.babyId = cursor.getString(cursor.getColumnIndex("baby_id"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.queryType = cursor.getInt(cursor.getColumnIndex("query_type"));
        this.overtime = cursor.getString(cursor.getColumnIndex("overtime"));
    }
}
