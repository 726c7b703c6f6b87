package com.evrovan.upd.x1.utils;

import android.database.Cursor;

/**
 * 按列名读取Cursor当前行的值
 */
public class CursorUtils {

    private final Cursor cursor;

    public CursorUtils(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getString(String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public int getInt(String column) {
        return cursor.getInt(cursor.getColumnIndex(column));
    }

    public long getLong(String column) {
        return cursor.getLong(cursor.getColumnIndex(column));
    }

    public double getDouble(String column) {
        return cursor.getDouble(cursor.getColumnIndex(column));
    }
}
