/*
 * Gives each data-access subclass a writable SQLite handle, obtained through DBHelper.getDbHelper
 * when the object is constructed.
 */
package com.evrovan.upd.x1.database;

import android.database.sqlite.SQLiteDatabase;

import com.evrovan.upd.x1.app.AppContext;

public class BaseDao {

    public static final String TAG = "BaseDao";
    private DBHelper myDatabaseHelper = DBHelper.getDbHelper(AppContext.getContext());
    protected SQLiteDatabase db = myDatabaseHelper.getWritableDatabase();
}
