/*
 * Caches charge query messages per user and baby in the query_charge table. It inserts them one at
 * a time, reads them back in stamp order and clears them for one user-and-baby pair at a time.
 */
package com.evrovan.upd.x1.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.upd.x1.bean.QueryChargeBean;
import com.evrovan.upd.x1.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询充值
 */
public class QueryChargeDao extends BaseDao {

	private static QueryChargeDao mInstance;

	/**
	 * Column names shared by insertQuery, getQueryList and clearQueryList, so renaming a column
	 * here changes all three.
	 */
	public static final String COL_USER_ID = "user_id";
	public static final String COL_BABY_ID = "baby_id";
	public static final String COL_CONTENT = "content";
	public static final String COL_TYPE = "type";
	public static final String COL_QUERY_TYPE = "query_type";
	public static final String COL_STAMP = "stamp";
	public static final String COL_QUERY_OVERTIME = "overtime";

	private QueryChargeDao() {
	}

	public static QueryChargeDao getInstance() {
		if (mInstance == null) {
			mInstance = new QueryChargeDao();
		}
		return mInstance;
	}

	public void insertQuery(QueryChargeBean bean) {
		ContentValues values = new ContentValues();
		values.put(COL_USER_ID, bean.userId);
		values.put(COL_BABY_ID, bean.babyId);
		values.put(COL_CONTENT, bean.content);
		values.put(COL_TYPE, bean.type);
		values.put(COL_QUERY_TYPE, bean.queryType);
		values.put(COL_STAMP, bean.stamp);
		values.put(COL_QUERY_OVERTIME, bean.overtime);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id is
		// logged; a failed insert is otherwise silent.
		long id = db.insert("query_charge", null, values);
		if (id > 0) {
			LogUtil.d("insert query success");
		}
	}

	/**
	 * 获取缓存的查询充值
	 */
	public List<QueryChargeBean> getQueryList(String userId, String babyId) {
		// A null column list selects every column. Rows come back with the oldest stamp first, and
		// an empty list, never null, is returned when nothing matches.
		Cursor c = db.query("query_charge", null, COL_USER_ID
				+ " = ? AND " + COL_BABY_ID + " = ? ", new String[] { userId,
				babyId }, null, null, COL_STAMP + " asc");
		List<QueryChargeBean> list = new ArrayList<>();
		if (c != null) {
			while (c.moveToNext()) {
				list.add(new QueryChargeBean(c));
			}
			c.close();
		}
		return list;
	}

	/**
	 * 清除查询充值消息
	 */
	public void clearQueryList(String userId, String babyId) {
		// delete returns the number of removed rows, so the log line appears only when at least
		// one row existed.
		int res = db.delete("query_charge", COL_USER_ID + " = ? AND "
				+ COL_BABY_ID + " = ? ", new String[] { userId, babyId });
		if (res > 0) {
			LogUtil.d("clear success");
		}
	}
}
