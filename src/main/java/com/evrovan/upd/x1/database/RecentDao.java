/*
 * Stores recent entries per timoId in the recent table. insert writes a whole batch inside one
 * transaction, delete clears either everything or one timoId, and getRecentByTimo reads entries
 * back newest first.
 */
package com.evrovan.upd.x1.database;

import android.database.Cursor;

import com.evrovan.upd.x1.bean.RecentBean;

import java.util.ArrayList;
import java.util.List;

public class RecentDao extends BaseDao{
	
	private static RecentDao mDao;

	private RecentDao() {

	}

	public static RecentDao getInstance() {
		if (mDao == null) {
			mDao = new RecentDao();
		}
		return mDao;
	}
	
	public void insert(String timoId, List<RecentBean> list) {
		// begun makes sure endTransaction is called only for a transaction that was actually
		// started.
		boolean begun = false;
		try {
			if (db != null && db.isOpen()) {
				db.beginTransaction();
				begun = true;
				for (RecentBean bean : list) {
					db.execSQL("insert into recent values (?,?,?,?,?,?,?,?,?)",
						bean.toArray(timoId));
				}
				// If any insert throws, this line is skipped, so endTransaction rolls back the
				// whole batch; the exception is printed and not rethrown.
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (begun) {
				db.endTransaction();
			}
		}
	}
	
	public void delete() {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from recent");
		}
	}

	/** Clears the rows of one timoId only. */
	public void delete(String timoId) {
		if (db != null && db.isOpen()) {
			db.execSQL("delete from recent where timoId=?", new Object[] {timoId});
		}
	}
	
	/**
	 * Returns null, not an empty list, when db is unavailable or no row matches.
	 */
	public List<RecentBean> getRecentByTimo(String timoId) {
		List<RecentBean> result = null;
		if (db != null && db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from recent where timoId=? order by stamp desc",
				new String[] {timoId});
			if (cursor != null && cursor.getCount() > 0) {
				result = new ArrayList<>();
				while (cursor.moveToNext()) {
					result.add(new RecentBean(cursor));
				}
			}
			cursor.close();
		}
		return result;
	}
}
