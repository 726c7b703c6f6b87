/*
 * Keeps user positions in position_info through BaseDao's db handle and hands the
 * per-user-and-family list query to DatabaseOperator.
 */
package com.evrovan.upd.x1.database;

import android.content.Context;
import android.database.Cursor;

import com.evrovan.upd.x1.bean.PositionBean;

import java.util.ArrayList;

public class LocationDao extends BaseDao {

    private static LocationDao mDao;

    private LocationDao() {

    }

    public static LocationDao getInstance() {
        if (mDao == null) {
            mDao = new LocationDao();
        }
        return mDao;
    }

    /**
     * 如果指定数据已有存储则进行更新，无才插入
     * @param bean
     */
    public void replacePostion(PositionBean bean) {
        // A null bean is ignored. Otherwise the 14 values from toArray are bound by position, and
        // SQLite's REPLACE deletes any row that clashes on a unique key before inserting.
        if (bean==null) {
            return;
        }
        bean.toArray();
        if (db != null && db.isOpen()) {
            db.execSQL("replace into position_info values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)", bean.toArray());
        }
    }

    /**
     * 获取某个userid对应的position信息
     *
     * @param userid
     * @param familyid
     * @return
     */
    public ArrayList<PositionBean> queryPoiByUseridAndFamilyId(Context context,
            String userid, String familyid) {
        // The position list for a user and family comes from DatabaseOperator.queryPoiCol rather
        // than from this class's db handle.
        return DatabaseOperator.getInstance().queryPoiCol(userid, familyid);
    }

    /**
     * 获取某个用户的最新数据
     *
     * @param userid
     * @return
     */
    public PositionBean queryByUserid(String userid) {
        // Returns null when db is missing or closed or when no row matches; if several rows match,
        // the loop keeps the bean built from the last one.
        PositionBean bean = null;
        if (db != null && db.isOpen()) {
            Cursor cursor = db.rawQuery(
                    "select * from position_info where userid = ?",
                    new String[] { userid });
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    bean = new PositionBean(cursor);
                }
            }
            cursor.close();
        }
        return bean;
    }
}
